/*
 * Robolectric tests that drive SetActivity through views looked up by resource name, against an
 * account server started once as a separate Java process. Each test saves a login into the
 * "user_info" preferences, opens the activity, types and clicks, then idles the main looper until
 * the loading dialog closes. After that it checks toasts, texts and saved preferences. The server
 * keeps accounts and codes in memory across the whole class, so each test uses its own account
 * name. The server's output gives first its port, then each verification code, read in order.
 */
package com.org.suspension.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	/**
	 * Must match the cpid followed by gameno from the manifest meta-data, since HttpUtils prefixes
	 * login keys with that string.
	 */
	private static final String KEY = "cp1001g2002"; // cpid + gameno from the manifest
	private static Process server;
	/**
	 * Shared by every test; lines must be read in the order the server prints them.
	 */
	private static BufferedReader serverOut;
	private static String address;
	/**
	 * Replaced by each call to open().
	 */
	private SetActivity a;

	@BeforeClass
	public static void startServer() throws Exception {
		// The argument "0" makes the server take a free port. It runs on the same Java runtime,
		// launched straight from its source file.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AccountServer.java", "0").start();
		serverOut = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		// readLine blocks until the port line arrives, and stripping non-digits turns "account
		// server on port 40123" into "40123". The trailing "?" lets HttpUtils append "gameparam=".
		address = "http://127.0.0.1:" + serverOut.readLine().replaceAll("\\D", "") + "/account?";
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private SharedPreferences login(String account) {
		SharedPreferences sf = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// commit writes synchronously, so the activity sees the login as soon as it opens. The
		// password "pw" is the old password that the password tests type.
		sf.edit().putString(KEY + "name", account).putString(KEY + "password", "pw").putString("accountserver", address).commit();
		return sf;
	}

	private SetActivity open() {
		// setup() runs create, start and resume.
		return a = Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	private View view(String id) {
		return a.findViewById(JXResUtils.getId(id));
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Takes id and text pairs; an odd count would index past the end of the array.
	 */
	private void type(String... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) view(idsAndTexts[i])).setText(idsAndTexts[i + 1]);
		}
	}

	private void click(String id) {
		view(id).performClick();
	}

	private boolean shown(String id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Polls up to 500 times 20 ms, about 10 seconds, idling the main looper each round so answers
	 * posted through handler.post can run.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer from the account server", done.getAsBoolean());
	}

	/**
	 * Asserting the dialog first proves the click really started a request; onAnswer's dismiss
	 * then ends the wait.
	 */
	private static void awaitAnswer() throws InterruptedException {
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The server formats codes as four digits, so the last four characters are the code, for
	 * example "verifycode for 13812345678: 0427" gives "0427".
	 */
	private static String verifycode(String phone) throws Exception {
		String line = serverOut.readLine();
		assertTrue(line, line.startsWith("verifycode for " + phone + ": "));
		return line.substring(line.length() - 4);
	}

	private static void toast(String expected) {
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "land-mdpi")
	public void opensWithTheSavedLogin() {
		login("player1").edit().putString("bind_phone", "13812345678").putString("isshiming", "1").commit();
		open();
		assertEquals("player1", text("tv_nickname"));
		// The bound number is masked to its first three and last four digits.
		assertEquals("138****5678", text("tv_set_shouji_"));
		assertEquals("已实名", text("tv_set_shiming_"));
		assertEquals(315, view("lay_ball_set").getLayoutParams().width);
		assertEquals(320, view("lay_ball_set").getLayoutParams().height);
	}

	@Test
	public void phoneLoginShowsItsPhoneAccountWithoutPasswordRow() {
		// An isphoneoracc value of "0" makes the saved phone number the account that is shown.
		login("player2").edit().putString(KEY + "isphoneoracc", "0").putString(KEY + "phone_name", "13900001111").commit();
		open();
		assertEquals("13900001111", text("tv_nickname"));
		assertFalse(view("rl_set_shouji").isClickable());
		assertFalse(shown("rl_set_mima"));
		assertNotNull(view("tv_set_shouji_").getBackground());
	}

	@Test
	public void navigatesBetweenPanelsAndCloses() {
		login("player3");
		open();
		click("rl_set_nick");
		assertEquals("昵称设置", text("tv_set"));
		assertTrue(shown("lay_set_nick") && shown("back") && !shown("lay_set") && !shown("tv_logo"));
		click("back");
		assertTrue(shown("lay_set") && !shown("lay_set_nick") && !shown("back") && shown("tv_logo"));
		click("rl_set_mima");
		// Back on a sub-panel returns to the main panel instead of finishing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shown("lay_set") && !shown("lay_set_mima"));
		click("rl_set_shiming");
		// Close from a sub-panel returns to the main panel; close on the main panel finishes the
		// activity.
		click("close");
		assertTrue(shown("lay_set") && !shown("lay_set_shiming") && !a.isFinishing());
		click("close");
		assertTrue(a.isFinishing());

		open();
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(a).setCurrentFocus(view("tv_set_nickname"));
		imm.showSoftInput(view("tv_set_nickname"), 0);
		// A touch outside the window hides the soft input on ACTION_DOWN and finishes the activity
		// on ACTION_UP.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -100, -100, 0));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -100, -100, 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void panelsCheckTheirInputBeforeCallingTheServer() {
		login("player4");
		open();
		click("rl_set_nick");
		// Pairs of input and the expected warning text, checked in order.
		String[] nicknames = { "", "/昵称不能为空", "ab#", "/昵称不能含有特殊字符或空格", "a", "/昵称不能小于两个字符" };
		for (int i = 0; i < nicknames.length; i += 2) {
			type("tv_set_nickname", nicknames[i]);
			click("tv_set_commit");
			assertEquals(nicknames[i + 1], text("tv_nick_warn"));
		}
		// The field keeps only the first eight of ten typed characters.
		type("tv_set_nickname", "abcdefghij");
		assertEquals("abcdefgh", text("tv_set_nickname"));

		click("back");
		click("rl_set_shouji");
		type("et_set_shouji", "1381234567", "et_set_yan", "1234");
		// A ten-digit number is refused before any request, so the button keeps its label and no
		// countdown starts.
		click("tv_get_yan");
		toast("请输入正确的手机号");
		assertEquals("获取验证码", text("tv_get_yan"));
		// The reset stops the next check from passing on the earlier toast.
		ShadowToast.reset();
		click("tv_set_shouji_commit");
		toast("请输入正确的手机号");
		type("et_set_shouji", "13812345678", "et_set_yan", "123");
		click("tv_set_shouji_commit");
		toast("验证码错误");

		click("back");
		click("rl_set_shiming");
		type("et_set_ming", "", "et_set_zheng", "110101199001011234");
		click("tv_set_shiming_commit");
		toast("请输入姓名");
		type("et_set_ming", "张三", "et_set_zheng", "11010119900101123");
		click("tv_set_shiming_commit");
		toast("请输入正确的身份证号码");

		click("back");
		click("rl_set_mima");
		// Groups of four: old, new and confirm passwords, then the expected toast.
		String[] passwords = { "", "123456", "123456", "请输入原密码", "pw", "12345", "123456", "新密码不合要求",
				"pw", "123456", "12345", "确认密码不合要求", "pw", "123456", "123457", "确认密码错误" };
		for (int i = 0; i < passwords.length; i += 4) {
			type("et_set_old_mima", passwords[i], "et_set_new_mima", passwords[i + 1], "et_confirm_new_mima", passwords[i + 2]);
			click("tv_set_mima_commit");
			toast(passwords[i + 3]);
		}
		// No dialog was ever shown, so none of these checks reached the server.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void nicknameGoesToTheServerAndComesBackAsUserInfo() throws Exception {
		login("player5");
		open();
		// Opening requests the user info; a new account on the server starts at VIP level 0.
		await(() -> text("tv_viplevel").equals("会员等级：0"));
		click("rl_set_nick");
		type("tv_set_nickname", "飞鱼玩家");
		click("tv_set_commit");
		await(() -> shown("lay_set"));
		assertEquals("飞鱼玩家", text("tv_set_nick_name"));

		// A second open reads the nickname back from the server's memory.
		open();
		await(() -> text("tv_set_nick_name").equals("飞鱼玩家"));
		click("rl_set_nick");
		assertEquals("飞鱼玩家", text("tv_set_nickname"));
	}

	@Test
	public void bindsAPhoneWithTheCodeFromTheServer() throws Exception {
		SharedPreferences sf = login("player6");
		open();
		click("rl_set_shouji");
		assertEquals("手机绑定", text("tv_set"));
		type("et_set_shouji", "13812345678");
		click("tv_get_yan");
		// getverifycode is not in HttpUtils' list, so its answer only shows the server's msg.
		awaitAnswer();
		toast("验证码已发送");
		assertEquals("60s", text("tv_get_yan"));
		assertFalse(view("tv_get_yan").isEnabled());

		// After 10 seconds the countdown shows 50. Because the countdown is static, reopening the
		// panel shows the same value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		click("back");
		click("rl_set_shouji");
		assertEquals("50s", text("tv_get_yan"));
		type("et_set_yan", verifycode("13812345678"));
		click("tv_set_shouji_commit");
		awaitAnswer();
		assertTrue(shown("lay_set") && !shown("lay_set_shouji"));
		assertEquals("138****5678", text("tv_set_shouji_"));
		assertEquals("13812345678", sf.getString("bind_phone", ""));

		// The remaining 50 seconds end the countdown and restore the label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertEquals("获取验证码", text("tv_get_yan"));
		assertTrue(view("tv_get_yan").isEnabled());
	}

	@Test
	public void unbindsThePhone() throws Exception {
		SharedPreferences sf = login("player7");
		sf.edit().putString("bind_phone", "13700001234").commit();
		open();
		click("rl_set_shouji");
		assertEquals("解除绑定", text("tv_set"));
		// A bound phone hides the number field, and the code goes to the bound number.
		assertFalse(shown("et_set_shouji"));
		click("tv_get_yan");
		awaitAnswer();
		type("et_set_yan", verifycode("13700001234"));
		click("tv_set_shouji_commit");
		awaitAnswer();
		assertTrue(shown("lay_set"));
		assertEquals("", text("tv_set_shouji_"));
		assertNotNull(view("tv_set_shouji_").getBackground());
		assertEquals("", sf.getString("bind_phone", null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the countdown ends before the next test
	}

	@Test
	public void verifiesTheRealName() throws Exception {
		SharedPreferences sf = login("player8");
		open();
		click("rl_set_shiming");
		// An 18-character ID ending in X is accepted, where the 17-character one earlier was
		// refused.
		type("et_set_ming", "张三", "et_set_zheng", "11010119900101123X");
		click("tv_set_shiming_commit");
		awaitAnswer();
		assertEquals("已实名", text("tv_set_shiming_"));
		assertEquals("1", sf.getString("isshiming", ""));
		// Once verified, the row no longer opens its panel.
		click("rl_set_shiming");
		assertTrue(shown("lay_set") && !shown("lay_set_shiming"));
	}

	@Test
	public void changesThePassword() throws Exception {
		login("player9");
		open();
		click("rl_set_mima");
		type("et_set_old_mima", "pw", "et_set_new_mima", "newpass1", "et_confirm_new_mima", "newpass1");
		click("tv_set_mima_commit");
		awaitAnswer();
		assertTrue(shown("lay_set") && !shown("lay_set_mima"));
		// A successful change clears all three fields.
		assertEquals("", text("et_set_old_mima") + text("et_set_new_mima") + text("et_confirm_new_mima"));
	}

	@Test
	public void refusalsAndFailedConnectionsLeaveThePanel() throws Exception {
		SharedPreferences sf = login("player10");
		open();
		click("rl_set_shouji");
		// Five digits can never equal the server's four-digit code, so the server refuses and the
		// panel stays open.
		type("et_set_shouji", "13612345678", "et_set_yan", "00000");
		click("tv_set_shouji_commit");
		awaitAnswer();
		toast("验证码错误");
		assertTrue(shown("lay_set_shouji") && !shown("lay_set"));
		assertEquals("", sf.getString("bind_phone", ""));

		// The port is bound and then closed when the try block ends, so the next request gets a
		// refused connection and takes the network-failure path.
		try (ServerSocket closed = new ServerSocket(0)) {
			sf.edit().putString("accountserver", "http://127.0.0.1:" + closed.getLocalPort() + "/account?").commit();
		}
		click("back");
		click("rl_set_shiming");
		type("et_set_ming", "张三", "et_set_zheng", "11010119900101123X");
		click("tv_set_shiming_commit");
		awaitAnswer();
		toast("网络连接失败，请稍后重试");
		assertTrue(shown("lay_set_shiming"));
		assertEquals("0", sf.getString("isshiming", "0"));
	}
}
