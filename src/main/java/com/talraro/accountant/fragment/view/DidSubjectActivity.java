/*
 * Shows a user's already-answered questions for one subject and class as swipeable pages. onCreate
 * reads the subject id, user and class from the launching intent, opens the local database and
 * loads the answered rows into did_mList once. onResume then builds one FragmentSubject2 page per
 * row and keeps the pager on the page it was showing. Touching the pager shows the left and right
 * arrow buttons, and a GONE message posted to myHandler hides them four seconds later. A partial
 * wake lock is taken on create and resume and released on pause and destroy.
 */
package com.talraro.accountant.fragment.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talraro.accountant.R;
import com.talraro.accountant.adapter.SubjectFragmentPagerAdapter;
import com.talraro.accountant.db.MyDatabaseAdapter;
import com.talraro.accountant.entity.DoChapters;
import com.talraro.accountant.fragment.FragmentSubject2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own back button and arrow buttons for clicks, and to the pager for touches that
 * bring the arrows back.
 */
public class DidSubjectActivity extends FragmentActivity implements
		View.OnClickListener, View.OnTouchListener {
	ViewPager sub_pager;// 翻页ViewPager
	ImageView top_title_back;
	TextView top_title_title;
	TextView top_title_username;
	/**
	 * Display size in pixels, read from the default display in onCreate.
	 */
	public int SCREEN_HEIGHT, SCREEN_WIDTH;
	/**
	 * TOP_ID picks the answered-questions table in GetDidTableName; ClassId filters the rows read
	 * from it.
	 */
	int TOP_ID, ClassId;
	static final private int InitData = 4;// 初始化数据列表
	/**
	 * Message code that myHandler answers by hiding both arrow buttons.
	 */
	static final private int GONE = 5;
	private List<DoChapters> did_mList;// 已做章节列表
	MyDatabaseAdapter myDatabaseAdapter;
	int ChapterType, position, subject_Type;// 试题类型
	int curr_pos;
	int fragmentsCount = 0;
	WindowManager wManager;
	/** 试题内容TextView **/
	TextView did_subject_title, did_subject_tyle, did_subject_qustion,
			did_subject_pos, did_subject_true_result,// 正确答案
			did_subject_my_result,// 我的答案
			did_subject_explain;// 解释
	private ArrayList<Fragment> fragmentsList;
	/** 试题结果的背景图 **/
	ImageView did_subject_result_state;

	private String uid;// 用户id
	private String username;// 用户名

	RelativeLayout did_subject_main_Rel, did_subject_result_rel;
	Context subContext;
	/** 左向、右向图片按钮 **/
	FrameLayout as_left, as_right;
	/***************** 唤醒锁 ******************************************/
	private static final String TAG = "DidSubjectActivity";
	/**
	 * Null whenever no lock is held: acquireWakeLock only creates one when this is null, and
	 * releaseWakeLock sets it back to null so the next resume makes a new lock.
	 */
	private PowerManager.WakeLock wakeLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject);
		subContext = this;
		acquireWakeLock();

		wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		SCREEN_HEIGHT = wManager.getDefaultDisplay().getHeight();
		SCREEN_WIDTH = wManager.getDefaultDisplay().getWidth();
		// The default of -1 matches no subject, so GetDidTableName returns null for it.
		TOP_ID = getIntent().getIntExtra("top_id", -1);
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		// The class id arrives as a string; a missing or non-numeric extra makes parseInt throw
		// here and creation fails.
		ClassId = Integer.parseInt(getIntent().getStringExtra("classId"));
		subject_Type = getIntent().getIntExtra("doFlag", 0);
		position = getIntent().getIntExtra("position", 0);

		sub_pager = (ViewPager) findViewById(R.id.sub_pager);
		top_title_back = (ImageView) findViewById(R.id.top_title_back);
		top_title_title = (TextView) findViewById(R.id.top_title_title);
		top_title_username = (TextView) findViewById(R.id.top_title_username);
		as_left = (FrameLayout) findViewById(R.id.as_left);
		as_right = (FrameLayout) findViewById(R.id.as_right);

		top_title_back.setOnClickListener(this);
		as_left.setOnClickListener(this);
		as_right.setOnClickListener(this);
		sub_pager.setOnTouchListener(this);

		myDatabaseAdapter = new MyDatabaseAdapter(getApplicationContext());
		// Opened here and closed in onDestroy; every page fragment is handed this same adapter, so
		// it has to stay open while the pages exist.
		myDatabaseAdapter.open();

		// Loaded once per creation; onResume rebuilds the pages from this list without querying
		// again.
		did_mList = GetDidChapters();// 初始化已做列表
	}

	protected void onResume() {
		super.onResume();
		acquireWakeLock();
		MobclickAgent.onPageStart("DidSubjectActivity"); // 统计页面
		MobclickAgent.onResume(this);// 统计时长

		top_title_title.setText("章节练习"); // 标题
		top_title_username.setText(username); // 用户名

		// 初始化页面数据
		int current = sub_pager.getCurrentItem();
		fragmentsList = new ArrayList<Fragment>();
		int count = did_mList.size();
		for (int i = 0; i < count; i++) {
			// Each page gets its index and the total, e.g. the third of five rows gets i = 2 and
			// count = 5.
			Fragment newFragment = FragmentSubject2.newInstance(this, did_mList.get(i), TOP_ID, i, count,
					uid, myDatabaseAdapter);
			fragmentsList.add(newFragment);
		}
		sub_pager.setAdapter(new SubjectFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		sub_pager.setCurrentItem(current);
		sub_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Hides the arrows four seconds after the page becomes visible.
		myHandler.sendEmptyMessageDelayed(GONE, 4000);
	}

	public void onPause() {
		super.onPause();
		releaseWakeLock();
		MobclickAgent.onPageEnd("DidSubjectActivity"); // 友盟统计页面
		MobclickAgent.onPause(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		myDatabaseAdapter.close();
		if (fragmentsList != null) {
			fragmentsList.removeAll(fragmentsList);
			fragmentsList = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == top_title_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		if (v == as_left) {
			// Clamps at the first page: from page 1, 1 - 1 = 0 is not above 0, so page 0 is shown,
			// and page 0 stays at 0.
			if (sub_pager.getCurrentItem() - 1 <= 0) {
				sub_pager.setCurrentItem(0);
			} else {
				sub_pager.setCurrentItem(sub_pager.getCurrentItem() - 1);
			}
		}
		if (v == as_right) {
			// Clamps at the last page: with 5 rows on page 4, 4 + 1 = 5 is not below 5, so the
			// pager stays on page 4.
			if (sub_pager.getCurrentItem() + 1 >= did_mList.size()) {
				sub_pager.setCurrentItem(did_mList.size() - 1);
			} else {
				sub_pager.setCurrentItem(sub_pager.getCurrentItem() + 1);
			}
			// Starts another four-second hide timer; GONE messages already queued are not removed
			// and still fire on their own schedule.
			myHandler.sendEmptyMessageDelayed(GONE, 4000);
		}
	}

	/** 根据科目获取已做题目的表名 **/
	private String GetDidTableName() {
		// Maps each known subject id to its table of answered questions; any other id yields null.
		if (TOP_ID == 1032) {
			return "baseAccdid";
		} else if (TOP_ID == 1043) {
			return "financdid";
		} else if (TOP_ID == 1049) {
			return "computerizationdid";
		}
		return null;
	}

	/** 从本地数据库获取已做章节列表 **/
	private List<DoChapters> GetDidChapters() {
		List<DoChapters> mList = new ArrayList<DoChapters>();
		// Rows are selected by table, user id and class id.
		Cursor mCursor = myDatabaseAdapter.fetchDidChapters(GetDidTableName(),
				uid, ClassId);
		if (mCursor != null && mCursor.getCount() > 0) {
			// Column positions are looked up once before the loop; the local ClassId hides the
			// field of the same name inside this block.
			int TopicId = mCursor.getColumnIndex("topicId");
			int ClassId = mCursor.getColumnIndex("classId");
			int TypeName = mCursor.getColumnIndex("typeName");
			int TopicTemplate = mCursor.getColumnIndex("topicTemplate");
			int Question = mCursor.getColumnIndex("question");
			int Answer = mCursor.getColumnIndex("answer");
			int Explain = mCursor.getColumnIndex("explain");
			int DoFlag = mCursor.getColumnIndex("doFlag");
			int MyAnswer = mCursor.getColumnIndex("myanswer");
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				DoChapters doChapters = new DoChapters();
				doChapters.setTopicId(mCursor.getString(TopicId));
				doChapters.setClassId(mCursor.getString(ClassId));
				doChapters.setTypeName(mCursor.getString(TypeName));
				doChapters.setTopicTemplate(mCursor.getString(TopicTemplate));
				doChapters.setQuestion(mCursor.getString(Question));
				doChapters.setAnswer(mCursor.getString(Answer));
				doChapters.setExplain(mCursor.getString(Explain));
				// doFlag is read as text and parsed; setSubject treats 1 as a correct answer.
				doChapters.setDoFlag(Integer.parseInt((mCursor.getString(DoFlag))));

				doChapters.setMyAnswer(mCursor.getString(MyAnswer));
				mList.add(doChapters);
				mCursor.moveToNext();
			}
		}
		// Closed whether or not any rows were read.
		if (mCursor != null) {
			mCursor.close();
		}
		return mList;
	}

	/** 设置试题内容 **/
	protected void setSubject() {
		// Template 3 marks a true/false question whose answers are stored as 0 or 1.
		ChapterType = Integer.parseInt(did_mList.get(curr_pos).getTopicTemplate());

		String ChapterType_str = did_mList.get(curr_pos).getTypeName();

		did_subject_tyle.setText(ChapterType_str);
		did_subject_pos.setText(Html.fromHtml("<font color=\"#4169e1\">"
				+ (curr_pos + 1) + "</font> / " + did_mList.size()));

		did_subject_qustion.setText(TextUtils.concat(Html.fromHtml(did_mList.get(curr_pos).getQuestion()), "\n\n"));
		if (ChapterType == 3) {
			// The not-answered marker is tested first because it is not a number and parseInt
			// would throw on it.
			if (did_mList.get(curr_pos).getMyAnswer().trim().equals("未做答")) {
				did_subject_my_result.setText("未做答");
			} else if (Integer.parseInt(did_mList.get(curr_pos).getMyAnswer()) == 0) {
				did_subject_my_result.setText("错");
			} else {
				did_subject_my_result.setText("对");
			}

			// For example, a stored answer of "0" shows 错 and "1", or any other non-zero number,
			// shows 对.
			if (Integer.parseInt(did_mList.get(curr_pos).getAnswer()) == 0) {
				did_subject_true_result.setText("错");
			} else {
				did_subject_true_result.setText("对");
			}
			
		} else {
			did_subject_my_result.setText(did_mList.get(curr_pos).getMyAnswer());// 我的答案
			did_subject_true_result.setText(did_mList.get(curr_pos).getAnswer());// 正确答案
		}

		// doFlag 1 gives the green text and the correct-result image; every other value gives red
		// text and the error image. The explanation is set the same way in both branches.
		if (did_mList.get(curr_pos).getDoFlag() == 1) {
			did_subject_result_state.setBackgroundResource(R.drawable.as_result_true);
			did_subject_my_result.setTextColor(getResources().getColor(
					R.color.text_panduan_green));
			did_subject_explain.setText(Html
					.fromHtml("<font color=\"#CD3333\">解析：</font>"
							+ did_mList.get(curr_pos).getExplain()));
		} else {
			did_subject_result_state.setBackgroundResource(R.drawable.as_result_error);
			did_subject_my_result.setTextColor(getResources().getColor(
					R.color.text_panduan_red));
			did_subject_explain.setText(Html
					.fromHtml("<font color=\"#CD3333\">解析：</font>"
							+ did_mList.get(curr_pos).getExplain()));
		}

	}

	/** ViewPager翻页监听 **/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int pos) {
			sub_pager.setCurrentItem(pos);
			// Each page change shows no arrows itself but queues another hide four seconds later.
			myHandler.sendEmptyMessageDelayed(GONE, 4000);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Created as the activity is constructed, so its messages are handled on that thread's looper,
	 * the one that owns the views it changes.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GONE:
				as_right.setVisibility(View.GONE);
				as_left.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		as_right.setVisibility(View.VISIBLE);
		as_left.setVisibility(View.VISIBLE);
		myHandler.sendEmptyMessageDelayed(GONE, 4000);
		// Returning false leaves the touch to the pager, so swiping still works after the arrows
		// are shown.
		return false;
	}

	/****************************** 唤醒锁 **********************************/
	private void acquireWakeLock() {
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// A partial lock keeps the CPU running while the screen may turn off; the class name
			// serves as the lock's tag.
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					this.getClass().getCanonicalName());
			if (null != wakeLock) {
				Log.i(TAG, "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		// Releases only a lock that is actually held, so calling this from both onPause and
		// onDestroy does nothing the second time.
		if (null != wakeLock && wakeLock.isHeld()) {
			Log.i(TAG, "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}
}
