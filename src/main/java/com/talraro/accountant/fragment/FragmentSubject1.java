/*
 * Builds one question page from the arguments newInstance stores. onCreateView reads them,
 * InitView binds the views, and setSubject fills in the text and adds one choice button per
 * option. Pressing commit joins the tags of the checked options into an answer and compares it
 * with the stored one. It then saves the result through the shared database adapter and reveals
 * the result and explanation. The adapter is a static field set in newInstance, so every instance
 * uses the one passed most recently.
 */
package com.talraro.accountant.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talraro.accountant.R;
import com.talraro.accountant.db.MyDatabaseAdapter;
import com.talraro.accountant.entity.DoChapters;
import com.talraro.accountant.util.ChaptersUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Practice page for one question: shows it with its choices, and on answer records it in the
 * subject's done and wrong tables and shows the result as FragmentSubject2 does.
 */
public class FragmentSubject1 extends Fragment implements View.OnClickListener {

	private DoChapters doChapters;

	/**
	 * Zero-based position, shown as curr_pos + 1 of total_length.
	 */
	private int curr_pos;
	private int total_length;
	private String uid;
	/**
	 * Selects the table prefix in saveAnswer: 1032 gives baseAcc, 1043 gives financ, and any other
	 * value gives computerization.
	 */
	int TOP_ID;
	/**
	 * Parsed from the topic template: 2 gives checkboxes, 3 gives a true/false pair, and any other
	 * value gives single-choice radio buttons.
	 */
	int ChapterType;

	/**
	 * Static because a database adapter can't go into the arguments bundle; newInstance sets it
	 * for all instances.
	 */
	static MyDatabaseAdapter myDatabaseAdapter;

	TextView did_subject_title;
	TextView did_subject_tyle;
	TextView did_subject_pos;
	TextView did_subject_qustion;
	RelativeLayout did_subject_result_rel;
	ImageView did_subject_result_state;
	TextView did_subject_my_result;
	TextView did_subject_true_result;
	TextView did_subject_explain;
	LinearLayout do_subject_options;
	Button do_subject_commit;
	/** 选项，tag为选中时的答案（字母，判断题1或0） **/
	private List<CompoundButton> options = new ArrayList<CompoundButton>();

