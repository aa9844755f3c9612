/*
 * Robolectric tests of MainActivity's web view, drawer, top-right popup menu, share dialog and
 * download flow. setUp starts the local server and installs an empty user. It stores
 * param_settings from stubs/server/settings.json with {host} replaced and version raised from 1 to
 * 2, then calls open. open builds the activity and picks up the platform WebView behind the app's
 * wrapper, along with the view and chrome clients the activity installed on it. Tests call those
 * clients directly, as the engine would, and read the outcome from shadows, toasts and started
 * intents.
 */
package com.mobile.webzhuan;

import static android.os.Environment.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.*;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.activity.MainActivity;
import com.mobile.webzhuan.bean.CashPointUser;
import com.mobile.webzhuan.manager.*;
import com.mobile.webzhuan.util.HttpUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

/** The main screen: web view, drawer, top-right menu and share dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * H is the server base URL. W, IDX and HB are the pages under it that the main web view is
     * expected to load.
     */
    static final String H = HttpUtil.host, W = H + "/web/", IDX = W + "index.html", HB = W + "hb.html";
    MainActivity a;
    WebView sys;
    ShadowWebView sw;
    WebViewClient c;
    WebChromeClient ch;

    @Before
    public void setUp() throws Exception {
        StandIn.start(false);
        UserManager.getInstance().setCashPointUser(new CashPointUser());
        String s = new String(Files.readAllBytes(Paths.get("stubs/server/settings.json")), "UTF-8");
        // The activity reads the stored settings when it opens, so they have to be written before
        // open.
        SharedPreferencesManager.getInstance().putString("param_settings", s.replace("{host}", H).replace("\"version\": 1", "\"version\": 2"));
        open();
    }

    private void open() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        sys = (WebView) WebZhuanApplication.getApplication().getWebView(a).getView();
        sw = shadowOf(sys);
        c = sw.getWebViewClient();
        ch = sw.getWebChromeClient();
    }

    /**
     * Mimics a finished page load. loadUrl records the URL, then the chrome client sees full
     * progress and the view client sees the finish.
     */
    private void load(String url) { sys.loadUrl(url); ch.onProgressChanged(sys, 100); c.onPageFinished(sys, url); }
    private String text(View v) { return ((TextView) v).getText().toString(); }
    private String query(String key) throws Exception { return next().getData().getQueryParameter(key); }
    private void nav(int id) { ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0); }
    /**
     * Advances the looper clock by 2 s so posted work, such as dialog and drawer animations,
     * completes.
     */
    private void later() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }
    private void answer(int button) { ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick(); later(); }

    /**
     * Waits up to 10 s in real time using peek, which leaves the intent queued, and only then
     * consumes it. Background calls such as short-link requests can start the intent late.
     */
    private Intent next() throws Exception {
        Host.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        return shadowOf(a).getNextStartedActivity();
    }

    private void toast(String text) throws Exception {
        assertTrue(text, Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * Registers an empty resolver entry, so a view intent for that URL counts as having an app to
     * open it.
     */
    private void handles(String url) {
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
    }

    @Test
    public void webPage() {
        assertEquals(IDX, sw.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, sys.getSettings().getMixedContentMode());
        ch.onReceivedTitle(sys, "a.png");
        assertEquals("长按下载图片", text(a.findViewById(R.id.title)));
        View bar = a.findViewById(R.id.toolbar);
        load(IDX);
        // The toolbar is hidden on the index page and visible again on an ordinary page.
        assertEquals(GONE, bar.getVisibility());
        load(HB);
        load("http://localhost/other.html");
        assertEquals(VISIBLE, bar.getVisibility());
        sw.setCanGoBack(true);
        a.findViewById(R.id.toolbar_back).performClick();
        // With history available, the toolbar back button leaves HB, the page before other.html,
        // as the last loaded URL.
        assertEquals(HB, sw.getLastLoadedUrl());
        a.onRefresh();
        View empty = a.findViewById(R.id.web_empty);
        // After the refresh, seven errors on the main URL still leave the empty view hidden; the
        // eighth shows it.
        for (int i = 0; i < 7; i++) c.onReceivedError(sys, -2, "e", IDX);
        assertEquals(GONE, empty.getVisibility());
        c.onReceivedError(sys, -2, "e", IDX);
        assertEquals(VISIBLE, empty.getVisibility());
        empty.performClick();
        // Tapping the empty view reloads the page; by this point two reloads are recorded in all.
        assertEquals(2, sw.getReloadInvocations());
        SslErrorHandler handler = new SslErrorHandler();
        c.onReceivedSslError(sys, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, IDX));
        // The SSL error is cancelled, so that load does not go on.
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void jsFileChooserAndAppLinks() throws Exception {
        // The JS alert and prompt appear as AlertDialogs. The positive button confirms the alert,
        // and the negative button cancels the prompt.
        JsResult alert = new JsResult(r -> { });
        ch.onJsAlert(sys, IDX, "提示", alert);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(alert.getResult());
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        ch.onJsPrompt(sys, IDX, "输入", "", prompt);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(prompt).wasCancelled());
        List<Object> got = new ArrayList<>();
        Uri file = Uri.parse("content://files/1");
        // The chooser runs twice. An OK result delivers the chosen URI as a one-element array and
        // a cancel delivers null, so each callback gets an answer.
        for (int code : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            ch.onShowFileChooser(sys, got::add, null);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, code, new Intent().setData(file));
        }
        assertArrayEquals(new Uri[]{file}, (Uri[]) got.get(0));
        assertNull(got.get(1));
        handles("tbopen://item");
        // A custom scheme that has a registered handler is started as a view intent.
        c.shouldOverrideUrlLoading(sys, "tbopen://item");
        assertEquals("tbopen://item", next().getDataString());
        // Pairs of URL and expected toast, for links with no app installed or not supported on
        // this device. An openByWhat marker inside an http URL is treated like the matching app
        // scheme.
        String[] cases = {"alipays://pay", "未安装支付宝", "itms-services://x", "非苹果手机无法打开",
                HB + "&openByWhat=alipay", "未安装支付宝", "weixin://pay", "未安装相应应用"};
        for (int i = 0; i < cases.length; i += 2) {
            c.shouldOverrideUrlLoading(sys, cases[i]);
            assertEquals(cases[i + 1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void downloadThenInstall() throws Exception {
        // As on a device, the public folders lie in external storage.
        ShadowEnvironment.setExternalStorageDirectory(getExternalStoragePublicDirectory("").toPath());
        // Without install permission, the app first opens the unknown-sources settings screen, and
        // the install intent follows only once that screen returns a result.
        download(false);
        assertTrue(shadowOf(shadowOf(a.getSystemService(DownloadManager.class)).getRequest(0)).getDestination().getPath().endsWith("/Download/my_app.apk"));
        Intent settings = next();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = next();
        // The APK is handed to the installer through a content URI with the package-archive MIME
        // type.
        assertEquals("content://com.mobile.webzhuan/download/my_app.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A fresh activity that already has install permission goes straight to an install intent
        // equal to the first one.
        open();
        download(true);
        assertTrue(next().filterEquals(install));
    }

    /**
     * Starts a download through the web view's listener, then sends ACTION_DOWNLOAD_COMPLETE to
     * each receiver registered for it, as the system does on completion.
     */
    private void download(boolean canInstall) {
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(canInstall);
        sw.getDownloadListener().onDownloadStart(H + "/dl/my-app.bin", "ua", "", null, 10);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        for (BroadcastReceiver r : shadowOf(a.getApplication()).getReceiversForIntent(done)) r.onReceive(a, done);
    }

    @Test
    public void longPressSavesImage() throws Exception {
        String[] cases = {"pic.png", "图片已保存到相册", "none.jpg", "图片保存失败"};
        for (int i = 0; i < cases.length; i += 2) {
            // Each case fakes a long press on an image hit. pic.png is saved into Pictures and
            // gives the saved toast; none.jpg gives the failure toast.
            sw.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, H + "/img/" + cases[i]));
            sw.getOnLongClickListener().onLongClick(sys);
            toast(cases[i + 1]);
        }
        assertTrue(new File(getExternalStoragePublicDirectory(DIRECTORY_PICTURES), "pic.png").exists());
    }

    @Test
    public void headerAndUpdate() throws Exception {
        CashPointUser user = UserManager.getInstance().getCashPointUser();
        user.setShareCode("AB12CD");
        user.setNickName("小明");
        user.setImg(H + "/img/avatar.png");
        open();
        View head = ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("ID: AB12CD", text(head.findViewById(R.id.user_id)));
        assertEquals("小明", text(head.findViewById(R.id.user_name)));
        ImageView avatar = head.findViewById(R.id.mind_user_image);
        // Glide loads the avatar off the main thread, so the test waits until pixel 0,0 equals the
        // colour served for avatar.png, 0xFF000000 OR'd with "avatar".hashCode().
        assertTrue(Host.idleUntil(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == (0xFF000000 | "avatar".hashCode()), 10000));
        handles(W + "update.html");
        // Confirming the dialog shown on opening starts a view intent for update.html; handles
        // makes that intent resolvable.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(W + "update.html", next().getDataString());
    }

    @Test
    public void drawerItems() throws Exception {
        int[] ids = {R.id.nav_index, R.id.nav_hb, R.id.nav_pizi, R.id.nav_jubao};
        String[] pages = {"index", "hb", "pianzi", "jubao"};
        // The first four drawer items load their page into the main web view. The later items open
        // other screens or act on files.
        for (int i = 0; i < ids.length; i++) {
            nav(ids[i]);
            assertEquals(W + pages[i] + ".html", sw.getLastLoadedUrl());
        }
        nav(R.id.nav_kefu);
        assertEquals(W + "kefu.html", query("url"));
        nav(R.id.nav_user_pri);
        assertEquals("示例应用用户协议", query("title"));
        // A 2048-byte cache file is reported as 2.0KB when nav_xieyi runs, and the cache folder is
        // left empty.
        Files.write(new File(a.getCacheDir(), "c").toPath(), new byte[2048]);
        nav(R.id.nav_xieyi);
        toast("2.0KB");
        assertEquals(0, a.getCacheDir().list().length);
        File dl = getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS);
        // Only the .apk in the download folder is counted and deleted: 1024 bytes show as 1.0KB,
        // and a.txt stays.
        Files.write(new File(dl, "a.apk").toPath(), new byte[1024]);
        Files.write(new File(dl, "a.txt").toPath(), new byte[9]);
        nav(R.id.nav_yinshi);
        toast("1.0KB");
        assertArrayEquals(new String[]{"a.txt"}, dl.list());
        nav(R.id.nav_share);
        // The share_qq button starts an intent that wraps another in EXTRA_INTENT, whose text
        // holds the app name and jubao.html, the last page loaded from the drawer.
        share(R.id.share_qq);
        assertEquals(a.getString(R.string.app_name) + "\n" + W + "jubao.html 点击看看吧",
                next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    private Dialog share(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    @Test
    public void backKey() throws Exception {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // win_data opens the drawer. settle runs the looper, forces one drawer scroll step and
        // runs the looper again, so the animation completes.
        a.findViewById(R.id.win_data).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back closes an open drawer first. After that it goes back in web history, and only with
        // neither does it show the exit prompt.
        back();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        sw.setCanGoBack(true);
        back();
        assertEquals(1, sw.getGoBackInvocations());
        sw.setCanGoBack(false);
        back();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出吗？", text(exit.findViewById(R.id.title)));
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        // Keys other than back are not consumed.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    private void settle(DrawerLayout drawer) { later(); drawer.computeScroll(); later(); }

    private void back() { a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); }

    @Test
    public void topMenuAndShareDialog() throws Exception {
        // With the server stopped, copying produces nothing on the clipboard within 2 s. Once the
        // server is back, copied links are short links under /s/.
        StandIn.stop();
        nav(R.id.nav_share);
        share(R.id.share_copy);
        Host.idleUntil(() -> false, 2000);
        assertNull(clip());
        StandIn.start(false);
        handles(IDX);
        // Popup items by position: 0 opens the current page in another app, 1 shares, 2 copies a
        // short link, and 3 opens customer service.
        menu(0);
        assertEquals(IDX, next().getDataString());
        menu(2);
        toast("链接地址已复制");
        assertTrue(clip().toString().startsWith(H + "/s/"));
        menu(3);
        assertEquals(W + "kefu.html", query("url"));
        ch.onReceivedTitle(sys, "首页");
        menu(1);
        Dialog dialog = share(R.id.share_sms);
        // In the dialog opened from the popup, share_by_qrcode and share_wb are hidden, and the
        // SMS text starts with the page title received just before.
        for (int id : new int[]{R.id.share_by_qrcode, R.id.share_wb}) assertEquals(GONE, dialog.findViewById(id).getVisibility());
        Intent sms = next();
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("首页\n" + H + "/s/"));
        // Each of these buttons dismisses the share dialog.
        for (int id : new int[]{R.id.share_wechat, R.id.share_timeline, R.id.share_zone, R.id.share_close}) {
            nav(R.id.nav_share);
            assertFalse(share(id).isShowing());
        }
        nav(R.id.nav_share);
        share(R.id.share_copy);
        toast("复制成功");
        assertTrue(clip().toString().startsWith(H + "/s/"));
    }

    /**
     * Waits 2 s of looper time first so earlier dialogs and animations finish, then opens the
     * popup from contact_us and clicks the child at position.
     */
    private void menu(int position) {
        later();
        a.findViewById(R.id.contact_us).performClick();
        ((ViewGroup) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(position).performClick();
    }

    private CharSequence clip() { return a.getSystemService(ClipboardManager.class).getText(); }
}
