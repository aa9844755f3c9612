/*
 * Keeps the app's single current user and logs it in or registers it with the server. The user
 * object is never null: the field starts as an empty user and setCashPointUser replaces null with
 * a new one. This lets CashPointUtil.initParam set the device ids in place before loginRegister
 * sends them. On success the answered user replaces the old one, is stored as Base64 JSON, and
 * UserEvent(1) is posted. Each failure path in the callback goes through onLoginFailed.
 */
package com.mobile.webzhuan.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.mobile.webzhuan.bean.CashPointUser;
import com.mobile.webzhuan.event.UserEvent;
import com.mobile.webzhuan.util.HttpUtil;
import com.mobile.webzhuan.util.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Holds the current user and logs in / registers it against the app server.
 */
public class UserManager {

    private static UserManager instance;

    private CashPointUser cashPointUser = new CashPointUser();

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public CashPointUser getCashPointUser() {
        return cashPointUser;
    }

    public void setCashPointUser(CashPointUser user) {
        cashPointUser = user == null ? new CashPointUser() : user;
    }

    public String getShareCode() {
        return cashPointUser.getShareCode();
    }

    /**
     * Sends the stored user, or the device ids when userInfo is empty. Success keeps the answered
     * user, stores it Base64-encoded and posts UserEvent(1); failure posts UserEvent(2) and shows
     * the server's message.
     */
    public void loginRegister(String userInfo) {
        String body = userInfo;
        // With no stored user text, the body holds only the device ids. org.json drops a null
        // value, so a missing OAID gives {"imei": ...} alone.
        if (TextUtils.isEmpty(body)) {
            try {
                JSONObject ids = new JSONObject();
                ids.put("imei", cashPointUser.getImei());
                ids.put("oaid", cashPointUser.getOaid());
                body = ids.toString();
            } catch (JSONException e) {
                // If building the ids fails, an empty object is still sent rather than skipping
                // the request.
                body = "{}";
            }
        }
        HttpUtil.postJsonAsync(HttpUtil.web_CashPointUserLoginRegister, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onLoginFailed(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                CashPointUser user = null;
                String msg = null;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // Success needs both a 2xx status and code 200 in the body. Otherwise the
                    // server's msg, if present, becomes the toast text.
                    if (response.isSuccessful() && json.optInt("code") == 200) {
                        user = fromJson(json.getJSONObject("data"));
                    } else {
                        msg = json.optString("msg", null);
                    }
                } catch (Exception e) {
                } finally {
                    response.close();
                }
                // A body that is not JSON, or a success answer without a data object, throws above
                // and arrives here with msg null, which shows the generic network message.
                if (user == null) {
                    onLoginFailed(msg);
                    return;
                }
                setCashPointUser(user);
                // NO_WRAP keeps the Base64 on one line; CashPointUtil.getBase64DeCode turns it
                // back into the JSON text.
                String encoded = Base64.encodeToString(toJson(user).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                // The stored copy sits under a fixed key, separate from the settings cache.
                SharedPreferencesManager.getInstance().putString("211f98ac7a60a285", encoded);
                EventBus.getDefault().post(new UserEvent(1));
            }
        });
    }

    private void onLoginFailed(String msg) {
        // The event is posted on whichever thread runs the callback; only the toast is moved to
        // the main looper.
        EventBus.getDefault().post(new UserEvent(2));
        final String text = TextUtils.isEmpty(msg) ? "网络错误，请稍后重试" : msg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(text);
            }
        });
    }

    /**
     * optString turns a missing field into an empty string, so none of the fields set here is
     * null.
     */
    private static CashPointUser fromJson(JSONObject json) {
        CashPointUser user = new CashPointUser();
        user.setId(json.optString("id"));
        user.setImei(json.optString("imei"));
        user.setOaid(json.optString("oaid"));
        user.setNickName(json.optString("nickName"));
        user.setImg(json.optString("img"));
        user.setShareCode(json.optString("shareCode"));
        return user;
    }

    /**
     * Inverse of fromJson with the same six keys; a null field is left out of the text.
     */
    private static String toJson(CashPointUser user) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", user.getId());
            json.put("imei", user.getImei());
            json.put("oaid", user.getOaid());
            json.put("nickName", user.getNickName());
            json.put("img", user.getImg());
            json.put("shareCode", user.getShareCode());
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
