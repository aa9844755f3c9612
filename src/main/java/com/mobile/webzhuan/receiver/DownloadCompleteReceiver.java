/*
 * Reacts to a finished download by installing the file at downloadPath through a FileProvider
 * content URI. It does this only when the system lets this app install packages. setDownloadPath
 * must be called before the completion arrives.
 */
package com.mobile.webzhuan.receiver;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Installs the downloaded APK when the download completes, or first opens the setting that allows
 * installing unknown apps (request 103, answered by MainActivity). It unregisters itself after one
 * completion.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    private String downloadPath;

    public void setDownloadPath(String path) {
        this.downloadPath = path;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast returns before the try block, so the receiver stays registered.
        if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        try {
            // Android 8.0 added the per-app install permission, so only newer systems can take
            // this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !context.getPackageManager().canRequestPackageInstalls()) {
                Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + context.getPackageName()));
                // Only an Activity can receive the result; any other context needs a new task to
                // open the settings screen.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(settings, 103);
                } else {
                    settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(settings);
                }
            } else {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The authority must match a FileProvider declared for this app, or getUriForFile
                // throws.
                Uri contentUri = FileProvider.getUriForFile(context, "com.mobile.webzhuan", new File(downloadPath));
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        } finally {
            try {
                // Unregistering in finally runs even if starting an activity throws. An error from
                // a receiver that is not registered on this context is ignored.
                context.unregisterReceiver(this);
            } catch (Exception e) {
            }
        }
    }
}
