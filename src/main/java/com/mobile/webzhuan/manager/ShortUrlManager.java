/*
 * Sends the long URL as {"url": ...} to the short-link endpoint without blocking and hands the
 * answer's data.shortUrl to the listener on the main thread. The singleton keeps no state between
 * calls.
 */
package com.mobile.webzhuan.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mobile.webzhuan.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Asks the app server's short-link service for a short form of a URL.
 */
public class ShortUrlManager {

    private static ShortUrlManager instance;

    private ShortUrlManager() {
    }

    public static synchronized ShortUrlManager getInstance() {
        if (instance == null) {
            instance = new ShortUrlManager();
        }
        return instance;
    }

    /**
     * onOk runs on the main thread with the short URL; on any failure it is not called.
     */
    public void getShortUrl(Context context, String longUrl, final OnShortUrlListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("url", longUrl);
        } catch (JSONException e) {
            // If the body cannot be built, no request is made and the listener never hears back.
            return;
        }
        HttpUtil.postJsonAsync(HttpUtil.web_ShortUrl, body.toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                String shortUrl = null;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // Both the HTTP status and the body's code must report success. A body that is
                    // not JSON, or that lacks data, throws and leaves shortUrl null.
                    if (response.isSuccessful() && json.optInt("code") == 200) {
                        shortUrl = json.getJSONObject("data").optString("shortUrl");
                    }
                } catch (Exception e) {
                } finally {
                    // The response is closed on every path, after its body has been read.
                    response.close();
                }
                // An empty or missing shortUrl, or a null listener, ends here without any
                // callback.
                if (TextUtils.isEmpty(shortUrl) || listener == null) {
                    return;
                }
                final String url = shortUrl;
                // Posting to the main looper makes onOk run on the main thread, whatever thread
                // runs this callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOk(url);
                    }
                });
            }
        });
    }

    public interface OnShortUrlListener {
        void onOk(String url);
    }
}
