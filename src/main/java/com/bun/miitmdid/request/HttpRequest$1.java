/*
 * An AsyncTask whose background work and result handling are both native methods.
 */
package com.bun.miitmdid.request;

import android.os.AsyncTask;

class HttpRequest$1 extends AsyncTask {
   @Override
   protected native Object doInBackground(Object[] params);

   @Override
   protected native void onPostExecute(Object result);
}
