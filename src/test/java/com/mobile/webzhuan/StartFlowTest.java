/*
 * Drives the splash, welcome-guide and login flow with the app's own singleton managers, while
 * network calls go to the server process run by StandIn. Before each test, setUp makes sure that
 * process is running and gives UserManager an empty CashPointUser. Activities are opened through
 * open, which records their controllers so tearDown can finish each one. Asynchronous work is
 * awaited by polling conditions with Host.idleUntil, permission prompts are answered with
 * Host.answerPermissions, and started intents are read from Robolectric's shadows. Tests that call
 * StandIn.stop depend on tearDown starting the process again for the next test.
 */
package com.mobile.webzhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.activity.MainActivity;
import com.mobile.webzhuan.activity.SplashActivity;
import com.mobile.webzhuan.activity.WebActivity;
import com.mobile.webzhuan.activity.WelcomeGuideActivity;
import com.mobile.webzhuan.bean.CashPointUser;
import com.mobile.webzhuan.manager.ParamSettingsManager;
import com.mobile.webzhuan.manager.SharedPreferencesManager;
import com.mobile.webzhuan.manager.UserManager;
import com.mobile.webzhuan.util.CashPointUtil;
import com.mobile.webzhuan.view.CustomClickUrlSpan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Start, welcome guide and login, against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Controllers opened by the current test, in order; tearDown pauses, stops and destroys each
     * one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.start(false);
        // Replaces the user held by the UserManager instance, so that ids set in an earlier test
        // are not carried into this one.
        UserManager.getInstance().setCashPointUser(new CashPointUser());
    }

    @After
    public void tearDown() throws Exception {
        // Starts the process again after tests that stopped it; this returns at once if it is
        // still alive.
        StandIn.start(false);
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Waits until the last permission request is a different object from after, so passing the
     * previous request detects the next prompt, and passing null detects the first.
     */
    private ShadowActivity.PermissionsRequest askedFor(Activity activity, ShadowActivity.PermissionsRequest after) throws Exception {
        assertTrue(Host.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != after, 10000));
        return shadowOf(activity).getLastRequestedPermission();
    }

    /**
     * Does not assert that the wait succeeded. getNextStartedActivity consumes the intent, so a
     * second call returns the next one, and it returns null when nothing was started.
     */
    private Intent started(Activity activity) throws Exception {
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String storedUserJson() {
        // Reads the Base64 text stored under this key and decodes it with CashPointUtil into the
        // saved user's JSON.
        return CashPointUtil.getBase64DeCode(SharedPreferencesManager.getInstance().getString("211f98ac7a60a285", ""));
    }

    private void fetchSettings() throws Exception {
        ParamSettingsManager.getInstance().updateParamsSettings();
        // A non-empty welImg is taken as the sign that the settings response has arrived and been
        // stored.
        assertTrue(Host.idleUntil(() -> !ParamSettingsManager.getInstance().getWelImg().isEmpty(), 10000));
    }

    @Test
    public void firstLaunchFetchesSettingsAsksPermissionsInTurnAndOpensTheGuide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This device id is what the test later expects to find as the user's imei.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        SplashActivity splash = open(SplashActivity.class);
        ShadowActivity.PermissionsRequest first = askedFor(splash, null);
        // Permissions are asked for one at a time: READ_PHONE_STATE first, then
        // WRITE_EXTERNAL_STORAGE only after the first has been answered.
        assertEquals(Manifest.permission.READ_PHONE_STATE, first.requestedPermissions[0]);
        assertTrue(splash.findViewById(R.id.activity_splash).getBackground() instanceof BitmapDrawable);
        String index = ParamSettingsManager.getInstance().getIndex();
        assertTrue(index.startsWith("http://127.0.0.1:"));
        // The application's WebView for the splash must already have been given the index URL from
        // the fetched settings.
        assertEquals(index, WebZhuanApplication.getApplication().getWebView(splash).getUrl());
        Host.answerPermissions(splash, true);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, askedFor(splash, first).requestedPermissions[0]);
        Host.answerPermissions(splash, true);
        assertEquals(WelcomeGuideActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals("860000000000001", UserManager.getInstance().getCashPointUser().getImei());
        assertFalse(UserManager.getInstance().getCashPointUser().getOaid().isEmpty());
    }

    @Test
    public void deniedPermissionExplainsAndAsksAgainThenHardDenialOpensSettingsAndFinishes() throws Exception {
        SplashActivity splash = open(SplashActivity.class);
        ShadowActivity.PermissionsRequest first = askedFor(splash, null);
        // With the rationale flag true, a denial is answered with an explanation dialog, and its
        // positive button asks for the same permission again.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Host.answerPermissions(splash, false);
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(explain).getMessage().toString().contains("读取手机信息"));
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, askedFor(splash, first).requestedPermissions[0]);

        // With the flag false, a denial counts as permanent. The splash then opens the app details
        // settings for a result, and a cancelled result ends with the toast and finish asserted
        // below.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        Host.answerPermissions(splash, false);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("部分权限被拒绝获取，退出", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guidePagesDotsLinksAndPrivacyDialog() throws Exception {
        fetchSettings();
        WelcomeGuideActivity guide = open(WelcomeGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Keeps the current page plus 3 more attached, so all 4 pages are children of the pager.
        // With the default limit of 1, only pages 0 and 1 would exist at item 0 and the count
        // could not reach 4.
        pager.setOffscreenPageLimit(3);
        assertTrue(Host.idleUntil(() -> {
            int loaded = 0;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).findViewById(R.id.guide_img).getBackground() != null) loaded++;
            }
            // A page counts as loaded once its guide_img view has a background, and all 4 pages
            // have to reach that state.
            return loaded == 4;
        }, 10000));
        ViewGroup dots = guide.findViewById(R.id.ll);
        pager.setCurrentItem(3);
        // Only the dot of the current page is enabled, and the guide_jump view is visible on the
        // last page, index 3.
        assertTrue(dots.getChildAt(3).isEnabled() && !dots.getChildAt(0).isEnabled());
        View jump = guide.findViewById(R.id.guide_jump);
        assertEquals(View.VISIBLE, jump.getVisibility());
        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(3).isEnabled());

        jump.performClick();
        // The jump view opens a URL whose url parameter equals the kefu value from the settings.
        assertEquals(ParamSettingsManager.getInstance().getKefu(), started(guide).getData().getQueryParameter("url"));
        guide.findViewById(R.id.activity_login_protocol_tv).performClick();
        assertOpensWebActivity(started(guide), "http://agreement.example/localget/500.html", "手赚最前线用户协议");

        // The guide shows a privacy dialog on opening; its desc text holds two clickable spans,
        // and the second opens the privacy policy page.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TextView desc = privacy.findViewById(R.id.desc);
        CustomClickUrlSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), CustomClickUrlSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(desc);
        assertOpensWebActivity(started(guide), "http://agreement.example/localget/501.html", "手赚最前线隐私政策");
        privacy.findViewById(R.id.ok).performClick();
        assertFalse(privacy.isShowing());
        // After ok, a new guide must not show another dialog, so the latest dialog is still the
        // one dismissed above.
        open(WelcomeGuideActivity.class);
        assertEquals(privacy, ShadowDialog.getLatestDialog());
    }

    private static void assertOpensWebActivity(Intent intent, String url, String title) {
        assertEquals(url, intent.getData().getQueryParameter("url"));
        assertEquals(title, intent.getData().getQueryParameter("title"));
        // Checks through the package manager that the custom-scheme intent resolves to WebActivity
        // by the manifest's filters; a null ResolveInfo would fail here with NullPointerException.
        assertEquals(WebActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void startButtonRegistersTheDeviceAndOpensMain() throws Exception {
        fetchSettings();
        // A new imei on each run, so the login never repeats a device id used by another test or
        // an earlier run.
        UserManager.getInstance().getCashPointUser().setImei("guide-" + System.nanoTime());
        WelcomeGuideActivity guide = open(WelcomeGuideActivity.class);
        guide.findViewById(R.id.guide_enter).performClick();
        assertEquals(MainActivity.class.getName(), started(guide).getComponent().getClassName());
        // The default of true makes a missing key fail; pressing the start button must have stored
        // false.
        assertFalse(SharedPreferencesManager.getInstance().getBoolean("c0daa58b09a81efb", true));
        JSONObject stored = new JSONObject(storedUserJson());
        assertEquals(UserManager.getInstance().getCashPointUser().getId(), stored.getString("id"));
        // The share code held after login must be 6 characters long.
        assertEquals(6, UserManager.getInstance().getShareCode().length());
    }

    @Test
    public void failedLoginKeepsTheGuideAndShowsTheMessage() throws Exception {
        fetchSettings();
        WelcomeGuideActivity guide = open(WelcomeGuideActivity.class);
        guide.findViewById(R.id.guide_enter).performClick();
        // With the empty user from setUp the login is refused, and the toast shows this text.
        assertTrue(Host.idleUntil(() -> "缺少用户或设备标识".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Stops the server and advances the main looper 1 second. The next login, now with an
        // imei, fails on the network and must show the network-error toast instead.
        StandIn.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UserManager.getInstance().getCashPointUser().setImei("away-" + System.nanoTime());
        guide.findViewById(R.id.guide_enter).performClick();
        assertTrue(Host.idleUntil(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A failed login neither starts another activity nor finishes the guide.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());
    }

    @Test
    public void laterLaunchLogsTheStoredUserInAndOpensMainWhenTheIndexFinishes() throws Exception {
        UserManager.getInstance().getCashPointUser().setImei("later-" + System.nanoTime());
        // Registers a user first and waits for it to be saved, then clears the current user and
        // stores false under the key, so the splash has to restore that saved user.
        UserManager.getInstance().loginRegister("");
        assertTrue(Host.idleUntil(() -> !storedUserJson().isEmpty(), 10000));
        String id = UserManager.getInstance().getCashPointUser().getId();
        UserManager.getInstance().setCashPointUser(new CashPointUser());
        SharedPreferencesManager.getInstance().putBoolean("c0daa58b09a81efb", false);

        SplashActivity splash = open(SplashActivity.class);
        ShadowActivity.PermissionsRequest first = askedFor(splash, null);
        Host.answerPermissions(splash, true);
        askedFor(splash, first);
        Host.answerPermissions(splash, true);
        // The splash must log the saved user back in, which restores the same id.
        assertTrue(Host.idleUntil(() -> id.equals(UserManager.getInstance().getCashPointUser().getId()), 10000));

        // Robolectric's WebView loads no pages, so the test calls the WebView client's callbacks
        // itself to simulate the index finishing or failing.
        android.webkit.WebView page = (android.webkit.WebView) WebZhuanApplication.getApplication().getWebView(splash).getView();
        shadowOf(page).getWebViewClient().onPageFinished(page, ParamSettingsManager.getInstance().getIndex());
        Intent main = started(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("isError", true));
        // Clears the application's open flag before the error callback. The test then expects main
        // to be started again, this time with isError true.
        WebZhuanApplication.getApplication().setOpen(false);
        shadowOf(page).getWebViewClient().onReceivedError(page, -1, "error", ParamSettingsManager.getInstance().getIndex());
        assertTrue(started(splash).getBooleanExtra("isError", false));
    }

    @Test
    public void withTheStandInAwayTheKeptSettingsServeAndStartGoesOn() throws Exception {
        fetchSettings();
        String index = ParamSettingsManager.getInstance().getIndex();
        // Settings were fetched while the server was up. With it stopped, the splash must still
        // ask for permissions and load the same index URL from the settings kept earlier.
        StandIn.stop();
        SplashActivity splash = open(SplashActivity.class);
        assertNotNull(askedFor(splash, null));
        assertEquals(index, WebZhuanApplication.getApplication().getWebView(splash).getUrl());
    }
}
