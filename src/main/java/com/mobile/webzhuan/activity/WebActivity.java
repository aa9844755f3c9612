/*
 * Shows a web page in a WebView. The address comes from the url query parameter of the data URI
 * the activity was started with. onCreate closes the activity at once when that parameter is
 * missing; otherwise it loads the page with JavaScript and DOM storage enabled. The toolbar button
 * and the hardware back key both call goBack, which steps back through the page history before
 * closing the activity.
 */
package com.mobile.webzhuan.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.view.SingleClickListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows one web page, opened by WebZhuan://WebActivity?url=...&title=...
 */
public class WebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // A launch with no data URI also gives a null url, so both cases end in the check below.
        String url = data == null ? null : data.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            // Returning before setContentView leaves webView null, which is why goBack and
            // onDestroy both test it.
            finish();
            return;
        }
        setContentView(R.layout.activity_web);

        TextView titleView = findViewById(R.id.title);
        // A missing title parameter gives null, which the TextView shows as empty text.
        titleView.setText(data.getQueryParameter("title"));

        findViewById(R.id.toolbar_back).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                goBack();
            }
        });

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A client of its own keeps the links inside this WebView instead of the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    private void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity does not close while the WebView still
        // has history to step back through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is taken out of its parent before destroy, and the field is cleared so
            // later calls see null.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
