/*
 * Application class that sets up the X5 web engine at startup and keeps one shared WebView.
 * initWebView inflates and configures that view, starts loading the index URL from
 * ParamSettingsManager, and stores the view through setWebView so that later getWebView calls
 * reuse it. The WebView callbacks share the isOpen flag, which makes sure only the first trigger
 * moves the calling activity to MainActivity. That trigger is whichever comes first: page progress
 * reaching 50%, the page finishing, or a final load error.
 */
package com.mobile.webzhuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.multidex.MultiDexApplication;

import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.activity.MainActivity;
import com.mobile.webzhuan.manager.ParamSettingsManager;
import com.mobile.webzhuan.manager.SharedPreferencesManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebZhuanApplication extends MultiDexApplication {
    private int retry = 0;
    private boolean isOpen = false;
    private WebView webView;

    /**
     * Assigned in onCreate, so getApplication returns null before the process has created the
     * application.
     */
    private static WebZhuanApplication sApplication;

    /**
     * Goes ahead only when the activity is not already MainActivity and the stored boolean is
     * false; if the key is absent it defaults to true, so no navigation happens.
     */
    private void openHome(final Activity activity, boolean isError) {
        if (!(activity instanceof MainActivity)
                && !SharedPreferencesManager.getInstance().getBoolean("c0daa58b09a81efb", true)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("isError", isError);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static WebZhuanApplication getApplication() {
        return sApplication;
    }

    /**
     * Lazily builds the view on first use; later calls return the same view, even when they pass a
     * different activity.
     */
    public WebView getWebView(Activity activity) {
        if (webView == null) {
            initWebView(activity);
        }
        return webView;
    }

    public void initWebView(final Activity activity) {
        // Resets the retry budget that onReceivedError uses for every newly built view.
        retry = 0;
        // The view is inflated with a null parent, so the parent check below only matters if the
        // layout call ever attaches it.
        WebView view = (WebView) LayoutInflater.from(activity).inflate(R.layout.webview, null);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getDir("cache", MODE_PRIVATE).getPath());
        // 5242880 bytes is 5 × 1024 × 1024, a 5 MB limit for the app cache.
        settings.setAppCacheMaxSize(5242880L);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getApplicationContext().getDir("db", MODE_PRIVATE).getPath());
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        view.loadUrl(ParamSettingsManager.getInstance().getIndex());
        // Stores the view on the singleton so that getWebView hands out this same instance.
        getApplication().setWebView(view);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // The first finish opens home and sets the flag; if the flag is already set, for
                // example by the 50% progress trigger, this finish clears it instead of navigating
                // again.
                if (!isOpen()) {
                    setOpen(true);
                    openHome(activity, false);
                } else {
                    setOpen(false);
                }
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // network-type errors are reloaded up to 6 times before giving up
                if (errorCode != ERROR_FAILED_SSL_HANDSHAKE && errorCode != ERROR_HOST_LOOKUP && errorCode != ERROR_BAD_URL && errorCode != ERROR_CONNECT || retry >= 6) {
                    if (!isOpen()) {
                        setOpen(true);
                        openHome(activity, true);
                    } else {
                        setOpen(false);
                    }
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    return;
                }
                // The counter is reset only by initWebView, so retries are counted across all
                // pages that this view loads.
                retry++;
                webView.loadUrl(failingUrl);
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Navigates as soon as half the page has loaded rather than waiting for
                // onPageFinished; setting the flag first stops a second openHome call.
                if (progress >= 50 && !isOpen()) {
                    setOpen(true);
                    openHome(activity, false);
                }
                super.onProgressChanged(webView, progress);
            }
        });
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        // Starts X5 setup once per process with no completion callback, before any WebView is
        // created.
        QbSdk.initX5Environment(this, null);
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
