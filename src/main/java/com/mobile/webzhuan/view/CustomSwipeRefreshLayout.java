/*
 * Adds no behaviour to SwipeRefreshLayout: it has only the code and XML-inflation constructors,
 * and each passes straight to the parent.
 */
package com.mobile.webzhuan.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
