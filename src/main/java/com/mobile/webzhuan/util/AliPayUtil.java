/*
 * Opens scheme URLs in other apps with ACTION_VIEW. It checks first that some app can handle the
 * URL and shows the given message when none can.
 */
package com.mobile.webzhuan.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class AliPayUtil {

    public static void startAliPay(Activity activity, String url) {
        startScheme(activity, url, "未安装支付宝");
    }

    public static void startTaoBao(Activity activity, String url) {
        startScheme(activity, url, "未安装相应应用");
    }

    /**
     * Opens an http url inside Alipay through its scheme.
     */
    public static void gotoAliPayUrl(Activity activity, String httpUrl) {
        // Encoding keeps the http url's own ?, & and / inside a single query value of the Alipay
        // link.
        startAliPay(activity, "alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(httpUrl));
    }

    private static void startScheme(Activity activity, String url, String notInstalled) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            UIUtils.showToast(notInstalled);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Covers a start that still finds no activity after resolution succeeded.
            UIUtils.showToast(notInstalled);
        }
    }
}
