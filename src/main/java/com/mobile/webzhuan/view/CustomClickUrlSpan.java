package com.mobile.webzhuan.view;

import android.text.style.ClickableSpan;
import android.view.View;

import com.mobile.webzhuan.util.UriUtil;

/**
 * Opens the link in WebActivity. The url is appended as it is, so a "&title=..." it carries
 * reaches WebActivity as its own parameter.
 */
public class CustomClickUrlSpan extends ClickableSpan {

    private String url;

    public CustomClickUrlSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        UriUtil.gotoUri(widget.getContext(), "WebZhuan://WebActivity?url=" + url, 0);
    }
}
