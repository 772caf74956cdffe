/*
 * Drives LoginActivity against AppTest's local server. Tests register accounts through the same
 * POST helper, fill in the form, and then check which activity starts, which toast appears and
 * what the saved user file holds. Requests run in the background, so tests wait for them with
 * waitFor; the QQ test advances the paused looper's clock instead.
 */
package com.talraro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talraro.accountant.util.FileService;
import com.talraro.accountant.util.HttpCommon;
import com.talraro.accountant.util.HttpConnectionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class LoginActivityTest extends AppTest {

	private LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Registers directly with the server so that a later login has an account; the email is built
	 * from the username.
	 */
	private void register(String username, String password) throws Exception {
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", username);
		param.put("email", username + "@example.com");
		param.put("password", password);
		HttpConnectionUtil.postRequest("https://kj.service.example/index.php?c=register&a=regSave",
				param, null);
	}

	/**
	 * Fills in all three fields and then clicks login; remember sets the checkbox.
	 */
	private void submit(LoginActivity activity, String name, String pwd, boolean remember) {
		((EditText) activity.findViewById(R.id.login_name)).setText(name);
		((EditText) activity.findViewById(R.id.login_pwd)).setText(pwd);
		((CheckBox) activity.findViewById(R.id.login_check_state)).setChecked(remember);
		activity.findViewById(R.id.login_button).performClick();
	}

	private static String text(LoginActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theLauncherStartsLoginWithItsForm() {
		// The manifest's launch intent must resolve to LoginActivity, which opens with an empty
		// name field.
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals("", text(activity, R.id.login_name));
		assertNotNull(activity.findViewById(R.id.login_pwd));
		assertEquals("登陆", text(activity, R.id.login_button));
	}

	@Test
	public void loginOpensMainAndRememberFillsTheNextForm() throws Exception {
		// The expected uid 10001 is the one the test server gives this account.
		register("alice", "secret1");
		LoginActivity activity = start();
		submit(activity, "alice", "secret1", true);
		// Login runs off the main thread, so the test waits until a started activity is recorded.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("10001", main.getStringExtra("uid"));
		assertEquals("alice", main.getStringExtra("username"));
		// Login finishes itself after starting the main screen.
		assertTrue(activity.isFinishing());

		// A second login screen reads the saved user file and refills the name, password and
		// checkbox, because remember was on.
		LoginActivity next = start();
		assertEquals("alice", text(next, R.id.login_name));
		assertEquals("secret1", text(next, R.id.login_pwd));
		assertTrue(((CheckBox) next.findViewById(R.id.login_check_state)).isChecked());
	}

	@Test
	public void refusedOrFailedLoginsShowTheirMessagesAndAreNotRemembered() throws Exception {
		register("bob", "secret1");
		LoginActivity activity = start();
		submit(activity, "bob", "wrong-one", false);
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登陆", text(activity, R.id.login_button));
		// The user file is compared exactly: a refused login with remember off leaves it as
		// bob::0.
		assertEquals("bob::0", new FileService(activity).getContent("user"));

		submit(activity, "nobody", "secret1", false);
		waitFor(() -> "用户名不存在".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown user starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Stopping the server makes the next request fail, which must show the request error
		// toast.
		server.stop();
		submit(activity, "bob", "secret1", false);
		waitFor(() -> "请求异常！".equals(ShadowToast.getTextOfLatestToast()));

		// Nothing was remembered, so a fresh login screen opens with an empty name.
		assertEquals("", text(start(), R.id.login_name));
	}

	@Test
	public void anEmptyFieldShowsItsMessageAndPostsNothing() {
		// These asserts follow the clicks without waitFor, so the empty-field checks run at once,
		// before any request.
		LoginActivity activity = start();
		submit(activity, "", "secret1", false);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		// A password of one space counts as empty.
		submit(activity, "alice", " ", false);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("登陆", text(activity, R.id.login_button));
	}

	@Test
	public void qqLoginShowsThePopupThenOpensMainWithTheQqAccount() {
		LoginActivity activity = start();
		activity.findViewById(R.id.login_qq).performClick();
		// Idling runs the pending main-thread work: the popup shows its waiting message and no
		// activity has started yet.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("正在登陆,请稍候...", ((TextView) popup.getContentView()
				.findViewById(R.id.login_show_message)).getText().toString());
		assertNull(shadowOf(activity).peekNextStartedActivity());

		// Advancing the clock two seconds runs the delayed work that closes the popup and opens
		// the main screen as QQ用户, with HttpCommon.openid as uid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(popup.isShowing());
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(HttpCommon.openid, main.getStringExtra("uid"));
		assertEquals("QQ用户", main.getStringExtra("username"));
	}
}
