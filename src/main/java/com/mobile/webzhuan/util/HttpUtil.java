/*
 * Wraps OkHttp for the app's server calls. Endpoint URLs are built from one host. postJson sends a
 * JSON POST and blocks the calling thread, and always returns a string: either the response body
 * or a small JSON error object. postJsonAsync queues the same POST and hands the outcome to the
 * caller's Callback. request performs a blocking GET and returns an empty string whenever it gets
 * no successful body.
 */
package com.mobile.webzhuan.util;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    /**
     * The app server's address: the system property "webzhuan.host" points runs and tests at another one.
     */
    public static final String host = System.getProperty("webzhuan.host", "https://app-server.example");
    /**
     * Each endpoint is fixed when the class loads, so the host property must be set before
     * HttpUtil is first touched.
     */
    public static final String web_CashPointUserLoginRegister = host + "/phpWebZhuan/web_CashPointUserLoginRegister.php";
    public static final String web_CashPointUserUpdate = host + "/phpWebZhuan/web_CashPointUserUpdate.php";

    public static final String web_ParamSetting = host + "/phpWebZhuan/web_ParamSetting.php";
    public static final String web_ShortUrl = host + "/phpWebZhuan/web_ShortUrl.php";

    /**
     * Only postJson uses this shared client; postJsonAsync and request each build a local client
     * that hides this field.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * 发送 POST 请求，请求体为 JSON 字符串
     * @param url 接口地址
     * @param json JSON 字符串
     * @return 返回响应内容字符串（JSON / 文本）
     */
    public static String postJson(String url, String json) {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                // A non-2xx status becomes a JSON object in the same shape as the network error,
                // e.g. 404 gives {"code":404,"msg":"HTTP Error"}; the server's error body is not
                // read.
                return "{\"code\":" + response.code() + ",\"msg\":\"HTTP Error\"}";
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception message is quoted as a JSON string, so the result always parses.
            return "{\"code\":500,\"msg\":" + JSONObject.quote("Network Error: " + e.getMessage()) + "}";
        }
    }

    /**
     * Returns at once; OkHttp later calls callback.onResponse or onFailure on its own worker
     * thread, and the callback is responsible for closing the response.
     */
    public static void postJsonAsync(String url, String json, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build();

        // 异步请求
        client.newCall(request).enqueue(callback);
    }

    public static String request(String url) {
        String result = "";
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // The try-with-resources closes the response on every path, as in postJson.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                result = response.body().string();
            }
        } catch (Exception e) {

        }
        // Stays empty when the status is not 2xx or any exception is caught; a successful but
        // empty body gives the same result.
        return result;
    }


}
