/*
 * Tests sign-up reached from the login screen. A valid form opens the main screen with the new
 * account's uid and name and finishes the screen. Each field rule shows its toast and starts
 * nothing, and a second sign-up with a taken name shows the server's message.
 */
package com.talraro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

	/**
	 * The register screen is built from the intent that the login screen's button recorded.
	 */
	private RegisterActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	private void submit(RegisterActivity activity, String name, String email, String pwd) {
		((EditText) activity.findViewById(R.id.register_name_value)).setText(name);
		((EditText) activity.findViewById(R.id.register_email_value)).setText(email);
		((EditText) activity.findViewById(R.id.register_pwd_value)).setText(pwd);
		activity.findViewById(R.id.register_button).performClick();
	}

	@Test
	public void registeringOpensMainWithTheNewAccount() throws Exception {
		RegisterActivity activity = openFromLogin();
		submit(activity, "张三abc", "zhang@example.com", "secret1");
		// The server's reply arrives asynchronously, so the started screen is waited for. 10001 is
		// the first uid the test server hands out.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("10001", main.getStringExtra("uid"));
		assertEquals("张三abc", main.getStringExtra("username"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachFieldRuleShowsItsMessageAndPostsNothing() {
		RegisterActivity activity = openFromLogin();
		// The cases run in order on one screen. The names fail on empty, on 2 characters, on one
		// Chinese character counting as 2 and so under 3, and on a space. Then come an empty and a
		// malformed email, then an empty and a 5-character password.
		String[][] cases = {
				{ "", "a@example.com", "secret1", "用户名不能为空" },
				{ "ab", "a@example.com", "secret1", "用户名长度为3-15个字符(一个中文2个字符)" },
				{ "张", "a@example.com", "secret1", "用户名长度为3-15个字符(一个中文2个字符)" },
				{ "bad name", "a@example.com", "secret1", "用户名不能包含非法字符" },
				{ "alice", "", "secret1", "邮箱不能为空" },
				{ "alice", "a@example", "secret1", "邮箱不合法" },
				{ "alice", "a@example.com", "", "密码不能为空" },
				{ "alice", "a@example.com", "12345", "密码长度为3-15个字符" } };
		for (String[] c : cases) {
			submit(activity, c[0], c[1], c[2]);
			// The case's fields label a failing assertion.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aTakenNameShowsTheServersMessage() throws Exception {
		RegisterActivity first = openFromLogin();
		submit(first, "alice", "alice@example.com", "secret1");
		// The first sign-up must complete, so the name is stored before the second one tries it.
		waitFor(() -> shadowOf(first).getNextStartedActivity() != null);
		RegisterActivity activity = openFromLogin();
		submit(activity, "alice", "other@example.com", "secret1");
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
