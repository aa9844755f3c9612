/*
 * Shares a title and link from an Activity. A share sheet dialog offers a system text chooser, an
 * SMS composer and a clipboard copy. The SMS and copy paths first pass the long URL to
 * ShortUrlManager and act only when its onOk listener delivers the short URL. A single static
 * LoadDialog is shared by showLoadDialog and closeLoadDialog, so only one loading dialog is
 * tracked at a time.
 */
package com.mobile.webzhuan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.manager.ShortUrlManager;
import com.mobile.webzhuan.view.LoadDialog;
import com.mobile.webzhuan.view.SingleClickListener;

public class ShareUtil {

	/**
	 * Type codes for the type argument of shareContentShortUrl; they are public and not final.
	 */
	public static int TYPE_QQ = 1;
	public static int TYPE_WX = 0;

	/**
	 * This static field holds a reference to the Activity that created the dialog until
	 * closeLoadDialog, an error or another Activity's dialog clears it.
	 */
	private static LoadDialog loadDialog;

	/**
	 * Acts only on a showing dialog. When its Activity is already finishing, the reference is
	 * dropped without calling dismiss, and any exception also just clears it. A dialog that is not
	 * showing stays in the field.
	 */
	public static void closeLoadDialog() {
		try {
			if (loadDialog != null && loadDialog.isShowing()) {
				Context context = loadDialog.getContext();
				if (context != null && context instanceof Activity) {
					if (((Activity) context).isFinishing()) {
						loadDialog = null;
						return;
					}
				}
				loadDialog.dismiss();
				loadDialog = null;
			}
		} catch (Exception e) {
			loadDialog = null;
		}
	}

	/**
	 * Replaces the primary clip with plain text labelled "text" and confirms with a toast.
	 */
	public static void copy(Context context, String text) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText("text", text));
		UIUtils.showToast("复制成功");
	}

	/**
	 * The copy happens only inside onOk, so nothing reaches the clipboard until the manager
	 * supplies a short URL.
	 */
	public static void copyShortUrl(Context context, String name, String longUrl) {
		ShortUrlManager.getInstance().getShortUrl(context, longUrl, new ShortUrlManager.OnShortUrlListener() {
			@Override
			public void onOk(String shortUrl) {
				copy(context, shortUrl);
			}
		});
	}

	public static String getContent() {
		return "内容";
	}

	private static void shareContent(Activity activity, int type, String title, String content, String longUrl, int cnt) {
		showLoadDialog(activity);
	}

	public static void shareContentShortUrl(Activity activity, int type, String title, String content, String longUrl, int cnt) {
		ShortUrlManager.getInstance().getShortUrl(activity, longUrl, new ShortUrlManager.OnShortUrlListener() {
			@Override
			public void onOk(String shortUrl) {
				shareContent(activity, type, title, content, shortUrl, cnt);
			}
		});
	}

	/**
	 * The phone goes into an smsto: URI, so an empty phone opens the composer with no recipient;
	 * with title "Hi" and link "u" the body is "Hi\nu 点击看看吧".
	 */
	private static void shareSMS(Context context, String title, String longUrl, String phone) {
		String text = title + "\n" + longUrl;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", text + " 点击看看吧");
		context.startActivity(intent);
	}

	/**
	 * Same flow as copyShortUrl: the SMS composer opens only after the short URL arrives.
	 */
	public static void shareSMSShortUrl(Context context, String title, String longUrl, String phone) {
		ShortUrlManager.getInstance().getShortUrl(context, longUrl, new ShortUrlManager.OnShortUrlListener() {
			@Override
			public void onOk(String shortUrl) {
				shareSMS(context, title, shortUrl, phone);
			}
		});
	}

	/**
	 * Does nothing for a null or finishing Activity, since no dialog can be shown on it.
	 */
	public static void showLoadDialog(Activity activity) {
		try {
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// The existing dialog is reused only for the Activity it was made for.
			if (loadDialog == null || loadDialog.getOwnerActivity() != activity) {
				loadDialog = new LoadDialog(activity, true, "请稍等...");
			}
			// Keeps repeated calls from showing the same dialog twice.
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		} catch (Exception e) {
			// Clearing the field after a failure makes the next call build a fresh dialog.
			loadDialog = null;
		}
	}

	/**
	 * Builds a new full-screen translucent dialog on each call. The layout is set on its window
	 * after show(), and the QR code and share_wb entries are hidden. SMS and copy dismiss the
	 * sheet at once while their short URL is still being fetched.
	 */
	public static void showShareDialogContent(Activity activity, String title, String content, String longUrl) {
		if (!CashPointUtil.isValidActivity(activity)) return;
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window win = dialog.getWindow();
		win.setContentView(R.layout.share_dialog);
		win.findViewById(R.id.share_close).setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				dialog.dismiss();
			}
		});
		win.findViewById(R.id.share_wechat).setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				dialog.dismiss();
			}
		});
		win.findViewById(R.id.share_timeline).setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				dialog.dismiss();
			}
		});
		win.findViewById(R.id.share_qq).setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// This entry shares the long URL directly, without shortening, through Android's
				// share chooser titled 分享到.
				String text = title + "\n" + longUrl;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, text + " 点击看看吧");
				intent.setType("text/plain");
				intent = Intent.createChooser(intent, "分享到");
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		win.findViewById(R.id.share_zone).setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				dialog.dismiss();
			}
		});
		win.findViewById(R.id.share_by_qrcode).setVisibility(View.GONE);
		win.findViewById(R.id.share_wb).setVisibility(View.GONE);
		win.findViewById(R.id.share_sms).setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				shareSMSShortUrl(activity, title, longUrl, "");
				dialog.dismiss();
			}
		});
		win.findViewById(R.id.share_copy).setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				copyShortUrl(activity, title, longUrl);
				dialog.dismiss();
			}
		});
	}

}
