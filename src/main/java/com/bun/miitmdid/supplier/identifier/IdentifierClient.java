/*
 * Keeps process-wide identifier state in static fields: an application Context, a Handler with its
 * HandlerThread, an initialized flag, a lock object, cached oaid, aaid, vaid and udid strings,
 * three IdCallback slots and one IdListener. The constructor is private, so instances come only
 * from the static factory that takes a Context.
 */
package com.bun.miitmdid.supplier.identifier;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class IdentifierClient {
   private static Handler handler;
   private static HandlerThread workerThread;
   /**
    * Starts false; nothing in the class's Java code sets it.
    */
   private static boolean initialized = false;
   private static Context appContext;
   private static IdentifierClient instance;
   private static Object lock = new Object();
   /**
    * These four cached values stay null until something assigns them.
    */
   private static String oaid;
   private static String aaid;
   private static String vaid;
   private static String udid;
   private static IdCallback primaryCallback;
   private static IdCallback secondaryCallback;
   private static IdCallback tertiaryCallback;
   private static IdListener listener;

   public native void a(int code, String value);

   public native boolean a();

   public native String a(String key);

   public native String b(String key);

   public native String b();

   private static native void f();

   private native void b(int code, String value);

   private static native void a(Context context, int code, String value);

   /**
    * Private, so a(Context) is the only way to create an instance.
    */
   private IdentifierClient() {
   }

   public static native IdentifierClient a(Context context);

   public static native void c();

   public static native String a(String key, String defaultValue);
}
