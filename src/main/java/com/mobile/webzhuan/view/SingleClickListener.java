package com.mobile.webzhuan.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a repeat click on the same view that comes within MIN_CLICK_INTERVAL of the last click
 * that passed.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    private View lastView;          // null until the first click, so the first click always passes
    private long lastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastView == v && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastView = v;
        lastClickTime = now;
        onSingleClick(v);
    }
}
