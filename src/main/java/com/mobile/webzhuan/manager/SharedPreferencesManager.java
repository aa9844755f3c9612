/*
 * Singleton wrapper that looks up the private webzhuan preferences through the application object
 * on each call, so that object must exist before first use. Writes use apply: later reads see the
 * new value at once, while the disk write finishes in the background.
 */
package com.mobile.webzhuan.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.webzhuan.WebZhuanApplication;

/**
 * Reads and writes the app's preference file "webzhuan".
 */
public class SharedPreferencesManager {

    private static SharedPreferencesManager instance;

    private SharedPreferencesManager() {
    }

    public static synchronized SharedPreferencesManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesManager();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return WebZhuanApplication.getApplication().getSharedPreferences("webzhuan", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
