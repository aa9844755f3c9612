/*
 * Fetches the settings object from the server on a background thread and keeps its data part as
 * JSON text in preferences under param_settings. Each getter re-reads and re-parses that text on
 * every call, so it returns the values of the last successful fetch. Callers learn that a fetch
 * has finished from the ParamsEvent it posts on the main thread. checkUpdate reads the same cache
 * to decide whether to show the update dialog.
 */
package com.mobile.webzhuan.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mobile.webzhuan.event.ParamsEvent;
import com.mobile.webzhuan.util.CashPointUtil;
import com.mobile.webzhuan.util.HttpUtil;
import com.mobile.webzhuan.util.UriUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the app server's settings in SharedPreferences, so the last values serve when the server
 * cannot be reached.
 */
public class ParamSettingsManager {

    private static final String KEY_SETTINGS = "param_settings";

    /**
     * Created lazily under the class lock in getInstance; apart from this field the class holds no
     * state, since all settings live in preferences.
     */
    private static ParamSettingsManager instance;

    private ParamSettingsManager() {
    }

    public static synchronized ParamSettingsManager getInstance() {
        if (instance == null) {
            instance = new ParamSettingsManager();
        }
        return instance;
    }

    /**
     * Fetches the settings on a background thread and posts a ParamsEvent after success and
     * after failure alike.
     */
    public void updateParamsSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // postJson returns the response text directly, which is why the call runs on
                    // its own thread; the request body is an empty JSON object.
                    JSONObject json = new JSONObject(HttpUtil.postJson(HttpUtil.web_ParamSetting, "{}"));
                    // Only a body with code 200 and a data object replaces the cache. Any other
                    // answer, and any thrown network or parse error, keeps the old text and still
                    // reaches the event below.
                    if (json.optInt("code") == 200) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            SharedPreferencesManager.getInstance().putString(KEY_SETTINGS, data.toString());
                        }
                    }
                } catch (Exception e) {
                }
                // Through the main looper: the caller (SplashActivity.onCreate, on the main thread)
                // registers only after this call, so the event must not arrive before onCreate ends.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ParamsEvent());
                    }
                });
            }
        }).start();
    }

    /**
     * Missing or unparsable cached text gives an empty object, so every getter then returns an
     * empty string instead of failing.
     */
    private JSONObject getSettings() {
        String text = SharedPreferencesManager.getInstance().getString(KEY_SETTINGS, "");
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (Exception e) {
            }
        }
        return new JSONObject();
    }

    /**
     * A cached array comes back as its JSON text, such as ["a","b"]; a missing key, or a value
     * that is not an array, gives an empty string.
     */
    private String getArrayText(String key) {
        JSONArray array = getSettings().optJSONArray(key);
        return array == null ? "" : array.toString();
    }

    public String getIndex() {
        return getSettings().optString("index");
    }

    public String getHb() {
        return getSettings().optString("hb");
    }

    public String getPianZi() {
        return getSettings().optString("pianzi");
    }

    public String getBaoLiao() {
        return getSettings().optString("jubao");
    }

    public String getKefu() {
        return getSettings().optString("kefu");
    }

    public String getShareDesc() {
        return getSettings().optString("shareDesc");
    }

    public String getSplashImgs() {
        return getArrayText("splashImgs");
    }

    public String getWelImg() {
        return getSettings().optString("welImg");
    }

    public String getFindSettings() {
        return getArrayText("findSettings");
    }

    /**
     * Offers the update URL when the settings name a newer versionCode than the installed one.
     */
    public void checkUpdate(final Activity activity) {
        JSONObject settings = getSettings();
        final String updateUrl = settings.optString("updateUrl");
        int versionCode;
        try {
            // If the app cannot read its own package info, the check stops without a dialog.
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // A missing version counts as 0. For example, version 12 against installed 11 with a
        // non-empty updateUrl shows the dialog. Version 11, an empty url, or a finishing or
        // destroyed activity shows nothing.
        if (settings.optInt("version", 0) > versionCode && !TextUtils.isEmpty(updateUrl)
                && CashPointUtil.isValidActivity(activity)) {
            new AlertDialog.Builder(activity).setTitle("发现新版本").setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The update page opens outside the app, with a toast if no app can open it.
                    UriUtil.openBrowser(activity, updateUrl, true);
                }
            }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }
}
