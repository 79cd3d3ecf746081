/*
 * Sends requests to the account server and hands each answer back to a caller's Handler. post
 * builds the JSON body, adding an accountid taken from the saved login, and forms the URL from the
 * "accountserver" preference plus a gameparam. UrlPost does the network call on a new thread, then
 * posts onAnswer to the handler's thread. onAnswer closes the shared loading dialog that
 * JXResUtils holds and shows a toast for any failure. For a gameparam listed in WHATS, it sends
 * the handler a message whose what is that gameparam's index.
 */
package com.org.suspension.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import fly.fish.asdk.GameArgs;
import fly.fish.asdk.MyApplication;
import fly.fish.tools.MLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * @Description: 账号服务器请求，结果按 gameparam 交给 SetActivity 的 handler
 */
public class HttpUtils {

	// the message's what for each gameparam whose success SetActivity's handler reads
	private static final List<String> WHATS = Arrays.asList("setphone", "unbundphone", "setidcard", "setpassword",
			"getuserinfo", "setname");

	/**
	 * Sends only the accountid; a successful answer reaches the handler as what 4, with viplevel
	 * and nickname as its object.
	 */
	public static void getuserinfo(Handler handler) {
		post(handler, "getuserinfo", new HashMap<String, String>());
	}

	/**
	 * A successful answer reaches the handler as what 5, with no object.
	 */
	public static void setname(Handler handler, String nickname) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("nickname", nickname);
		post(handler, "setname", param);
	}

	/**
	 * Writes accountid into the caller's map, so the caller must not reuse the map for another
	 * account.
	 */
	private static void post(Handler handler, String gameparam, HashMap<String, String> param) {
		SharedPreferences sf = MyApplication.context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		GameArgs args = MyApplication.getAppContext().getGameArgs();
		// Preference keys are prefixed with cpid followed by gameno, for example "cp1001" +
		// "g2002" gives "cp1001g2002".
		String gameno = args.getCpid() + args.getGameno();
		// An isphoneoracc value of "0" marks a phone login, so the phone number is sent as the
		// account; any other value, including a missing one, sends the saved name.
		param.put("accountid", "0".equals(sf.getString(gameno + "isphoneoracc", "")) ? sf.getString(gameno + "phone_name", "")
				: sf.getString(gameno + "name", ""));
		UrlPost(handler, sf.getString("accountserver", "") + "gameparam=" + gameparam, new JSONObject(param).toString());
	}

	public static void UrlPost(final Handler handler, final String url, final String json) {
		// Each call starts its own thread, which keeps blocking I/O off the caller's thread.
		new Thread() {

			@Override
			public void run() {
				String answer = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(json.getBytes("UTF-8"));
					out.close();
					// The "\A" delimiter reads the whole body as a single token. An empty body or
					// an HTTP error status throws, so answer stays null.
					answer = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
				} catch (Exception e) {
					MLog.a("ASDK", "UrlPost " + url + ": " + e);
				}
				final String result = answer;
				// Runs onAnswer on the handler's Looper, so the dialog and the toasts are only
				// touched from that thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						onAnswer(handler, url, json, result);
					}
				});
			}
		}.start();
	}

	private static void onAnswer(Handler handler, String url, String json, String answer) {
		// Dismissed before any check, so every answer, including failures, ends the loading
		// dialog.
		JXResUtils.dismissDialog();
		JSONObject result = null;
		JSONObject request = null;
		try {
			// A null answer or one that is not JSON lands in the catch block and gives the
			// network-failure toast.
			result = new JSONObject(answer);
			request = new JSONObject(json);
		} catch (Exception e) {
			JXResUtils.showLog(MyApplication.context, "网络连接失败，请稍后重试");
			return;
		}
		// Only code "0" counts as success. If code is missing it reads as "", which is treated as
		// a refusal and shows the server's msg or the default text.
		if (!"0".equals(result.optString("code"))) {
			JXResUtils.showLog(MyApplication.context, result.optString("msg", "操作失败"));
			return;
		}
		// The gameparam is read back from the URL, for example "...account?gameparam=setidcard"
		// gives index 2. A gameparam not in the list, such as getverifycode, gives -1 and only its
		// msg is toasted.
		int what = WHATS.indexOf(Uri.parse(url).getQueryParameter("gameparam"));
		if (what < 0) {
			JXResUtils.showLog(MyApplication.context, result.optString("msg"));
			return;
		}
		Object obj = null;
		// What 0 (setphone) carries the phone number sent in the request, and what 4 carries the
		// server's viplevel and nickname. Every other what carries a null object.
		if (what == 0) {
			obj = new Object[] { request.optString("phone") };
		} else if (what == 4) {
			obj = new Object[] { result.optString("viplevel"), result.optString("nickname") };
		}
		handler.sendMessage(handler.obtainMessage(what, obj));
	}
}
