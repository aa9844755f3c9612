/*
 * Small helpers around the current user and the settings: a host test against the settings' index
 * page, an activity liveness test, filling in the shared user's device ids, and Base64 decoding to
 * UTF-8 text.
 */
package com.mobile.webzhuan.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.mobile.webzhuan.manager.ParamSettingsManager;
import com.mobile.webzhuan.manager.UserManager;

import java.nio.charset.StandardCharsets;

public class CashPointUtil {

    /**
     * True when the url is on the host of the index page named by the settings.
     */
    public static boolean containOurNet(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // Only exact host equality counts, so a subdomain of the index host does not match. An
        // empty index setting has no host, so every url then fails.
        return host != null && host.equals(Uri.parse(ParamSettingsManager.getInstance().getIndex()).getHost());
    }

    public static boolean isValidActivity(Context context) {
        // Any context that is not an Activity, such as the application, counts as not valid.
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Puts the device ids on the current user: the IMEI where the phone gives it, else ANDROID_ID,
     * and the OAID once MiitHelper reports it.
     */
    public static void initParam(Activity activity) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // getDeviceId can throw, for example without the phone-state permission. Both the
                // catch and an empty result lead to ANDROID_ID.
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The id is written into the shared user object, so a later loginRegister with empty user
        // text sends it.
        UserManager.getInstance().getCashPointUser().setImei(imei);

        new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(@NonNull String oaid) {
                UserManager.getInstance().getCashPointUser().setOaid(oaid);
            }
        }).getDeviceIds(activity);
    }

    public static String getBase64DeCode(String text) {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Text that is not valid Base64 gives an empty string instead of an exception.
            return "";
        }
    }
}