	/**
	 * Everything except the database adapter goes into the arguments, so a fragment the system
	 * recreates gets the same question.
	 */
	public static Fragment newInstance(Context context, Activity activity, DoChapters mList,
			int top_ID, int currpos, int totallength, String U_id,
			MyDatabaseAdapter DatabaseAdapter) {
		myDatabaseAdapter = DatabaseAdapter;
		FragmentSubject1 fragment = new FragmentSubject1();

		Bundle bundle = new Bundle();
		bundle.putParcelable("data1", mList);
		bundle.putInt("total_length", totallength);
		bundle.putInt("curr_pos", currpos);
		bundle.putString("uid", U_id);
		bundle.putInt("TOP_ID", top_ID);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.do_subject, null);
		// The arguments are read each time a view is created, so a recreated view shows the same
		// question.
		doChapters = getArguments().getParcelable("data1");
		total_length = getArguments().getInt("total_length");
		curr_pos = getArguments().getInt("curr_pos");
		uid = getArguments().getString("uid");
		TOP_ID = getArguments().getInt("TOP_ID");
		InitView(v);
		setSubject();
		return v;
	}

	protected void InitView(View v) {
		did_subject_title = (TextView) v.findViewById(R.id.did_subject_title);
		did_subject_tyle = (TextView) v.findViewById(R.id.did_subject_tyle);
		did_subject_pos = (TextView) v.findViewById(R.id.did_subject_pos);
		did_subject_qustion = (TextView) v.findViewById(R.id.did_subject_qustion);
		did_subject_result_rel = (RelativeLayout) v.findViewById(R.id.did_subject_result_rel);
		did_subject_result_state = (ImageView) v.findViewById(R.id.did_subject_result_state);
		did_subject_my_result = (TextView) v.findViewById(R.id.did_subject_my_result);
		did_subject_true_result = (TextView) v.findViewById(R.id.did_subject_true_result);
		did_subject_explain = (TextView) v.findViewById(R.id.did_subject_explain);
		do_subject_options = (LinearLayout) v.findViewById(R.id.do_subject_options);
		do_subject_commit = (Button) v.findViewById(R.id.do_subject_commit);
		do_subject_commit.setOnClickListener(this);
	}

	protected void setSubject() {
		// Integer.parseInt throws if the template or the class id is not a number.
		ChapterType = Integer.parseInt(doChapters.getTopicTemplate());
		did_subject_title.setText(ChaptersUtil.SwitchChapters(Integer.parseInt(doChapters.getClassId())));
		did_subject_tyle.setText(doChapters.getTypeName());
		// For example, curr_pos 0 and total_length 20 show "1 / 20", with the 1 coloured.
		did_subject_pos.setText(Html.fromHtml("<font color=\"#4169e1\">"
				+ (curr_pos + 1) + "</font> / " + total_length));
		// The two trailing newlines separate the question from the options below it.
		did_subject_qustion.setText(TextUtils.concat(Html.fromHtml(doChapters.getQuestion()), "\n\n"));

		// 单选、判断题为单选按钮，多选题为复选框
		ViewGroup group;
		// Checkboxes go in a plain vertical LinearLayout so several can be checked; a RadioGroup
		// lets only one radio button be checked.
		if (ChapterType == 2) {
			group = new LinearLayout(getActivity());
			((LinearLayout) group).setOrientation(LinearLayout.VERTICAL);
		} else {
			group = new RadioGroup(getActivity());
		}
		String[] labels;
		String[] values;
		// True/false shows 对 and 错 with tags 1 and 0. Otherwise there are optionsNum letters from
		// A: for example, 4 gives A, B, C, D, each tagged with its own letter.
		if (ChapterType == 3) {
			labels = new String[] { "对", "错" };
			values = new String[] { "1", "0" };
		} else {
			labels = new String[Integer.parseInt(doChapters.getOptionsNum())];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = String.valueOf((char) ('A' + i));
			}
			values = labels;
		}
		// The options list keeps the display order, and onClick relies on that order when it
		// builds the answer.
		for (int i = 0; i < labels.length; i++) {
			CompoundButton option = ChapterType == 2 ? new CheckBox(getActivity())
					: new RadioButton(getActivity());
			option.setText(labels[i]);
			option.setTag(values[i]);
			group.addView(option);
			options.add(option);
		}
		do_subject_options.addView(group);
	}

	/** 提交答案 **/
	@Override
	public void onClick(View v) {
		// Checked tags are joined in display order, so checking B and then A still gives "AB". A
		// multiple-choice answer matches only if the stored answer lists its letters in that same
		// order.
		String myAnswer = "";
		for (CompoundButton option : options) {
			if (option.isChecked()) {
				myAnswer += option.getTag();
			}
			// Every option and the commit button are disabled, so a page can be answered only once
			// per view.
			option.setEnabled(false);
		}
		// Submitting with nothing checked records 未做答, which is then compared and saved like any
		// other answer.
		if (myAnswer.equals("")) {
			myAnswer = "未做答";
		}
		do_subject_commit.setEnabled(false);
		// The answer counts as correct only if it equals the stored answer string exactly.
		int doFlag = myAnswer.equals(doChapters.getAnswer()) ? 1 : 0;
		saveAnswer(doFlag, myAnswer);

		// 与FragmentSubject2相同的方式显示结果
		did_subject_result_rel.setVisibility(View.VISIBLE);
		// For true/false, both answers are mapped back from 1 and 0 to 对 and 错; 未做答 is shown
		// unchanged.
		if (ChapterType == 3) {
			did_subject_my_result.setText(myAnswer.equals("未做答") ? myAnswer
					: myAnswer.equals("0") ? "错" : "对");
			did_subject_true_result.setText(doChapters.getAnswer().equals("0") ? "错" : "对");
		} else {
			did_subject_my_result.setText(myAnswer);
			did_subject_true_result.setText(doChapters.getAnswer());
		}
		did_subject_result_state.setBackgroundResource(doFlag == 1 ? R.drawable.as_result_true
				: R.drawable.as_result_error);
		did_subject_my_result.setTextColor(getResources().getColor(
				doFlag == 1 ? R.color.text_panduan_green : R.color.text_panduan_red));
		did_subject_explain.setText(Html.fromHtml("<font color=\"#CD3333\">解析：</font>"
				+ doChapters.getExplain()));
	}

	/** 记入已做表；答错记入错题表，答对从错题表删除 **/
	private void saveAnswer(int doFlag, String myAnswer) {
		String subject = TOP_ID == 1032 ? "baseAcc" : TOP_ID == 1043 ? "financ" : "computerization";
		int topicId = Integer.parseInt(doChapters.getTopicId());
		int classId = Integer.parseInt(doChapters.getClassId());
		int optionsNum = Integer.parseInt(doChapters.getOptionsNum());
		// If a done row already exists for this user and topic, its flag and answer are updated.
		// Otherwise the full topic is copied into a new row, so answering again does not add a
		// second row.
		if (myDatabaseAdapter.fetchSubject(subject + "did", uid, topicId)) {
			myDatabaseAdapter.UpDateSingleDidSubject(subject + "did", uid, topicId, doFlag, myAnswer);
		} else {
			myDatabaseAdapter.insertDidSubject(subject + "did", uid, classId, topicId,
					doChapters.getTopicTypeId(), doChapters.getTypeName(),
					doChapters.getTopicTemplate(), doChapters.getQuestion(),
					doChapters.getAnswer(), doChapters.getExplain(), optionsNum, doFlag, myAnswer);
		}
		// A wrong answer is added to the Error table; a right answer deletes the topic from it, so
		// a question leaves the wrong list once it is answered correctly.
		if (doFlag == 0) {
			myDatabaseAdapter.insertErrorSubject(subject + "Error", uid, classId, topicId,
					doChapters.getTopicTypeId(), doChapters.getTypeName(),
					doChapters.getTopicTemplate(), doChapters.getQuestion(),
					doChapters.getAnswer(), doChapters.getExplain(), optionsNum, doFlag);
		} else {
			myDatabaseAdapter.DeleteSubject(subject + "Error", uid, topicId);
		}
	}
}
