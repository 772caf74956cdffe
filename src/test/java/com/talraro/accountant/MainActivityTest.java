/*
 * Drives the main screen under Robolectric against the local test server. It checks the chapter
 * counts on the three subject tabs and that they come back after a system restore, that a row
 * expands and collapses, the version check's download offer, the feedback and more-apps screens,
 * and how an empty server reply is parsed. Tabs are switched by a click followed by idling the
 * main looper, so their lists exist before they are read. Screens started by a click are only
 * recorded by Robolectric, so each is built from the recorded intent.
 */
package com.talraro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talraro.accountant.http.HttpCheckVersionCode;
import com.talraro.accountant.http.HttpDataAnalysis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MainActivityTest extends AppTest {

	@Test
	public void theThreeSubjectsListTheirChaptersWithCounts() throws Exception {
		MainActivity main = openMain();
		assertEquals(10, ((ListView) main.findViewById(R.id.accountant_list)).getCount());
		View row = row(main, R.id.accountant_list, 0);
		// A fresh chapter shows answered/total in its title: 3 questions with none done give
		// (0/3), 0 mistakes and 3 not done, and the accuracy still prints with two decimals,
		// 0.00%.
		assertEquals("总论　(0/3)", text(row, R.id.acc_list_item_title));
		assertEquals("正确率： 0.00%", text(row, R.id.acc_list_item_accuracy));
		assertEquals("错题\n0", text(row, R.id.acc_list_item_error));
		assertEquals("已做\n0", text(row, R.id.acc_list_item_true));
		assertEquals("未做\n3", text(row, R.id.acc_list_item_notdid));
		assertEquals("会计要素与会计科目　(0/2)", text(row(main, R.id.accountant_list, 1), R.id.acc_list_item_title));

		main.findViewById(R.id.main_tab_finance).performClick();
		// Idling runs the work the tab click posted, so the finance list is filled before it is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, ((ListView) main.findViewById(R.id.finance_list)).getCount());
		assertEquals("会计法律制度　(0/3)", text(row(main, R.id.finance_list, 0), R.id.acc_list_item_title));

		main.findViewById(R.id.main_tab_cp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((ListView) main.findViewById(R.id.cp_list)).getCount());
		assertEquals("会计软件的运行环境　(0/2)", text(row(main, R.id.cp_list, 1), R.id.acc_list_item_title));
		// A chapter with no questions still gets a row, titled (0/0).
		assertEquals("会计软件的应用　(0/0)", text(row(main, R.id.cp_list, 2), R.id.acc_list_item_title));
	}

	@Test
	public void theChapterListsComeBackWhenTheSystemRestoresTheScreen() throws Exception {
		openMain();
		forgetStaticContexts();
		mainController.recreate();
		MainActivity main = mainController.get();
		// The list is waited for rather than read at once, because the recreated activity may fill
		// it after recreate returns.
		waitFor(() -> main.findViewById(R.id.accountant_list) != null);
		assertEquals("总论　(0/3)", text(row(main, R.id.accountant_list, 0), R.id.acc_list_item_title));
	}

	@Test
	public void anEmptyOrIncompleteReplyReadsAsAFailedRequest() {
		// An empty body and a reply whose msg is empty both come back as ret -1, a failed request,
		// rather than throwing or reading as success.
		assertEquals("-1", HttpDataAnalysis.ChapterAnalysis("").getRet());
		assertEquals("-1", HttpDataAnalysis.AnalysisMsg("{\"msg\":\"\"}").getRet());
	}

	@Test
	public void aRowExpandsAndCollapses() throws Exception {
		View row = row(openMain(), R.id.accountant_list, 0);
		View panel = row.findViewById(R.id.acc_list_item_stateLinear);
		// The detail panel starts hidden. A click on the row header shows it and drops the
		// (done/total) suffix from the title, and a second click restores both.
		assertEquals(View.GONE, panel.getVisibility());
		row.findViewById(R.id.acc_item_rel).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("总论", text(row, R.id.acc_list_item_title));
		row.findViewById(R.id.acc_item_rel).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("总论　(0/3)", text(row, R.id.acc_list_item_title));
	}

	@Test
	public void aNewerVersionOffersTheDownload() throws Exception {
		// The shared server is replaced by one started with 2, which the test expects to offer a
		// newer version than the app's. The dialog is waited for because the check completes only
		// after openMain returns.
		server.stop();
		startServer(2);
		MainActivity main = openMain();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Accepting the offer must start a VIEW intent on the APK address.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(HttpCheckVersionCode.ApkURL, download.getDataString());
	}

	@Test
	public void theSameVersionOffersNothing() throws Exception {
		// With the default server, the test expects the same version as the app, so no dialog may
		// appear.
		openMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void feedbackReachesTheServerAndClosesTheScreen() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.main_feedback).performClick();
		// The feedback screen gets whatever extras main put in the intent, so the uid and username
		// the server later sees come from main's signed-in account.
		PersonageActivity activity = Robolectric.buildActivity(PersonageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.opinion_email)).setText("alice@example.com");
		((EditText) activity.findViewById(R.id.opinion_body)).setText("题目很有用");
		activity.findViewById(R.id.opinion_commit).performClick();
		waitFor(activity::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> feedback = server.getFeedback().get(0);
		assertEquals("10001", feedback.get("uid"));
		assertEquals("alice", feedback.get("username"));
		assertEquals("alice@example.com", feedback.get("email"));
		// The body travels under the key feeback, the same key the server's feedback handler
		// reads.
		assertEquals("题目很有用", feedback.get("feeback"));
	}

	@Test
	public void badFeedbackShowsItsPopupAndPostsNothing() throws Exception {
		// The screen is built directly with the extras main would pass, so only its own validation
		// is exercised.
		Intent intent = new Intent().putExtra("uid", "10001").putExtra("username", "alice");
		PersonageActivity activity = Robolectric.buildActivity(PersonageActivity.class, intent)
				.setup().get();
		// Each case is an email, a body and the popup message: a malformed address, then a body of
		// a single space, which must count as empty.
		String[][] cases = { { "alice@", "题目很有用", "错误的邮件地址格式." },
				{ "alice@example.com", " ", "不能发送空消息" } };
		for (String[] c : cases) {
			((EditText) activity.findViewById(R.id.opinion_email)).setText(c[0]);
			((EditText) activity.findViewById(R.id.opinion_body)).setText(c[1]);
			activity.findViewById(R.id.opinion_commit).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertEquals(c[2], ((TextView) popup.getContentView().findViewById(R.id.login_show_message))
					.getText().toString());
			// Once idle, each rejected submit has also shown the failure toast and left the commit
			// button enabled for another try.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.findViewById(R.id.opinion_commit).isEnabled());
		}
		assertFalse(activity.isFinishing());
		// Neither bad case may reach the server or close the screen.
		assertTrue(server.getFeedback().isEmpty());
	}

	@Test
	public void moreAppsListsItsThreeApps() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.main_more_app).performClick();
		MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.more_app_list);
		assertEquals(3, list.getAdapter().getCount());
		// The row view is built through the adapter directly, so it need not be laid out on
		// screen.
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("找培训", text(item, R.id.more_app_item_name));
		assertTrue(text(item, R.id.more_app_item_synopsis).startsWith("用户可以随时随地查找"));
	}
}
