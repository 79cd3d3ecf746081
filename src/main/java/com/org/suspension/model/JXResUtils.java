/*
 * Looks up resources by name in the application package, converts dp to pixels, shows toasts, and
 * keeps the static state shared by every caller. This state is one loading dialog, which
 * HttpUtils.onAnswer closes, and one countdown for a get-code button, which outlives the views
 * that start it.
 */
package com.org.suspension.model;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import fly.fish.asdk.MyApplication;

/**
 * @Description: resources by name, sizes, messages, the loading dialog and the get-code countdown
 */
public class JXResUtils {

	/**
	 * Holds at most one loading dialog; opening a new one first dismisses the old one.
	 */
	private static Dialog dialog = null;
	private static CountDownTimer timer = null;
	/**
	 * The seconds left on the running countdown, and 0 once it finishes.
	 */
	private static int time_cd = 0;
	/**
	 * The button's label from before the countdown, restored when it finishes.
	 */
	private static CharSequence word = null;

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists.
	 */
	private static int getResId(String name, String type) {
		return MyApplication.context.getResources().getIdentifier(name, type, MyApplication.context.getPackageName());
	}

	public static int getLayoutId(String name) {
		return getResId(name, "layout");
	}

	public static int getId(String name) {
		return getResId(name, "id");
	}

	public static int getDrawableId(String name) {
		return getResId(name, "drawable");
	}

	public static boolean island(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, for example 7 dp at density
		// 1.5 gives 10.5 + 0.5, which is 11.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showLog(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void onCreateDialog(Context context) {
		dismissDialog();
		dialog = ProgressDialog.show(context, null, "加载中...");
	}

	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 获取验证码倒计时：按钮不可用并显示剩余秒数，结束后恢复原文字
	 */
	public static void verifycode_cd(Context context, View v, int seconds) {
		// The view must be a TextView, or the cast throws.
		final TextView tv = (TextView) v;
		// A restart cancels the running timer without calling onFinish. The label is captured only
		// when no timer runs, so a restart keeps the original text rather than something like
		// "42s".
		if (timer != null) {
			timer.cancel();
			timer = null;
		} else {
			word = tv.getText();
		}
		if (seconds <= 0) {
			return;
		}
		tv.setEnabled(false);
		timer = new CountDownTimer(seconds * 1000L, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up to whole seconds, for example 59,001 ms gives 60 and 59,000 ms gives
				// 59.
				time_cd = (int) ((millisUntilFinished + 999) / 1000);
				tv.setText(time_cd + "s");
			}

			@Override
			public void onFinish() {
				time_cd = 0;
				// Clearing the timer lets the next call capture the button's label again.
				timer = null;
				tv.setText(word);
				tv.setEnabled(true);
			}
		}.start();
	}

	public static int getTime_cd() {
		return time_cd;
	}
}
