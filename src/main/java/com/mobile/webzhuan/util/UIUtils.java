/*
 * Collects app-wide UI helpers: string and toast lookups, two property animations, an exit
 * confirmation and a one-time user agreement dialog. playAnimation and its listener share the
 * static isPlayingGo flag. The flag decides the next slide target and is flipped whenever a slide
 * ends or is cancelled. Both dialogs reuse the yinshi_dialog layout and set their own texts and
 * button handlers on it.
 */
package com.mobile.webzhuan.util;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.WebZhuanApplication;
import com.mobile.webzhuan.manager.SharedPreferencesManager;
import com.mobile.webzhuan.view.CustomClickUrlSpan;
import com.mobile.webzhuan.view.SingleClickListener;

public class UIUtils {

    /**
     * False means the next playAnimation slides the view to 20dp; true means it slides back to 0.
     */
    public static boolean isPlayingGo = false;

    //获取字符串, 传入int类型
    public static String getString(@StringRes int id){
        return WebZhuanApplication.getApplication().getString(id);
    }

    /**
     * Alternates the view between two positions. With the flag false, the view animates to 20dp
     * right of its layout position over 200 ms, then the flag becomes true, so the next call
     * brings it back to 0. A cancel also flips the flag, so a cancelled slide still switches the
     * next target.
     */
    public static void playAnimation(final View v) {
        int beforeX = 0;
        if (!isPlayingGo) {
            beforeX = 20;
        } else {
            beforeX = 0;
        }

        ObjectAnimator go = ObjectAnimator.ofFloat(
                v,
                "translationX",
                DisplayUtil.dip2px(WebZhuanApplication.getApplication(), beforeX));
        go.setDuration(200);
        go.start();
        // Adding the listener after start() still catches the end, since the animator finishes on
        // a later frame.
        go.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setPlayingGo(!isPlayingGo);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setPlayingGo(!isPlayingGo);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public static void setPlayingGo(boolean play) {
        isPlayingGo = play;
    }

    public static  ObjectAnimator tada(View view) {
        return tada(view, 1f);
    }

    /**
     * Builds, without starting, a one-second pulse. Scale drops to 0.9 for the first fifth, holds
     * 1.1 until 90%, then returns to 1. Rotation swings between -3 and +3 degrees times
     * shakeFactor (e.g. 2 gives ±6 degrees) and ends at 0. The caller must call start() on the
     * result.
     */
    public static  ObjectAnimator tada(View view, float shakeFactor) {

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(.0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(.0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * shakeFactor),
                Keyframe.ofFloat(.2f, -3f * shakeFactor),
                Keyframe.ofFloat(.3f, 3f * shakeFactor),
                Keyframe.ofFloat(.4f, -3f * shakeFactor),
                Keyframe.ofFloat(.5f, 3f * shakeFactor),
                Keyframe.ofFloat(.6f, -3f * shakeFactor),
                Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor),
                Keyframe.ofFloat(.9f, 3f * shakeFactor),
                Keyframe.ofFloat(1f, 0)
        );

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(1000);
    }

    /**
     * Uses the application context so it works without an Activity; any exception from making or
     * showing the toast is swallowed.
     */
    public static void showToast(@StringRes int resId){
        try {
            Toast.makeText(WebZhuanApplication.getApplication(), resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    public static void showToast(String text){
        try {
            Toast.makeText(WebZhuanApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    /**
     * Shows a confirmation that touching outside cannot close. Cancel only closes it; ok closes
     * it, finishes the Activity and ends the whole process with System.exit(0). Any exception
     * while building it is ignored.
     */
    public static void showExit(Activity activity) {
        try {
            if (!CashPointUtil.isValidActivity(activity)) return;
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window win = dialog.getWindow();
            win.setContentView(R.layout.yinshi_dialog);
            TextView title = win.findViewById(R.id.title);
            title.setText("您确定要退出吗？");
            TextView cancel = win.findViewById(R.id.cancel);
            cancel.setText("取消");
            cancel.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView ok = win.findViewById(R.id.ok);
            ok.setTextColor(activity.getResources().getColor(R.color.black));
            ok.setText("确定");
            ok.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dialog.dismiss();
                    activity.finish();
                    System.exit(0);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the agreement dialog until the user taps either button once. Both buttons store true
     * under the preference key yingYiShi, after which every call returns at the first check.
     */
    public static void showYingDialog(Context context) {
        String yingYiShi = "9492296c0776e64b";
        if (SharedPreferencesManager.getInstance().getBoolean(yingYiShi, false)) {
            return;
        }
        if (!CashPointUtil.isValidActivity(context)) return;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The user must pick a button; touching outside does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.yinshi_dialog);
        TextView title = win.findViewById(R.id.title);
        TextView desc = win.findViewById(R.id.desc);
        // Android N added the flags form of Html.fromHtml; older versions use the single-argument
        // form, and both parse the same HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            desc.setText(Html.fromHtml("请您务必阅读、充分理解“用户协议”和“隐私政策”各条款，我们重视用户的隐私，为了更好服务您，我们可能会收集和使用您的相关信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。<br/>你可阅读<a href=\"http://agreement.example/localget/500.html&title=手赚最前线用户协议\">《用户协议》</a>和<a href=\"http://agreement.example/localget/501.html&title=手赚最前线隐私政策\">《隐私政策》</a>了解详细信息。如你同意，请点击“同意”开始接受我们的服务。", Html.FROM_HTML_MODE_LEGACY));
        } else {
            desc.setText(Html.fromHtml("请您务必阅读、充分理解“用户协议”和“隐私政策”各条款，我们重视用户的隐私，为了更好服务您，我们可能会收集和使用您的相关信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。<br/>你可阅读<a href=\"http://agreement.example/localget/500.html&title=手赚最前线用户协议\">《用户协议》</a>和<a href=\"http://agreement.example/localget/501.html&title=手赚最前线隐私政策\">《隐私政策》</a>了解详细信息。如你同意，请点击“同意”开始接受我们的服务。"));
        }
        // LinkMovementMethod is what makes the link spans react to taps inside the TextView.
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = desc.getText();
        // Rebuilds the text so each link keeps its range but clicks go to CustomClickUrlSpan. The
        // copy has all spans cleared, so start and end are read from the original sp.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) desc.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            // 用自定义的点击 span 替换原有链接
            for (URLSpan url : urls) {
                CustomClickUrlSpan myURLSpan = new CustomClickUrlSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            desc.setText(style);
        }
        TextView cancel = win.findViewById(R.id.cancel);
        cancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SharedPreferencesManager.getInstance().putBoolean(yingYiShi, true);
                dialog.dismiss();
            }
        });
        TextView ok = win.findViewById(R.id.ok);
        ok.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SharedPreferencesManager.getInstance().putBoolean(yingYiShi, true);
                dialog.dismiss();
            }
        });
    }

}
