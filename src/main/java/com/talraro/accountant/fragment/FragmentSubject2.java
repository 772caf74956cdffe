/*
 * Shows one answered question for review: chapter title, type name, position as "n / total",
 * question text, the user's answer, the correct answer, a right or wrong icon and the explanation.
 * newInstance puts the question and its positions into the arguments. onCreateView reads them,
 * then InitView binds the views and setSubject fills them. The database adapter and application
 * context sit in static fields, so each newInstance call replaces them for all instances. Page
 * events go to analytics under the name "MainScreen".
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talraro.accountant.R;
import com.talraro.accountant.db.MyDatabaseAdapter;
import com.talraro.accountant.entity.DoChapters;
import com.talraro.accountant.util.ChaptersUtil;
import com.umeng.analytics.MobclickAgent;

public class FragmentSubject2 extends Fragment {

	/**
	 * The question shown; read from the arguments and needed non-null by both InitView and
	 * setSubject.
	 */
	private DoChapters doChapters;

	/**
	 * Zero-based index of this question; setSubject displays it plus one.
	 */
	private int curr_pos;
	private int total_length;
	private String uid;
	/**
	 * Screen size in pixels, read from the default display each time the view is created.
	 */
	public int SCREEN_WIDTH;
	public int SCREEN_HEIGHT;
	WindowManager wManager;
	int subject_Type;
	int ClassId;
	int TOP_ID;

	static Context _mContext;
	static Activity act;
	int position;
	/**
	 * Parsed from the topic template in setSubject; the value 3 selects the true/false display.
	 */
	int ChapterType;

	/**
	 * The application context and database adapter are kept in static fields shared by all
	 * instances; the question data and positions travel in the arguments.
	 */
	public static Fragment newInstance(Context context, DoChapters mList, int top_ID,
			int currpos, int totallength, String U_id, MyDatabaseAdapter DatabaseAdapter) {
		// The application context is stored rather than the passed one, so the static field does
		// not hold an activity.
		_mContext = context.getApplicationContext();
		// Static, so the adapter from the most recent newInstance call serves every instance.
		myDatabaseAdapter = DatabaseAdapter;
		FragmentSubject2 fragment = new FragmentSubject2();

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
		final View v = inflater.inflate(R.layout.ddid_subject, null);
		wManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		SCREEN_HEIGHT = wManager.getDefaultDisplay().getHeight();
		SCREEN_WIDTH = wManager.getDefaultDisplay().getWidth();
		doChapters = getArguments().getParcelable("data1");
		total_length = getArguments().getInt("total_length");
		curr_pos = getArguments().getInt("curr_pos");
		uid = getArguments().getString("uid");
		TOP_ID = getArguments().getInt("TOP_ID");
		// The arguments must be read first, and InitView must come before setSubject, since
		// setSubject writes to the views InitView finds.
		InitView(v);
		setSubject();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	TextView did_subject_title;

	TextView did_subject_tyle;

	TextView did_subject_pos;

	TextView did_subject_qustion;

	RelativeLayout did_subject_main_Rel;

	RelativeLayout did_subject_result_rel;// result_area

	ImageView did_subject_result_state;

	TextView did_subject_my_result;

	TextView did_subject_true_result;

	TextView did_subject_explain;

	static MyDatabaseAdapter myDatabaseAdapter;

	/**
	 * Binds every view setSubject uses and sets the chapter title, whose class id must parse as an
	 * integer.
	 */
	protected void InitView(View v) {

		did_subject_main_Rel = (RelativeLayout) v
				.findViewById(R.id.did_subject_main_Rel);
		did_subject_title = (TextView) v.findViewById(R.id.did_subject_title);
		did_subject_tyle = (TextView) v.findViewById(R.id.did_subject_tyle);
		did_subject_pos = (TextView) v.findViewById(R.id.did_subject_pos);
		did_subject_qustion = (TextView) v
				.findViewById(R.id.did_subject_qustion);

		did_subject_result_rel = (RelativeLayout) v
				.findViewById(R.id.did_subject_result_rel);
		did_subject_result_state = (ImageView) v
				.findViewById(R.id.did_subject_result_state);
		did_subject_my_result = (TextView) v
				.findViewById(R.id.did_subject_my_result);
		did_subject_true_result = (TextView) v
				.findViewById(R.id.did_subject_true_result);
		did_subject_explain = (TextView) v
				.findViewById(R.id.did_subject_explain);

		// The result area is shown unconditionally: each question here displays both answers.
		did_subject_result_rel.setVisibility(View.VISIBLE);
		did_subject_title.setText(ChaptersUtil.SwitchChapters(Integer
				.parseInt(doChapters.getClassId())));

	};

	protected void setSubject() {
		ChapterType = Integer.parseInt(doChapters.getTopicTemplate());
		String ChapterType_str = doChapters.getTypeName();
		did_subject_tyle.setText(ChapterType_str);
		// With curr_pos 4 and total_length 20, this shows a blue "5" followed by " / 20".
		did_subject_pos.setText(Html.fromHtml("<font color=\"#4169e1\">"
				+ (curr_pos + 1) + "</font> / " + total_length));

		did_subject_qustion.setText(TextUtils.concat(Html.fromHtml(doChapters.getQuestion()), "\n\n"));

		// type 3: true/false question, answers stored as 0 or 1
		if (ChapterType == 3) {
			// The not-answered marker is checked first, after trimming, so parseInt only sees
			// numeric answers; 0 shows false and any other integer shows true.
			if (doChapters.getMyAnswer().trim().equals("未做答")) {
				did_subject_my_result.setText("未做答");
			} else if (Integer.parseInt(doChapters.getMyAnswer()) == 0) {
				did_subject_my_result.setText("错");
			} else {
				did_subject_my_result.setText("对");
			}
			// The correct answer has no not-answered case, so it must parse as an integer.
			if (Integer.parseInt(doChapters.getAnswer()) == 0) {
				did_subject_true_result.setText("错");
			} else {
				did_subject_true_result.setText("对");
			}
			
		} else {
			// Other question types show both answer strings as stored.
			did_subject_my_result.setText(doChapters.getMyAnswer());
			did_subject_true_result.setText(doChapters.getAnswer());

		}

		// A flag of 1 gets the true icon and green text; any other value gets the error icon and
		// red text. The explanation is set the same way in both branches.
		if (doChapters.getDoFlag() == 1) {
			did_subject_result_state.setBackgroundResource(R.drawable.as_result_true);
			did_subject_my_result.setTextColor(getResources().getColor(R.color.text_panduan_green));
			did_subject_explain.setText(Html.fromHtml("<font color=\"#CD3333\">解析：</font>" + doChapters.getExplain()));

		} else {
			did_subject_result_state.setBackgroundResource(R.drawable.as_result_error);
			did_subject_my_result.setTextColor(getResources().getColor(R.color.text_panduan_red));
			did_subject_explain.setText(Html.fromHtml("<font color=\"#CD3333\">解析：</font>" + doChapters.getExplain()));
		}
	}

}
