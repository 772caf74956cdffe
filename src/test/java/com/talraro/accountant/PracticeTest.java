/*
 * Walks through answering questions under Robolectric. A chapter row's buttons open the practice,
 * mistakes and review screens, a ViewPager shows one question per page, and an answer is made by
 * clicking option buttons and then the commit button. Most tests first practise 总论 with question 1
 * right and question 2 wrong. They then pause and resume the main screen so its rows reload, and
 * check the counts or the review pages. Other tests cover the review's wake lock and restore,
 * separate storage per subject, a submit with nothing chosen, and the arrows that step, hide and
 * come back on a swipe.
 */
package com.talraro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.talraro.accountant.adapter.SubjectFragmentPagerAdapter;
import com.talraro.accountant.fragment.view.DidSubjectActivity;
import com.talraro.accountant.fragment.view.SubjectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PracticeTest extends AppTest {

	/** Clicks a button of a chapter row and opens the screen that it starts. */
	private <T extends Activity> ActivityController<T> controllerFromRow(MainActivity main, int listId,
			int row, int buttonId, Class<T> type) {
		row(main, listId, row).findViewById(buttonId).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// This fails at once if the button opened a different screen, rather than later on a wrong
		// cast.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the screen through create, start and resume, so it begins loading its
		// questions.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private <T extends Activity> T openFromRow(MainActivity main, int listId, int row, int buttonId,
			Class<T> type) {
		return controllerFromRow(main, listId, row, buttonId, type).get();
	}

	/** Shows page i of a question screen and returns its view. */
	private static View page(Activity activity, int i) throws InterruptedException {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.sub_pager);
		// The adapter may be set only after the screen's data loads, so this waits until it exists
		// and holds page i.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > i);
		// Passing false skips the scroll animation so the page is current at once, and idling lets
		// its fragment build the view.
		pager.setCurrentItem(i, false);
		shadowOf(Looper.getMainLooper()).idle();
		return ((SubjectFragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	private static int pages(Activity activity) {
		return ((ViewPager) activity.findViewById(R.id.sub_pager)).getAdapter().getCount();
	}

	/** Chooses the options with these labels and submits the answer. */
	private static void answer(View page, String... labels) {
		// The buttons sit in the first child of the options container. A label that matches no
		// button is skipped, and with no labels nothing is chosen before the commit.
		ViewGroup options = (ViewGroup) ((ViewGroup) page.findViewById(R.id.do_subject_options)).getChildAt(0);
		for (String label : labels) {
			for (int i = 0; i < options.getChildCount(); i++) {
				CompoundButton option = (CompoundButton) options.getChildAt(i);
				if (option.getText().toString().equals(label)) {
					// Each label clicks every button whose whole text equals it, so "A","B"
					// selects two options in that order.
					option.performClick();
				}
			}
		}
		page.findViewById(R.id.do_subject_commit).performClick();
	}

	private static int resultImage(View page) {
		// The result image is compared by the resource it was created from, as the shadow records
		// it, because drawables themselves cannot be compared by value.
		return shadowOf(page.findViewById(R.id.did_subject_result_state).getBackground()).getCreatedFromResId();
	}

	/** Returns to the main screen and gives the first row of the chapter list with that id. */
	private View resumedMainRow(int listId) throws InterruptedException {
		// Row counts are expected to change only after this pause and resume. The list is waited
		// for because the reload can finish after resume returns.
		mainController.pause().resume();
		MainActivity main = mainController.get();
		waitFor(() -> main.findViewById(listId) != null);
		return row(main, listId, 0);
	}

	private View resumedMainRow() throws InterruptedException {
		return resumedMainRow(R.id.accountant_list);
	}

	/** Practises 总论: question 1 right (A), question 2 wrong (AB for ABC). */
	private MainActivity practise() throws InterruptedException {
		MainActivity main = openMain();
		SubjectActivity subject = openFromRow(main, R.id.accountant_list, 0, R.id.acc_list_item_do_sbject, SubjectActivity.class);
		answer(page(subject, 0), "A");
		answer(page(subject, 1), "A", "B");
		return main;
	}

	@Test
	public void practisingAChapterShowsEachResultAndMovesTheCounts() throws Exception {
		MainActivity main = openMain();
		SubjectActivity subject = openFromRow(main, R.id.accountant_list, 0, R.id.acc_list_item_do_sbject, SubjectActivity.class);
		View first = page(subject, 0);
		// Pages are counted only after page() has waited for the adapter.
		assertEquals(3, pages(subject));
		assertEquals("总论", text(first, R.id.did_subject_title));
		assertEquals("单选题", text(first, R.id.did_subject_tyle));
		// The position is 1-based over the chapter's 3 questions.
		assertEquals("1 / 3", text(first, R.id.did_subject_pos));
		// The result area stays hidden until the answer is committed.
		assertEquals(View.GONE, first.findViewById(R.id.did_subject_result_rel).getVisibility());
		answer(first, "A");
		assertEquals(View.VISIBLE, first.findViewById(R.id.did_subject_result_rel).getVisibility());
		assertEquals(R.drawable.as_result_true, resultImage(first));
		assertEquals("A", text(first, R.id.did_subject_my_result));
		assertEquals("解析：会计的基本职能是核算与监督。", text(first, R.id.did_subject_explain));

		View second = page(subject, 1);
		answer(second, "A", "B");
		assertEquals(R.drawable.as_result_error, resultImage(second));
		assertEquals("AB", text(second, R.id.did_subject_my_result));
		assertEquals("ABC", text(second, R.id.did_subject_true_result));

		View row = resumedMainRow();
		// Two of three answered gives (2/3) and 1 not done. One right out of two gives 50.00%, and
		// the wrong one counts as 1 mistake.
		assertEquals("总论　(2/3)", text(row, R.id.acc_list_item_title));
		assertEquals("正确率： 50.00%", text(row, R.id.acc_list_item_accuracy));
		assertEquals("错题\n1", text(row, R.id.acc_list_item_error));
		assertEquals("未做\n1", text(row, R.id.acc_list_item_notdid));
	}

	@Test
	public void theMistakesListShrinksAsTheyAreAnsweredRight() throws Exception {
		MainActivity main = practise();
		resumedMainRow();
		// The mistakes button opens the same screen type, holding only the wrongly answered
		// multiple-choice question.
		SubjectActivity mistakes = openFromRow(main, R.id.accountant_list, 0, R.id.acc_list_item_error, SubjectActivity.class);
		View page = page(mistakes, 0);
		assertEquals(1, pages(mistakes));
		assertEquals("多选题", text(page, R.id.did_subject_tyle));
		// Answering ABC clears the mistake: mistakes drop to 0 while done stays 2, so accuracy
		// becomes 2 of 2, 100.00%.
		answer(page, "A", "B", "C");
		assertEquals(R.drawable.as_result_true, resultImage(page));

		View row = resumedMainRow();
		assertEquals("错题\n0", text(row, R.id.acc_list_item_error));
		assertEquals("已做\n2", text(row, R.id.acc_list_item_true));
		assertEquals("正确率： 100.00%", text(row, R.id.acc_list_item_accuracy));
	}

	@Test
	public void reviewShowsMyAnswerTheRightAnswerAndTheExplanation() throws Exception {
		MainActivity main = practise();
		resumedMainRow();
		DidSubjectActivity review = openFromRow(main, R.id.accountant_list, 0, R.id.acc_list_item_true, DidSubjectActivity.class);
		// The review holds only the 2 answered questions, so its positions run over 2, not the
		// chapter's 3.
		assertEquals(2, pages(review));
		View wrong = page(review, 1);
		assertEquals("2 / 2", text(wrong, R.id.did_subject_pos));
		assertEquals(R.drawable.as_result_error, resultImage(wrong));
		assertEquals("AB", text(wrong, R.id.did_subject_my_result));
		assertEquals("ABC", text(wrong, R.id.did_subject_true_result));
		assertEquals("解析：会计基本假设包括会计主体、持续经营、会计分期和货币计量；权责发生制是会计基础。",
				text(wrong, R.id.did_subject_explain));
	}

	@Test
	public void theReviewHoldsTheWakeLockOnlyWhileShownAndSurvivesARestore() throws Exception {
		MainActivity main = practise();
		resumedMainRow();
		ActivityController<DidSubjectActivity> review = controllerFromRow(main, R.id.accountant_list, 0,
				R.id.acc_list_item_true, DidSubjectActivity.class);
		// The wake lock is held while the review is resumed, released on pause and taken again on
		// resume.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		review.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		review.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		forgetStaticContexts();
		review.recreate();
		// After the restore the pager's children are read by their position labels. A set is used
		// because the order of the child views need not follow the page order, and with two pages
		// both are kept as children.
		ViewPager pager = (ViewPager) review.get().findViewById(R.id.sub_pager);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			shown.add(text(pager.getChildAt(i), R.id.did_subject_pos));
		}
		assertEquals(new HashSet<String>(Arrays.asList("1 / 2", "2 / 2")), shown);

		// The review intent is reused with classId 1034, for which nothing has been answered, and
		// it must give 0 pages rather than fail.
		Intent unanswered = new Intent(review.get().getIntent()).putExtra("classId", "1034");
		assertEquals(0, pages(Robolectric.buildActivity(DidSubjectActivity.class, unanswered).setup().get()));
	}

	@Test
	public void aChapterWithNothingLeftReloadsAsNoPagesAndTheArrowWaitsForTheLoader() throws Exception {
		ActivityController<SubjectActivity> controller = controllerFromRow(openMain(),
				R.id.accountant_list, 0, R.id.acc_list_item_do_sbject, SubjectActivity.class);
		SubjectActivity subject = controller.get();
		// Every question is answered with A, so none is left to practise.
		for (int i = 0; i < 3; i++) {
			answer(page(subject, i), "A");
		}
		// After pause and resume the screen reloads, and with nothing left its adapter reports no
		// pages.
		controller.pause().resume();
		waitFor(() -> pages(subject) == 0);

		// This second screen is only created, never started or resumed, so its questions have not
		// arrived yet. A click on the right arrow must then leave the pager at item 0 instead of
		// failing.
		SubjectActivity loading = Robolectric.buildActivity(SubjectActivity.class, subject.getIntent())
				.create().get();
		loading.findViewById(R.id.as_right).performClick();
		assertEquals(0, ((ViewPager) loading.findViewById(R.id.sub_pager)).getCurrentItem());
	}

	@Test
	public void anAnswerWithNothingChosenIsRecordedAsUnanswered() throws Exception {
		MainActivity main = openMain();
		SubjectActivity subject = openFromRow(main, R.id.accountant_list, 0, R.id.acc_list_item_do_sbject, SubjectActivity.class);
		View judge = page(subject, 2);
		assertEquals("判断题", text(judge, R.id.did_subject_tyle));
		// Committing with nothing chosen is recorded as unanswered and scored as wrong, and the
		// judgement question's right answer is still shown.
		answer(judge);
		assertEquals("未做答", text(judge, R.id.did_subject_my_result));
		assertEquals("错", text(judge, R.id.did_subject_true_result));

		resumedMainRow();
		DidSubjectActivity review = openFromRow(main, R.id.accountant_list, 0, R.id.acc_list_item_true, DidSubjectActivity.class);
		// The judgement question is the only one answered, so it is page 0 of the review.
		View page = page(review, 0);
		assertEquals("未做答", text(page, R.id.did_subject_my_result));
		assertEquals(R.drawable.as_result_error, resultImage(page));
	}

	@Test
	public void eachSubjectKeepsItsAnswersInItsOwnTables() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.main_tab_finance).performClick();
		answer(page(openFromRow(main, R.id.finance_list, 0, R.id.acc_list_item_do_sbject,
				SubjectActivity.class), 0), "A");
		main.findViewById(R.id.main_tab_cp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answer(page(openFromRow(main, R.id.cp_list, 0, R.id.acc_list_item_do_sbject,
				SubjectActivity.class), 0), "A");

		// Each subject counts only its own answers. The computerization chapter shows 1 done and 1
		// mistake, since A is wrong there, and the finance chapter shows 1 done with no mistake.
		// 总论 in the accountancy tab is still untouched.
		View computerization = resumedMainRow(R.id.cp_list);
		assertEquals("会计电算化概述　(1/3)", text(computerization, R.id.acc_list_item_title));
		assertEquals("错题\n1", text(computerization, R.id.acc_list_item_error));
		View finance = row(main, R.id.finance_list, 0);
		assertEquals("会计法律制度　(1/3)", text(finance, R.id.acc_list_item_title));
		assertEquals("错题\n0", text(finance, R.id.acc_list_item_error));
		main.findViewById(R.id.main_tab_accountant).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("总论　(0/3)", text(row(main, R.id.accountant_list, 0), R.id.acc_list_item_title));
	}

	@Test
	public void theArrowsStepThroughTheQuestionsHideAndComeBackOnASwipe() throws Exception {
		SubjectActivity subject = openFromRow(openMain(), R.id.accountant_list, 0,
				R.id.acc_list_item_do_sbject, SubjectActivity.class);
		page(subject, 0);
		ViewPager pager = (ViewPager) subject.findViewById(R.id.sub_pager);
		View left = subject.findViewById(R.id.as_left);
		View right = subject.findViewById(R.id.as_right);
		// Clicks past the ends are ignored: from page 1 two more rights stop at 2, and three lefts
		// stop at 0.
		right.performClick();
		assertEquals(1, pager.getCurrentItem());
		right.performClick();
		right.performClick();
		assertEquals(2, pager.getCurrentItem());
		left.performClick();
		left.performClick();
		left.performClick();
		assertEquals(0, pager.getCurrentItem());

		// Left idle for four seconds, both arrows are hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());
		// This is a synthetic leftward drag, a down at x 200 followed by moves to 150, 100 and 50,
		// one millisecond apart. It must bring both arrows back.
		for (int i = 0; i < 4; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, 200 - 50 * i, 100, 0));
		}
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
	}
}
