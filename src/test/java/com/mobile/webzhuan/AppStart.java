/*
 * Runs the whole app from its launcher intent under Robolectric and prints each screen it reaches.
 * The loop in start runs the main looper and grants each new permission request once. It follows
 * any activity started inside the app's package, opening it through Host, and restarts the quiet
 * period whenever it does either. print dumps the visible texts, any dialog still showing and the
 * web view's URL, both for each screen the loop leaves and for the last one.
 */
package com.mobile.webzhuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start (README): starts the app server stand-in, then the app from its launcher activity as Android does,
 * doing the host's part only (the runtime permissions answered as granted, the main looper run until the app
 * settles), and prints each screen that the app reaches. Run it alone: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.start(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Host.open(intent);
        ShadowActivity.PermissionsRequest answered = null;
        // The loop stops 3 s after the last permission grant or screen change, and at the latest
        // 30 s after starting. For example, screens changing at 1 s and at 2.5 s end the loop at
        // about 5.5 s.
        long settled = System.currentTimeMillis() + 3000, deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < Math.min(settled, deadline)) {
            // With a condition that is already true, idleUntil runs the looper for one 20 ms slice
            // and returns.
            Host.idleUntil(() -> true, 0);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The shadow keeps returning the last request, so comparing it with the one already
            // answered stops it from being granted again on every pass.
            if (request != null && request != answered) {
                answered = request;
                System.out.println("  host: grants " + Arrays.toString(request.requestedPermissions));
                Host.answerPermissions(activity, true);
                settled = System.currentTimeMillis() + 3000;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only intents with an explicit component in the app's own package are followed. Other
            // started intents, such as a browser view, are consumed here and dropped.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().startsWith("com.mobile.webzhuan")) {
                print(activity);
                activity = Host.open(next);
                settled = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }
        print(activity);
        StandIn.stop();
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("   texts: " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing and this screen is not finishing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            List<String> dialogTexts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
        }
        System.out.println("   WebView url: " + WebZhuanApplication.getApplication().getWebView(activity).getUrl());
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString().replace("\n", " "));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
