/*
 * Passes the outcome of an HTTP request (exception, code, message) to native code.
 */
package com.bun.miitmdid.request;

class HttpRequestCallback implements HttpRequest.Callback2{

    /**
     * The body lives in native code, so its library must be loaded before this runs.
     */
    @Override
    public native void onResult(Exception e, int code, String message);

}
