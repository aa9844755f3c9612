/*
 * Builds a title-less dialog from loading_dialog, owned by the given activity, and shows the text
 * in tvLoad. The caller chooses whether the back key cancels it; touching outside never does.
 */
package com.mobile.webzhuan.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.mobile.ezsyloginWeb.R;

/**
 * A loading dialog: a progress indicator with a line of text.
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Activity activity, boolean cancelable, String text) {
        super(activity);
        setOwnerActivity(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.tvLoad)).setText(text);
    }
}
