/*
 * Hosts one reusable WebView as the app's main browser screen, inside a pull-to-refresh layout
 * with a toolbar, a side drawer and a top-right popup menu. onCreate wires everything. It takes
 * the WebView from the application and re-parents it. A page client records finished URLs in
 * urlHistory, retries failed loads and hands non-http schemes to external apps. A chrome client
 * shows JS dialogs, returns file-chooser results and hides the toolbar on pages CashPointUtil
 * accepts. isSuccess and isError are shared by the page callbacks, the error view and refresh, so
 * the WebView is shown again only after a load that did not end in error. Downloads go through the
 * system DownloadManager and record apkPath, so a later result with request code 103 can open the
 * installer for that file.
 */
package com.mobile.webzhuan.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.navigation.NavigationView;
import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.WebZhuanApplication;
import com.mobile.webzhuan.manager.ParamSettingsManager;
import com.mobile.webzhuan.manager.SharedPreferencesManager;
import com.mobile.webzhuan.manager.ShortUrlManager;
import com.mobile.webzhuan.manager.UserManager;
import com.mobile.webzhuan.receiver.DownloadCompleteReceiver;
import com.mobile.webzhuan.util.AliPayUtil;
import com.mobile.webzhuan.util.ApkCacheUtil;
import com.mobile.webzhuan.util.CacheUtil;
import com.mobile.webzhuan.util.CashPointUtil;
import com.mobile.webzhuan.util.ContactUtil;
import com.mobile.webzhuan.util.ImgUtil;
import com.mobile.webzhuan.util.ShareUtil;
import com.mobile.webzhuan.util.StatUtil;
import com.mobile.webzhuan.util.UIUtils;
import com.mobile.webzhuan.util.UriUtil;
import com.mobile.webzhuan.view.CustomSwipeRefreshLayout;
import com.mobile.webzhuan.view.SingleClickListener;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Obtained from WebZhuanApplication in onCreate before any listener is installed, so the same
     * instance may outlive this activity.
     */
    WebView webView;
    RelativeLayout toolbarLayout;
    TextView titleView;
    ImageView winDataView;

    /**
     * Pending callback from the older single-file chooser path; onActivityResult answers it once
     * for request code 0 and then clears it.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Pending callback from onShowFileChooser; answered and cleared the same way as uploadFile.
     */
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Start time of the last system download; onDownloadStart ignores starts within 750 ms of it,
     * e.g. starts at t=1000 and t=1500 enqueue only the first.
     */
    private long downTime = 0;

    /**
     * Set when the activity is recreated from saved state; onCreate then hides the WebView until a
     * later onPageFinished shows it.
     */
    boolean isRestored = false;

    private CustomSwipeRefreshLayout mSwipeLayout;
    /**
     * Touch position from the previous event, so the touch listener can compare each move with the
     * one before it.
     */
    private int mLastX, mLastY;

    /**
     * True when the last load is treated as good; onPageFinished shows the WebView only while this
     * holds.
     */
    private boolean isSuccess = false;
    /**
     * Set by the final branch of onReceivedError so the next onPageFinished does not mark that
     * failed load as a success.
     */
    private boolean isError =false;
    /**
     * Counts onReceivedError calls for the life of the activity; it is only ever incremented, so
     * the six retries and the home-page fallback are used once in total, not once per page.
     */
    private int retry = 0;

    /**
     * Placeholder shown by showError; tapping it hides it and reloads.
     */
    private LinearLayout emptyView;


    /**
     * URLs pushed by onPageFinished, seeded in onCreate with the index URL; goBack pops it to
     * choose a page.
     */
    Stack<String> urlHistory = new Stack<>();

    /**
     * URL of the most recently finished page; goBack compares the top of urlHistory against it.
     */
    String currentUrl="";


    /**
     * 返回事件处理
     */
    private void goBack() {
        // With no recorded history, fall back to the WebView's own back navigation.
        if (urlHistory == null || urlHistory.isEmpty()) {
            webView.goBack();
            return;
        }
        // The top is normally the page now on screen, because onPageFinished pushes every URL as
        // it finishes.
        String url = urlHistory.pop();
        // The current page is one CashPointUtil accepts, so native back navigation is used instead
        // of the recorded history.
        if (url.equals(currentUrl) && CashPointUtil.containOurNet(url)) {
            webView.goBack();
            return;
        }
        // Pop until a URL that containOurNet accepts; if none is found, the last one popped is
        // loaded. Example: stack [index, A, B] with B current and not accepted pops B, then A; if
        // A is not accepted either, index is popped and loaded.
        while (!urlHistory.isEmpty()) {
            url = urlHistory.pop();
            if (CashPointUtil.containOurNet(url)) {
                break;
            }
        }
        // The loaded URL is pushed again when it finishes, so the stack regrows from here.
        webView.loadUrl(url);

    }

    /**
     * Queues url with the system DownloadManager into the public Downloads folder and registers a
     * DownloadCompleteReceiver for that file. Any exception from building or queuing the request
     * only shows the failure toast.
     */
    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        // Stamped before the try, so a failed attempt still starts the 750 ms window checked in
        // onDownloadStart.
        downTime = System.currentTimeMillis();
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
            request.allowScanningByMediaScanner();
            // 设置通知的显示类型，下载进行时和完成后显示通知
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // 设置通知栏的描述
            if (titleView != null && !TextUtils.isEmpty(titleView.getText().toString())) {
                // The current page title, if any, becomes the notification description.
                request.setDescription(titleView.getText().toString());
            }
            // 允许在计费流量下下载
            request.setAllowedOverMetered(true);
            // 允许该记录在下载管理界面可见
            request.setVisibleInDownloadsUi(true);
            // 允许漫游时下载
            request.setAllowedOverRoaming(true);
            // 允许下载的网络类型
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            String apkName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            // Dashes become underscores, and every ".bin" in the name becomes ".apk", e.g.
            // "app-v2.bin" turns into "app_v2.apk".
            apkName = apkName.replace("-", "_");
            apkName = apkName.replace(".bin", ".apk");
            // Must name the same file as the request destination below, because the receiver and
            // the request-code 103 branch both open it through apkPath.
            apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + apkName;
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
            // 获取DownloadManager
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // 加入下载队列
            downloadManager.enqueue(request);

            DownloadCompleteReceiver downloadCompleteReceiver = new DownloadCompleteReceiver();
            downloadCompleteReceiver.setDownloadPath(apkPath);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // A new receiver is registered on every call and is handed the path of that download.
            this.registerReceiver(downloadCompleteReceiver, intentFilter);

            UIUtils.showToast("下载中...");


        } catch (Exception e) {
            UIUtils.showToast("下载失败");
        }
    }

    /**
     * 上传文件
     */
    private void openFileChooseProcess() {
        // Request code 0 is the value onActivityResult checks to answer the pending upload
        // callbacks.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "上传文件"), 0);
    }

    /**
     * Swaps the WebView for the error placeholder and does nothing if emptyView is not set; the
     * WebView stays hidden until onPageFinished sees isSuccess.
     */
    private void showError(){
        if(emptyView != null){
            emptyView.setVisibility(View.VISIBLE);
            if(webView != null){
                webView.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Request code 0 answers whichever upload callback is pending with the single data Uri, or
     * with null on cancel; other result codes leave the callbacks pending. Request code 103 opens
     * the installer for apkPath. Any exception is swallowed, and only request 103 shows a toast
     * for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    if (uploadFile != null) {
                        Uri result = intent == null ? null : intent.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        Uri result = intent == null ? null : intent.getData();
                        // With no returned intent the array holds one null element rather than
                        // being null itself.
                        uploadFiles.onReceiveValue(new Uri[]{result});
                        uploadFiles = null;
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    if (uploadFile != null) {
                        uploadFile.onReceiveValue(null);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        uploadFiles.onReceiveValue(null);
                        uploadFiles = null;
                    }
                }
            }
            if (requestCode == 103) {
                if (!TextUtils.isEmpty(apkPath)) {
                    File apkFile = new File(apkPath);
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    // Exposes the file through the FileProvider authority "com.mobile.webzhuan",
                    // which must match the provider the app declares or getUriForFile throws into
                    // the catch below.
                    Uri contentUri = FileProvider.getUriForFile(this, "com.mobile.webzhuan", apkFile);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Lets the installer read the content Uri, which it could not open otherwise.
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    newIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    startActivity(newIntent);
                }
            }
        } catch (Exception e) {
            if (requestCode == 103) {
                UIUtils.showToast("安装失败");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate so the restore case is known before the WebView is
        // attached.
        if (savedInstanceState != null) {
            isRestored = true;
        }
        // Seeding the index URL means goBack always has a last page to fall back to.
        urlHistory.push(ParamSettingsManager.getInstance().getIndex());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        toolbarLayout = findViewById(R.id.toolbar);
        // Uses the history-aware goBack while the WebView has back history, and otherwise reloads
        // the index page.
        findViewById(R.id.toolbar_back).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    goBack();
                } else {
                    webView.loadUrl(ParamSettingsManager.getInstance().getIndex());
                }
            }
        });

        final ImageView contactUsView = findViewById(R.id.contact_us);

        // mutate keeps the white tint from changing other views that share the same drawable.
        Drawable wrappedDrawable = DrawableCompat.wrap(contactUsView.getDrawable().mutate());
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.white));
        contactUsView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showTopMenu(contactUsView);
            }
        });


        mSwipeLayout = findViewById(R.id.swipeLayout);
        emptyView = findViewById(R.id.web_empty);
        emptyView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                emptyView.setVisibility(View.GONE);
                if (webView != null) {
                    webView.reload();
                    // Marks the reload as good in advance so onPageFinished shows the WebView
                    // again unless onReceivedError clears the flag first.
                    isSuccess = true;
                }
            }
        });

        mSwipeLayout.setOnRefreshListener(this);
        //给下拉刷新控件设置颜色主题.setColorSchemeResources();
        mSwipeLayout.setColorSchemeResources(R.color.main, R.color.main, R.color.main, R.color.main);

        mSwipeLayout.setRefreshing(false);
        // Pull-to-refresh may start only when the page is scrolled to its top; any positive
        // webScrollY reports that the child can still scroll up.
        mSwipeLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {

            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                if (webView == null || webView.getWebScrollY() > 0)
                    return true;
                else
                    return false;
            }
        });

        LinearLayout layout = findViewById(R.id.today_main);
        // The WebView comes from the application and may still sit in an older activity's layout;
        // a View can have only one parent, so its old parent is emptied before addView.
        layout.removeAllViews();
        webView = WebZhuanApplication.getApplication().getWebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        ViewGroup vg = (ViewGroup) webView.getParent();
        if (vg != null) {
            vg.removeAllViews();
        }
        layout.addView(webView, params);

        titleView = findViewById(R.id.title);
        winDataView = findViewById(R.id.win_data);
        // Plays an animation on the icon and opens the drawer from the start edge.
        winDataView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                UIUtils.playAnimation(winDataView);
                /** 抽屉menu弹出 */
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(Gravity.START);

            }
        });

        Intent intent = getIntent();
        if(intent != null){
            // This local shadows the isError field; it only decides whether to load the index page
            // at start.
            boolean isError = intent.getBooleanExtra("isError",false);
            if(isError){
                webView.loadUrl(ParamSettingsManager.getInstance().getIndex());
            }
        }
        if (isRestored) {
            if (webView != null) {
                // The flag is cleared right away, so the hide happens once per restore.
                isRestored = false;
                webView.setVisibility(View.GONE);
            }
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A load counts as good unless an error was flagged during it; clearing isError
                // afterwards lets the next load be judged on its own. Example: after the final
                // error branch, isSuccess stays false and the WebView stays hidden behind
                // emptyView.
                if(!isError){
                    isSuccess = true;
                }
                isError = false;
                if (view != null && view.getVisibility() == View.GONE && isSuccess) {
                    view.setVisibility(View.VISIBLE);
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                if (mSwipeLayout != null) {
                    mSwipeLayout.setRefreshing(false);
                }
                // Repeats the visibility rule for the case where the view was not GONE.
                if (isSuccess) {
                    webView.setVisibility(View.VISIBLE);
                }
                // Every finished URL is pushed, including reloads, so duplicates pile up; goBack
                // handles them by popping.
                urlHistory.push(url);
                currentUrl = url;

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The first six errors reload the original URL, the seventh loads the index page,
                // and later ones record a stat and show the error view.
                if (retry < 6) {
                    retry++;
                    view.loadUrl(view.getOriginalUrl());
                }else if(retry == 6){
                    retry++;
                    view.loadUrl(ParamSettingsManager.getInstance().getIndex());
                } else {

                    // The fields are joined with "|" into one record: failing URL, current URL,
                    // original URL, code, description.
                    StatUtil.insertStatNew(failingUrl + "|" + view.getUrl() + "|" + view.getOriginalUrl() + "|" + errorCode + "|" + description);
                    showError();
                    isError = true;
                    isSuccess = false;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Each branch records the error and cancels the load, including when sslError is
                // null.
                if (sslError != null) {
                    StatUtil.insertStatNew("ssl:" + sslError.getPrimaryError() + "|" + webView.getOriginalUrl() + "|" + webView.getUrl());
                    if (sslError.getPrimaryError() == android.net.http.SslError.SSL_UNTRUSTED ||
                            sslError.getPrimaryError() == android.net.http.SslError.SSL_INVALID ||
                            sslError.getPrimaryError() == android.net.http.SslError.SSL_EXPIRED ||
                            sslError.getPrimaryError() == android.net.http.SslError.SSL_DATE_INVALID) {
                        sslErrorHandler.cancel();
                    } else {
                        sslErrorHandler.cancel();
                    }
                } else {
                    sslErrorHandler.cancel();
                }
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            //针对非http和htts协议进行拦截
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The marker is checked before the scheme, so even http URLs carrying it go to
                // AliPayUtil with the marker removed and are not loaded here.
                if (url.contains("&openByWhat=alipay")) {
                    AliPayUtil.gotoAliPayUrl(MainActivity.this, url.replace("&openByWhat=alipay", ""));
                } else if (!url.startsWith("http://") && !url.startsWith("https://")) {

                    if (url.startsWith("alipays://")) {
                        AliPayUtil.startAliPay(MainActivity.this, url);
                    } else if (url.startsWith("itms-services://")) {
                        UIUtils.showToast("非苹果手机无法打开");
                    } else if (url.startsWith("tbopen://")) {
                        AliPayUtil.startTaoBao(MainActivity.this, url);
                    } else if (url.startsWith("weixin://")) {
                        AliPayUtil.startTaoBao(MainActivity.this, url);
                    }
                    // Every non-http scheme is consumed, even unrecognised ones, so the WebView
                    // never tries to load it.
                    return true;
                } else {//其他一律放行
                    // Plain http and https links keep the default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {

                // The dialog cannot be cancelled, so the JsResult is answered only through the
                // confirm button; returning true tells the WebView the alert is handled here.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsResult.confirm();
                        }
                    });

                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                }
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult jsPromptResult) {
                // Confirm answers without passing any text back, and the defaultValue is not
                // shown; the negative button cancels the prompt.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsPromptResult.confirm();
                        }
                    }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsPromptResult.cancel();
                        }
                    });

                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                }
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // Older chooser path: keeps the single-Uri callback for onActivityResult.
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                // Returning true promises the WebView that filePathCallback will be answered,
                // which onActivityResult does for request code 0.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Toolbar visibility is decided only from 80% progress on; pages containOurNet
                // accepts hide it and others show it.
                if (newProgress >= 80 && toolbarLayout != null) {
                    if (CashPointUtil.containOurNet(view.getUrl())) {
                        toolbarLayout.setVisibility(View.GONE);
                    } else {
                        toolbarLayout.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that contain "http" are skipped and the previous title stays. Titles with
                // an image extension anywhere in them show a long-press hint instead.
                if (titleView != null && !TextUtils.isEmpty(title) && !title.contains("http")) {
                    if (title.contains("jpg") || title.contains("png") || title.contains("gif") || title.contains("jpeg")) {
                        titleView.setText("长按下载图片");
                    } else {
                        titleView.setText(title);
                    }
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The last position is updated on every event, so each move is compared only with
                // the event just before it.
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                //解决滑动的冲突，实现左右滑动不触发下拉刷新，上下滑动才触发下拉刷新
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    int dx = x - mLastX;
                    int dy = y - mLastY;
                    // A mostly sideways move disables pull-to-refresh, and a mostly vertical one
                    // enables it again. Returning false leaves the event to the WebView.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        mSwipeLayout.setEnabled(false);
                    } else {
                        mSwipeLayout.setEnabled(true);
                    }
                }
                mLastX = x;
                mLastY = y;
                return false;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Ignores starts within 750 ms of the last download, which was stamped by
                // downloadBySystem.
                if (System.currentTimeMillis() - downTime > 750) {
                    downloadBySystem(url, contentDisposition, mimetype);
                }
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long-pressing an image saves it when its URL is valid. The press is consumed for
                // images even when nothing is saved, and other hit types fall through to the
                // default handling.
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult == null) {
                    return false;
                }
                int type = hitTestResult.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE ||
                        type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String data = hitTestResult.getExtra();
                    if (data != null && URLUtil.isValidUrl(data)) {
                        ImgUtil.savePicture(MainActivity.this, data);
                    }
                    return true;
                }
                return false;
            }
        });

        /**侧滑弹出式菜单*/
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        final View headerView = navigationView.getHeaderView(0);
        String shareCode = UserManager.getInstance().getShareCode();
        // The ID row is filled only for a six-character share code.
        if (!TextUtils.isEmpty(shareCode) && shareCode.length() == 6) {
            TextView userId = headerView.findViewById(R.id.user_id);
            userId.setText("ID: " + UserManager.getInstance().getShareCode());
        }
        System.out.println("czs===getImei" + UserManager.getInstance().getCashPointUser().getImei());
        // A stored value is preferred over the user object's nickname, which serves only as the
        // default.
        String nickName = SharedPreferencesManager.getInstance().getString("47aab783e33446fd", UserManager.getInstance().getCashPointUser().getNickName());
        if (!TextUtils.isEmpty(nickName)) {
            final TextView userName = headerView.findViewById(R.id.user_name);
            userName.setText(nickName);
        }
        // The avatar follows the same rule: a stored value first, the user object's image as the
        // default.
        String img = SharedPreferencesManager.getInstance().getString("d1a7cd76412183d2", UserManager.getInstance().getCashPointUser().getImg());
        if (!TextUtils.isEmpty(img)) {
            final ImageView userImageView = headerView.findViewById(R.id.mind_user_image);
            // Glide delivers into a SimpleTarget that sets the drawable; on failure the header
            // image stays as it is.
            SimpleTarget target = new SimpleTarget<Drawable>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onResourceReady(Drawable vectorDrawable, Transition<? super Drawable> transition) {
                    userImageView.setImageDrawable(vectorDrawable);
                }
            };
            Glide.with(this)
                    .load(img)
                    .into(target);
        }
        // Runs after the UI is built so the update check can use this activity.
        ParamSettingsManager.getInstance().checkUpdate(this);
    }

    @Override
    protected void onDestroy() {
        // Marks the application as no longer open before the activity is torn down.
        WebZhuanApplication.getApplication().setOpen(false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first. Otherwise it uses the WebView's native back history,
        // not urlHistory, or shows the exit prompt when there is none. It always returns true, so
        // the key never finishes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return true;
            } else {
                if (webView == null || (!webView.canGoBack())) {
                    //返回键退出应用程序
                    UIUtils.showExit(this);
                } else {
                    webView.goBack();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem item) {
        // Each item closes the drawer first and returns true, so the selection is never shown as
        // checked.
        item.setCheckable(false);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        int id = item.getItemId();
        if (id == R.id.nav_index) {
            if (webView != null) {
                webView.loadUrl(ParamSettingsManager.getInstance().getIndex());
            }
        } else if (id == R.id.nav_hb) {
            if (webView != null) {
                webView.loadUrl(ParamSettingsManager.getInstance().getHb());
            }
        } else if (id == R.id.nav_pizi) {
            if (webView != null) {
                webView.loadUrl(ParamSettingsManager.getInstance().getPianZi());
            }
        } else if (id == R.id.nav_jubao) {
            if (webView != null) {
                webView.loadUrl(ParamSettingsManager.getInstance().getBaoLiao());
            }

        } else if (id == R.id.nav_kefu) {
            //联系我们
            ContactUtil.contactUs(this);
        } else if (id == R.id.nav_share) {
            if (titleView != null && webView != null) {
                // Shares the original URL, falling back to the current one; an empty title is
                // replaced by the app name.
                String url = webView.getOriginalUrl();
                if (TextUtils.isEmpty(url)) {
                    url = webView.getUrl();
                }
                String title = "";
                if (titleView != null) {
                    title = titleView.getText().toString();
                }
                title = TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;
                /**分享*/
                ShareUtil.showShareDialogContent(this, title, ParamSettingsManager.getInstance().getShareDesc(), url);
            }
        } else if (id == R.id.nav_exit) {
            // finish is followed by System.exit, which ends the whole process, not just this
            // screen.
            finish();
            System.exit(0);
        } else if (id == R.id.nav_xieyi) {
            try {
                // The toast shows the size measured before the cache is cleared; failures are
                // ignored.
                UIUtils.showToast(CacheUtil.getTotalCacheSize(this));
                CacheUtil.clearAllCache(this);
            } catch (Exception e) {
            }
        } else if (id == R.id.nav_yinshi) {
            try {
                // Same pattern using ApkCacheUtil's size and clear.
                UIUtils.showToast(ApkCacheUtil.getTotalCacheSize(this));
                ApkCacheUtil.clearAllCache(this);
            } catch (Exception e) {
            }
        } else if (id == R.id.nav_user_pri) {
            //用户协议
            UriUtil.gotoUri(this, "WebZhuan://WebActivity?url=http://webapp.example/localget/500.html&title=示例应用用户协议", 0);
        } else if (id == R.id.nav__pri) {
            //隐私政策
            UriUtil.gotoUri(this, "WebZhuan://WebActivity?url=http://webapp.example/localget/501.html&title=示例应用隐私政策", 0);
        }

        return true;
    }

    /**
     * Builds a four-item popup; the position passed to the click listener follows the order of the
     * add calls.
     */
    private void showTopMenu(ImageView v) {
        TopRightMenu topRightMenu = new TopRightMenu(this);
        final List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.mipmap.liulang, "打开浏览"));
        menuItems.add(new MenuItem(R.mipmap.share, "分享链接"));
        menuItems.add(new MenuItem(R.mipmap.copy, "复制链接"));
        menuItems.add(new MenuItem(R.mipmap.yw_menu_msg, "联系客服"));
        topRightMenu
                .setHeight(480)
                .setWidth(320)
                .showIcon(true)//显示菜单图标
                .dimBackground(true)//背景变暗
                .needAnimationStyle(true)//显示动画
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // The URL is worked out once per click before branching, preferring the
                        // original URL over the current one.
                        String url = webView.getOriginalUrl();
                        if (TextUtils.isEmpty(url)) {
                            url = webView.getUrl();
                        }
                        if (position == 0) {
                            if (webView != null) {
                                UriUtil.openBrowser(MainActivity.this, url, true);
                            }
                        } else if (position == 1) {

                            if (titleView != null && webView != null) {
                                String title = "";
                                if (titleView != null) {
                                    title = titleView.getText().toString();
                                }
                                title = TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;
                                /**分享*/
                                ShareUtil.showShareDialogContent(MainActivity.this, title, ParamSettingsManager.getInstance().getShareDesc(), url);
                            }
                        } else if (position == 2) {
                            if (webView != null) {
                                // The shortened URL reaches the clipboard only from onOk; no
                                // failure path is handled here.
                                ShortUrlManager.getInstance().getShortUrl(MainActivity.this, url, new ShortUrlManager.OnShortUrlListener() {
                                    @Override
                                    public void onOk(String url) {
                                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        // 将文本内容放到系统剪贴板里。
                                        cm.setPrimaryClip(ClipData.newPlainText("text", url));
                                        UIUtils.showToast(getString(R.string.code_copy, "链接地址"));
                                    }
                                });
                            }
                        } else if (position == 3) {
                            //联系我们
                            ContactUtil.contactUs(MainActivity.this);
                        }
                    }
                })
                .showAsDropDown(v, -225, 0);
    }

    @Override
    public void onRefresh() {
        // Hides the error view, reloads, and marks success in advance so onPageFinished shows the
        // page and stops the spinner.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.reload();
            isSuccess = true;
        }
    }

    /**
     * Full path of the last download, set by downloadBySystem; the request-code 103 branch skips
     * the installer while it is empty or null.
     */
    String apkPath;
}
