/*
 * Routes a URI to a screen. gotoUri keeps app-scheme URIs and web urls inside this app by limiting
 * the intent to its own package. A web url is wrapped as the url parameter of an app-scheme
 * WebActivity link. openBrowser sends a url to whatever outside app can handle it.
 */
package com.mobile.webzhuan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mobile.ezsyloginWeb.R;

public class UriUtil {

    /**
     * App-scheme URIs and http(s) urls open inside this app (WebActivity through the manifest's
     * intent filter); any other URI opens only if something handles it.
     */
    public static void gotoUri(Context context, String uri, int flags) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        String appScheme = context.getString(R.string.app_scheme);
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        // The scheme comparison ignores case, and a URI without a scheme falls through to the last
        // branch.
        if (appScheme.equalsIgnoreCase(scheme)) {
            context.startActivity(viewIntent(context, parsed, flags).setPackage(context.getPackageName()));
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // An https url becomes <app_scheme>://WebActivity?url=<encoded url>, and WebActivity
            // reads it back decoded through getQueryParameter.
            Uri inApp = Uri.parse(appScheme + "://WebActivity?url=" + Uri.encode(uri));
            context.startActivity(viewIntent(context, inApp, flags).setPackage(context.getPackageName()));
        } else {
            Intent intent = viewIntent(context, parsed, flags);
            // A URI that nothing can handle is dropped without a message.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
            }
        }
    }

    private static Intent viewIntent(Context context, Uri uri, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(flags);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens the url outside the app.
     */
    public static void openBrowser(Activity activity, String url, boolean showError) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                activity.startActivity(intent);
                return;
            }
        }
        // Reached both for an empty url and when no app can open the url.
        if (showError) {
            UIUtils.showToast("没有可以打开链接的浏览器");
        }
    }
}
