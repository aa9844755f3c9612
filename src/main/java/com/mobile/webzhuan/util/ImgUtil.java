/*
 * Saves an image from a url to the public Pictures folder on a new thread, then reports the result
 * on the activity's UI thread. The file name is the url's last path segment, or the current time
 * in milliseconds plus .jpg when there is none. A file with the same name is overwritten. Success
 * shows a toast and asks the media scanner to index the file. Any exception, including a non-2xx
 * status, shows the failure toast instead.
 */
package com.mobile.webzhuan.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImgUtil {

    /**
     * Downloads the image off the main thread into the public Pictures folder and tells the media
     * scanner about it.
     */
    public static void savePicture(final Activity activity, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // mkdirs does nothing when the folder already exists; if the folder cannot be
                    // made, opening the file below throws and the failure toast shows.
                    dir.mkdirs();
                    String name = Uri.parse(url).getLastPathSegment();
                    if (TextUtils.isEmpty(name)) {
                        name = System.currentTimeMillis() + ".jpg";
                    }
                    final File file = new File(dir, name);
                    Request request = new Request.Builder().url(url).build();
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            // Throwing here sends an HTTP error to the same failure toast as a
                            // network error.
                            throw new IOException("HTTP " + response.code());
                        }
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(file)) {
                            // Copies in 8 KB chunks until read returns -1; the try blocks close
                            // the streams and the response on every path.
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.showToast("图片已保存到相册");
                            // The scan broadcast makes the gallery pick up the new file.
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.showToast("图片保存失败");
                        }
                    });
                }
            }
        }).start();
    }
}
