/*
 * Startup screen that waits for parameter settings, shows the first configured splash image, then
 * gates entry on two runtime permissions before routing the user. onCreate requests the settings
 * and registers on EventBus; onParamsEvent loads the image with Glide and then, on success, on
 * failure or on a parse error, initializes the WebView and moves to the permission step.
 * Permissions are asked one at a time: onRequestPermissionsResult loops back into
 * checkPermissions, shows a rationale dialog, or sends the user to the system settings page, whose
 * return is handled in onActivityResult. signOrLogin finally opens the guide on first launch or
 * starts login with the stored user info.
 */
package com.mobile.webzhuan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.WebZhuanApplication;
import com.mobile.webzhuan.event.ParamsEvent;
import com.mobile.webzhuan.manager.ParamSettingsManager;
import com.mobile.webzhuan.manager.SharedPreferencesManager;
import com.mobile.webzhuan.manager.UserManager;
import com.mobile.webzhuan.util.CashPointUtil;
import com.mobile.webzhuan.util.UIUtils;
import com.mobile.webzhuan.view.SingleClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class SplashActivity extends Activity {

    private static final int READ_PHONE_STATE_CODE = 101;
    private static final int WRITE_EXTERNAL_STORAGE_CODE = 102;
    /**
     * Array order is request order: phone state is asked before storage, and each explanation is
     * what the rationale dialog shows for that permission.
     */
    private PermissionModel[] models = {new PermissionModel(Manifest.permission.READ_PHONE_STATE, "我们需要读取手机信息的权限来标识您的身份，元元赚不会拨打电话和管理通话", READ_PHONE_STATE_CODE),new PermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE, "我们需要您允许我们读写你的存储卡，以方便我们临时保存一些数据", WRITE_EXTERNAL_STORAGE_CODE)};
    private LinearLayout splash;

    /**
     * Requests only the first missing permission and then returns, because the next step comes
     * from onRequestPermissionsResult calling back in. For example, with phone state granted and
     * storage missing, only storage is requested, with code 102. Once both are granted, the params
     * are initialized and routing starts.
     */
    private void checkPermissions(){
        try {
            for (PermissionModel model : models){
                if (ContextCompat.checkSelfPermission(this, model.permission) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{model.permission}, model.requestCode);
                    return;
                }
            }
            CashPointUtil.initParam(this);
            signOrLogin();
        } catch (Throwable throwable) { }
    }

    /**
     * Returns null for a permission that is not in models, which leaves the rationale dialog
     * without a message.
     */
    private String findPermissionExplain(String permission){
        if (models != null){
            for (PermissionModel model : models){
                if (model != null && model.permission != null && model.permission.equals(permission)){
                    return model.explanation;
                }
            }
        }
        return null;
    }

    private boolean isAllRequestedPermissionGranted(){
        for (PermissionModel model : models){
            if (ContextCompat.checkSelfPermission(this, model.permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /**
     * The request code is passed back to onActivityResult when the user leaves the settings page.
     */
    private boolean openAppPermissionSetting(int requestCode){
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivityForResult(intent, requestCode);
            return true;
        } catch (Throwable throwable){
            return false;
        }
    }

    private void signOrLogin() {
        // The first-open flag defaults to true when it has never been stored, so a fresh install
        // always goes to WelcomeGuideActivity and this activity finishes.
        boolean isFirstOpen = SharedPreferencesManager.getInstance().getBoolean("c0daa58b09a81efb", true);
        if(isFirstOpen){
            startActivity(new Intent(this, WelcomeGuideActivity.class));
            finish();
        }else {
            // Stored user info goes through CashPointUtil.getBase64DeCode before loginRegister;
            // when nothing is stored, loginRegister receives an empty string instead.
            String userInfo = SharedPreferencesManager.getInstance().getString("211f98ac7a60a285","");
            if (!TextUtils.isEmpty(userInfo)){
                String deCodeUserInfo = CashPointUtil.getBase64DeCode(userInfo);
                UserManager.getInstance().loginRegister(deCodeUserInfo);
            }else {
                UserManager.getInstance().loginRegister("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123456789: returning from the app permission settings page
        if (requestCode == 123456789){
            // The result code does not say what changed on the settings page, so the permissions
            // are checked again; if any is still denied, the activity closes.
            if (isAllRequestedPermissionGranted()){
                CashPointUtil.initParam(this);
                signOrLogin();
            }else {
                UIUtils.showToast("部分权限被拒绝获取，退出");
                finish();
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Issued before the activity registers on EventBus below; startup proceeds only when a
        // ParamsEvent is delivered.
        ParamSettingsManager.getInstance().updateParamsSettings();
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        splash = findViewById(R.id.activity_splash);
        // Taps during loading only show a wait message and do not speed up startup.
        splash.setOnClickListener(new SingleClickListener(){

            @Override
            public void onSingleClick(View v) {
                UIUtils.showToast("马上好，请稍等...");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the finished activity no longer receives
        // ParamsEvent.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParamsEvent(ParamsEvent event){
        // Without the splash view, the background cannot be set, so startup stops and the activity
        // closes.
        if (splash == null){
            finish();
            return;
        }

        // The success path, the failure path and the exception path below all call initWebView and
        // then branch on the API level; only the success path also sets the splash background.
        SimpleTarget target = new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                splash.setBackgroundDrawable(resource);

                WebZhuanApplication.getApplication().initWebView(SplashActivity.this);

                // Below API 23, permissions are granted at install, so routing starts directly;
                // this path does not call CashPointUtil.initParam.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    signOrLogin();
                }else{
                    checkPermissions();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                WebZhuanApplication.getApplication().initWebView(SplashActivity.this);

                super.onLoadFailed(errorDrawable);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    signOrLogin();
                }else{
                    checkPermissions();
                }
            }
        };

        try{
            // getSplashImgs is parsed as a JSON array of objects and only the first element's
            // "img" is loaded; an empty array, a missing key or invalid JSON throws and falls to
            // the catch branch.
            JSONArray jsonArray = new JSONArray(ParamSettingsManager.getInstance().getSplashImgs());
            Glide.with(SplashActivity.this).load(jsonArray.getJSONObject(0).getString("img")).into(target);
        }catch (Exception e){
            WebZhuanApplication.getApplication().initWebView(SplashActivity.this);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                signOrLogin();
            }else{
                checkPermissions();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Results for any other request code are ignored.
            if (requestCode == READ_PHONE_STATE_CODE || requestCode == WRITE_EXTERNAL_STORAGE_CODE){
                // An interrupted request comes back with empty arrays: it is asked again.
                if (grantResults.length == 0){
                    checkPermissions();
                    return;
                }
                // Each request carries a single permission, so only index 0 is inspected.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    // A true result means the permission was denied but may still be asked for, so
                    // the dialog explains why and re-asks on confirm. Otherwise a toast is shown
                    // and the settings page opens with code 123456789.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])){
                        new AlertDialog.Builder(this).setTitle("权限申请").setMessage(findPermissionExplain(permissions[0])).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkPermissions();
                            }
                        }).show();
                    }else {
                        UIUtils.showToast("部分权限被拒绝获取，将会会影响后续功能的使用，建议重新打开");
                        openAppPermissionSetting(123456789);
                    }
                }else {
                    // Granting one permission can still leave the other missing; checkPermissions
                    // then requests the next one.
                    if (isAllRequestedPermissionGranted()){
                        CashPointUtil.initParam(this);
                        signOrLogin();
                    }else {
                        checkPermissions();
                    }
                }
            }
        }catch (Exception e){
            // Any exception while handling the result skips the remaining permission logic and
            // routes the user directly.
            signOrLogin();
        }
    }

    /**
     * Links a permission name to its explanation text and to the request code used to match its
     * result.
     */
    private static class PermissionModel{

        String permission;
        String explanation;
        int requestCode;

        PermissionModel(String permission, String explanation, int requestCode){
            this.permission = permission;
            this.explanation = explanation;
            this.requestCode = requestCode;
        }
    }
}
