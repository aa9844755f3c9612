// Stand-in for the MDID device-identifier SDK (a native vendor library not served by any registry): a device that answers with its own OAID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

/**
 * The OAID of this stand-in device is a random UUID made on first use and kept in its own
 * preferences file, so it stays the same across launches.
 */
public class MdidSdkHelper {

    private static final String PREFS_NAME = "mdid_device";
    private static final String KEY_OAID = "oaid";

    /**
     * Answers synchronously through listener.OnSupport and returns 0 (success).
     */
    public static int InitSdk(Context context, boolean isSDKLogOn, IIdentifierListener listener) {
        String oaid = getDeviceOaid(context);
        if (isSDKLogOn) {
            Log.d("MdidSdk", "InitSdk: OAID supported");
        }
        listener.OnSupport(true, new DeviceIdSupplier(oaid));
        return 0;
    }

    private static synchronized String getDeviceOaid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String oaid = sp.getString(KEY_OAID, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_OAID, oaid).apply();
        }
        return oaid;
    }

    private static class DeviceIdSupplier implements IdSupplier {

        private String oaid;

        DeviceIdSupplier(String oaid) {
            this.oaid = oaid;
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        /**
         * Releases the supplier: after this it no longer gives out the id.
         */
        @Override
        public void shutDown() {
            oaid = "";
        }
    }
}
