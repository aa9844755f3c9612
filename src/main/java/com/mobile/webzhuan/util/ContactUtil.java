package com.mobile.webzhuan.util;

import android.content.Context;

import com.mobile.webzhuan.manager.ParamSettingsManager;

public class ContactUtil {

    /**
     * Opens the customer-service page named by the settings.
     */
    public static void contactUs(Context context) {
        UriUtil.gotoUri(context, ParamSettingsManager.getInstance().getKefu(), 0);
    }
}
