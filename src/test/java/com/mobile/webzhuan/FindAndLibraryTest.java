/*
 * Each test builds its activity with Robolectric, drives the app code directly and checks the
 * results through shadows. Started intents are read back with web, which asserts that they resolve
 * to WebActivity and returns their url parameter. idle advances the main looper's clock. Tests
 * that need server data start the local server with StandIn.start and wait with Host.idleUntil,
 * because those calls complete on background threads.
 */
package com.mobile.webzhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.activity.*;
import com.mobile.webzhuan.manager.*;
import com.mobile.webzhuan.util.*;
import com.mobile.webzhuan.view.*;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.*;

/** The find screen, the web page screen, URI routing, device ids and the library calls. */
@RunWith(RobolectricTestRunner.class)
public class FindAndLibraryTest {

    /**
     * Returns a bare Activity taken through create, start and resume. It serves as a context and
     * as the origin whose started intents are inspected.
     */
    private static Activity plain() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Advances the main looper's clock by millis and runs whatever falls due, without waiting in
     * real time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Consumes the next started intent, so two calls expect two launches. It fails unless the
     * intent resolves to WebActivity.
     */
    private static String web(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), a.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        return i.getData().getQueryParameter("url");
    }

    /**
     * Counts the two BaseFragment callbacks, so the last test can check that onFirstVisible fires
     * once and onVisible fires on each show.
     */
    public static class Counting extends BaseFragment {
        int first, visible;

        @Override
        protected void onFirstVisible(Bundle s) {
            first++;
        }

        @Override
        protected void onVisible(Bundle s) {
            visible++;
        }
    }

    @Test
    public void findScreenListsTheSettingsAndKeepsTheUser() throws Exception {
        StandIn.start(false);
        // Settings load asynchronously, and the find list stays empty until the server reply is
        // handled, so the test waits up to 10 s for it.
        ParamSettingsManager.getInstance().updateParamsSettings();
        assertTrue(Host.idleUntil(() -> !ParamSettingsManager.getInstance().getFindSettings().isEmpty(), 10000));
        UserManager.getInstance().getCashPointUser().setId("10001");
        Activity from = plain();
        ZhuanActivity.openActivity(from);
        // openActivity only starts an intent from the plain activity. The screen is then built
        // from that intent, so it gets the extras the app set.
        ActivityController<ZhuanActivity> c = Robolectric.buildActivity(ZhuanActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        ZhuanActivity a = c.get();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof ZhuanFragment);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The tint view is the last child of the decor view, because SystemBarTintManager appends
        // it after the content.
        View tint = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(a.getResources().getColor(R.color.main), ((ColorDrawable) tint.getBackground()).getColor());
        assertEquals("发现", text(a.findViewById(R.id.title)));
        ViewGroup rows = a.findViewById(R.id.today_main);
        // The number of rows and their texts depend on the find settings the server returned; the
        // third row's title is checked word for word.
        assertEquals(3, rows.getChildCount());
        assertEquals("看视频领奖励5次", text(rows.getChildAt(2).findViewById(R.id.today_item_title)));
        rows.getChildAt(0).performClick();
        assertEquals(HttpUtil.host + "/web/sign.html", web(a));
        a.findViewById(R.id.contact_us).performClick();
        assertEquals(HttpUtil.host + "/web/kefu.html", web(a));
        // recreated from the saved state, the user lost as in a killed process
        Bundle state = new Bundle();
        // Saving state, destroying the activity and then clearing the user mimics a killed
        // process. The activity rebuilt from that state has to bring the user id back.
        c.pause().stop().saveInstanceState(state).destroy();
        UserManager.getInstance().setCashPointUser(null);
        a = Robolectric.buildActivity(ZhuanActivity.class).setup(state).get();
        assertEquals("10001", UserManager.getInstance().getCashPointUser().getId());
        // A single child in the container shows the fragment was restored without a second copy
        // being added.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.root_container)).getChildCount());
        a.findViewById(R.id.question_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void webActivityLoadsTheUriAndGoesBack() {
        // title is a separate query parameter of the WebZhuan URI, not part of the url value.
        // CustomClickUrlSpan relies on this shape.
        Uri uri = Uri.parse("WebZhuan://WebActivity?url=http://127.0.0.1/p.html&title=客服");
        WebActivity a = Robolectric.buildActivity(WebActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        assertEquals("客服", text(a.findViewById(R.id.title)));
        // The app's WebView wraps a platform WebView, and getView exposes it so that its shadow
        // can record loads and back navigation.
        ShadowWebView w = shadowOf((android.webkit.WebView) ((WebView) a.findViewById(R.id.webview)).getView());
        assertEquals("http://127.0.0.1/p.html", w.getLastLoadedUrl());
        w.setCanGoBack(true);
        // With history available, back navigates inside the page and keeps the activity. Without
        // history, the toolbar back button finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, w.getGoBackInvocations());
        assertFalse(a.isFinishing());
        w.setCanGoBack(false);
        a.findViewById(R.id.toolbar_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void gotoUriRoutesAndOpenBrowserLeavesTheApp() throws Exception {
        Activity a = plain();
        UriUtil.gotoUri(a, "WebZhuan://WebActivity?url=http://127.0.0.1/a.html&title=t", 0);
        assertEquals("http://127.0.0.1/a.html", web(a));
        // A plain https link is also routed into WebActivity, with its whole query kept: the url
        // parameter comes back with x=1&y=2 intact.
        UriUtil.gotoUri(a, "https://127.0.0.1/b?x=1&y=2", 0);
        assertEquals("https://127.0.0.1/b?x=1&y=2", web(a));
        UriUtil.gotoUri(a, "", 0);
        UriUtil.gotoUri(a, "unknown://x", 0);
        // Neither an empty string nor an unknown scheme starts anything, so after both calls no
        // started intent is queued.
        assertNull(shadowOf(a).getNextStartedActivity());
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        // Registering a browser with an http filter lets the view intent resolve. The null package
        // shows that openBrowser leaves the choice of app to the system.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(browser, filter);
        UriUtil.openBrowser(a, "http://127.0.0.1/c", true);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("http://127.0.0.1/c", i.getDataString());
        assertNull(i.getPackage());
    }

    @Test
    public void deviceIdsReachTheListenerAndTheUser() {
        Activity a = plain();
        a.getSharedPreferences("mdid_device", 0).edit().putString("oaid", "OAID-7").commit();
        String[] got = new String[1];
        // The value seeded in the mdid_device preferences is what reaches the listener.
        new MiitHelper(oaid -> got[0] = oaid).getDeviceIds(a);
        assertEquals("OAID-7", got[0]);
        UserManager.getInstance().setCashPointUser(null);
        // With no user set, initParam leaves a user in UserManager that carries the same oaid.
        CashPointUtil.initParam(a);
        assertEquals("OAID-7", UserManager.getInstance().getCashPointUser().getOaid());
    }

    @Test
    public void httpCallsAnswerAndFailAsJson() throws Exception {
        StandIn.start(false);
        assertEquals(200, new JSONObject(HttpUtil.postJson(HttpUtil.web_ParamSetting, "{}")).getInt("code"));
        // An HTTP error status comes back as a JSON string rather than an exception; the image
        // path answers a POST with 405.
        assertEquals("{\"code\":405,\"msg\":\"HTTP Error\"}", HttpUtil.postJson(HttpUtil.host + "/img/x.png", "{}"));
        String closed;
        // Binding port 0 and closing the socket leaves a local port that nothing listens on, so
        // the call below cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        JSONObject down = new JSONObject(HttpUtil.postJson(closed, "{}"));
        assertEquals(500, down.getInt("code"));
        assertTrue(down.getString("msg").startsWith("Network Error: "));
        try (ServerSocket raw = new ServerSocket(0)) {
            // A server that answers with bare JSON: the error message holds quotes.
            new Thread(() -> {
                try (Socket s = raw.accept()) {
                    // The reply has no status line, and the output is shut right after it. The
                    // input is then drained for up to 5 s, so the client can finish sending before
                    // the socket closes.
                    s.getOutputStream().write("{\"code\":0}\r\n".getBytes());
                    s.shutdownOutput();
                    s.setSoTimeout(5000);
                    while (s.getInputStream().read() >= 0) { }
                } catch (IOException e) { }
            }).start();
            down = new JSONObject(HttpUtil.postJson("http://127.0.0.1:" + raw.getLocalPort() + "/", "{}"));
            // The malformed reply ends the error message, and the result still parses as JSON even
            // though that text holds quotes.
            assertTrue(down.getString("msg").endsWith("{\"code\":0}"));
        }
        AtomicReference<String> async = new AtomicReference<>();
        HttpUtil.postJsonAsync(HttpUtil.web_ShortUrl, "{\"url\":\"http://127.0.0.1/long\"}", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                async.set(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                async.set(response.body().string());
            }
        });
        // The callback runs on an OkHttp thread, so the test runs the looper and waits up to 10 s
        // for a value.
        assertTrue(Host.idleUntil(() -> async.get() != null, 10000));
        assertEquals(200, new JSONObject(async.get()).getInt("code"));
        // request returns a body for the image GET. The settings endpoint and the closed port both
        // give an empty string.
        assertTrue(HttpUtil.request(HttpUtil.host + "/img/x.png").length() > 0);
        assertEquals("", HttpUtil.request(HttpUtil.web_ParamSetting));
        assertEquals("", HttpUtil.request(closed));
    }

    @Test
    public void exitPrivacyAndLoadDialogs() {
        Activity a = plain();
        UIUtils.showExit(a);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出吗？", text(d.findViewById(R.id.title)));
        // Cancel dismisses the exit prompt without finishing the activity.
        d.findViewById(R.id.cancel).performClick();
        assertFalse(d.isShowing() || a.isFinishing());
        UIUtils.showYingDialog(a);
        d = ShadowDialog.getLatestDialog();
        TextView desc = d.findViewById(R.id.desc);
        Spanned spanned = (Spanned) desc.getText();
        // Clicking the first clickable span in the privacy text opens its link in WebActivity.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(desc);
        assertEquals("http://agreement.example/localget/500.html", web(a));
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        UIUtils.showYingDialog(a);
        // Showing the privacy dialog again reuses the same dialog object rather than creating
        // another.
        assertSame(d, ShadowDialog.getLatestDialog());
        ShareUtil.showLoadDialog(a);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LoadDialog && d.isShowing());
        assertEquals("请稍等...", text(d.findViewById(R.id.tvLoad)));
        // closeLoadDialog takes no argument, so ShareUtil keeps a reference to the dialog it
        // showed.
        ShareUtil.closeLoadDialog();
        assertFalse(d.isShowing());
    }

    @Test
    public void playAnimationTogglesAndSingleClickDropsRepeats() {
        View v = new View(plain());
        UIUtils.setPlayingGo(false);
        // Each call flips UIUtils.isPlayingGo and moves the view: the first call to 20 dp on X,
        // the second back to 0. 500 ms of looper time lets each animation end.
        UIUtils.playAnimation(v);
        idle(500);
        assertTrue(UIUtils.isPlayingGo);
        assertEquals(DisplayUtil.dip2px(v.getContext(), 20), v.getTranslationX(), 0.5);
        UIUtils.playAnimation(v);
        idle(500);
        assertFalse(UIUtils.isPlayingGo);
        assertEquals(0, v.getTranslationX(), 0.5);
        int[] clicks = {0};
        v.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                clicks[0]++;
            }
        });
        // The second click comes at once, inside SingleClickListener's 1000 ms window, so it is
        // dropped. After 1100 ms of looper time the third click passes.
        v.performClick();
        v.performClick();
        assertEquals(1, clicks[0]);
        idle(1100);
        v.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void baseFragmentFirstVisibleOnceVisibleEachTime() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Counting f = new Counting();
        // commitNow brings the fragment to the resumed state at once, which produces one
        // first-visible call and one visible call.
        a.getSupportFragmentManager().beginTransaction().add(f, "f").commitNow();
        assertEquals("1 1", f.first + " " + f.visible);
        // Hiding and then showing through the user-visible hint adds a visible call but not
        // another first-visible one.
        f.setUserVisibleHint(false);
        f.setUserVisibleHint(true);
        assertEquals("1 2", f.first + " " + f.visible);
    }
}
