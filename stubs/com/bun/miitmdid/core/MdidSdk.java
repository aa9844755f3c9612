// Stand-in for the MDID device-identifier SDK (a native vendor library not served by any registry): the direct entry point.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {

    public MdidSdk() {
    }

    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.InitSdk(context, false, listener);
    }
}
