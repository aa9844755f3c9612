/*
 * Holds the settings for one HTTP request: the target url, a Context, a Callback2 to report to, a
 * tag, and separate header, parameter and cookie maps, with the method starting as "GET". The
 * constructor is private, so instances come only from the static factory that takes a Context. The
 * public a overloads all declare HttpRequest as their return type. The sending flag is static, so
 * every instance shares it.
 */
package com.bun.miitmdid.request;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
   private String url = null;
   private Context context = null;
   private Callback2 callback = null;
   private Object tag = null;
   /**
    * Each request starts with its own empty, mutable maps, so entries added to one request never
    * appear in another.
    */
   private Map<String, String> headers = new HashMap();
   private Map<String, String> params = new HashMap();
   private Map<String, String> cookies = new HashMap();
   private String method = "GET";
   private AsyncTask task;
   /**
    * Static, so it is one flag for the whole process and not one per request.
    */
   private static boolean sending = false;

   /**
    * Private, so the static a(Context) factory is the only way to get an instance.
    */
   private HttpRequest(Context context) {
      this.context = context;
   }

   public native HttpRequest a(Object tag);

   public native HttpRequest a(Callback2 callback);

   public native HttpRequest a(@NonNull String url);

   public native HttpRequest a(@NonNull String key, @NonNull String value);

   public native HttpRequest a(Map<String, String> headers);

   public native HttpRequest a();

   private native void a(HttpURLConnection connection);

   private native String b();

   private static native void b(@NonNull String url);

   private native Response2 c();

   private native Response2 d();

   public static native HttpRequest a(@NonNull Context context);

   /**
    * Reports an error, a status code and a body together in a single call.
    */
   public interface Callback2 {
      void onResult(Exception error, int code, String body);
   }

   /**
    * A non-static inner class, so each instance is tied to an enclosing HttpRequest; note that the
    * constructor takes body, error and code, in a different order from the fields.
    */
   private class Response2 {
      private int code;
      private Exception error;
      private String body;

      public Response2(String body, Exception error, int code) {
         this.body = body;
         this.error = error;
         this.code = code;
      }
   }
}
