/*
 * Shows the three subject tabs in a pager, each a list of chapters with their question counts. On
 * creation it opens the local database and starts a background thread. That thread downloads every
 * chapter's topics into the baseAcc table and then checks the server version. Both steps report
 * back through mHandler, which rebuilds the pages or offers the download. Every resume and every
 * REFRESH message recount each chapter's total, done and wrong questions from the tables.
 */
package com.talraro.accountant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talraro.accountant.adapter.MainFragmentAdapter;
import com.talraro.accountant.db.MyDatabaseAdapter;
import com.talraro.accountant.entity.ChaptersEntity;
import com.talraro.accountant.entity.ChaptersTotalEntity;
import com.talraro.accountant.entity.Topiclist;
import com.talraro.accountant.entity.UserInfo;
import com.talraro.accountant.http.HttpCheckVersionCode;
import com.talraro.accountant.http.HttpDataAnalysis;
import com.talraro.accountant.http.HttpPostData;
import com.talraro.accountant.util.ChaptersUtil;
import com.talraro.accountant.util.HttpConnectionUtil;
import com.talraro.accountant.util.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页：会计基础1032、财经法规1043、会计电算化1049三个科目的章节列表
 */
public class MainActivity extends SherlockFragmentActivity implements View.OnClickListener {
	/**
	 * These are the message codes mHandler dispatches on; the background thread sends them so that
	 * view work runs on the main thread.
	 */
	private static final int REFRESH = 1;// 题库已更新
	private static final int UPDATE = 2;// 有新版本

	private String uid;
	private String username;
	/**
	 * One-element list holding the logged-in user, handed to MainFragmentAdapter on each rebuild.
	 */
	private ArrayList<UserInfo> User_list = new ArrayList<UserInfo>();
	private MyDatabaseAdapter myDatabaseAdapter;
	private ViewPager main_pager;
	private Button[] tabs;
	private Button main_feedback, main_more_app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		User_list.add(new UserInfo(uid, username));

		// The adapter is opened before the thread starts and before onResume calls refresh,
		// because both query it.
		myDatabaseAdapter = new MyDatabaseAdapter(this);
		myDatabaseAdapter.open();

		main_pager = (ViewPager) findViewById(R.id.main_pager);
		tabs = new Button[] { (Button) findViewById(R.id.main_tab_accountant),
				(Button) findViewById(R.id.main_tab_finance), (Button) findViewById(R.id.main_tab_cp) };
		main_feedback = (Button) findViewById(R.id.main_feedback);
		main_more_app = (Button) findViewById(R.id.main_more_app);
		for (Button tab : tabs) {
			tab.setOnClickListener(this);
		}
		main_feedback.setOnClickListener(this);
		main_more_app.setOnClickListener(this);

		// fetchTopics catches its own exceptions and returns, so the version check always runs,
		// but only after every chapter request has finished or failed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchTopics();
				checkVersion();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 从做题页返回时重新统计
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Tab i shows page i; passing false switches without the scroll animation.
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				main_pager.setCurrentItem(i, false);
			}
		}
		// Both buttons pass uid and username on: feedback opens PersonageActivity and the other
		// button opens MoreAppActivity.
		if (v == main_feedback || v == main_more_app) {
			Intent intent = new Intent();
			intent.putExtra("uid", uid);
			intent.putExtra("username", username);
			IntentUtil.start_activity_Left(this, v == main_feedback ? PersonageActivity.class
					: MoreAppActivity.class, intent);
		}
	}

	/** 从服务器获取每个章节的题目，存入baseAcc **/
	private void fetchTopics() {
		try {
			// One request per chapter, made one after another: 10 + 5 + 4 = 19 requests in all.
			for (int[] ids : new int[][] { ChaptersUtil.nums, ChaptersUtil.nums_finance,
					ChaptersUtil.nums_CP }) {
				for (int classId : ids) {
					Map<String, String> param = new HashMap<String, String>();
					param.put("uid", uid);
					param.put("classId", String.valueOf(classId));
					Topiclist topiclist = HttpDataAnalysis.ChapterAnalysis(HttpPostData.PostListChapters(
							mHandler, param, "https://kj.service.example/index.php?c=topic&a=topicList"));
					// A nonzero ret skips only that chapter; since Topiclist defaults ret to "-1",
					// a reply without ret is skipped too. A ret that is not a number throws, which
					// ends the whole loop in the catch below.
					if (Integer.parseInt(topiclist.getRet()) != 0) {
						continue;
					}
					for (ChaptersEntity topic : topiclist.getList()) {
						// Topics of all three subjects go into the one baseAcc table, told apart
						// by class id.
						myDatabaseAdapter.insertUser("baseAcc", Integer.parseInt(topic.getClassId()),
								Integer.parseInt(topic.getTopicId()), topic.getTopicTypeId(),
								topic.getTypeName(), topic.getTopicTemplate(), topic.getQuestion(),
								topic.getAnswer(), topic.getExplain(),
								Integer.parseInt(topic.getOptionsNum()), 0);
					}
				}
			}
			// Sent only when the loop ends without an exception; otherwise the counts stay as the
			// last resume left them.
			mHandler.sendEmptyMessage(REFRESH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 检查新版本 **/
	private void checkVersion() {
		try {
			// The reply is trimmed so that trailing whitespace or newlines don't affect isUpdate's
			// comparison.
			String netVersion = HttpConnectionUtil.postRequest(HttpCheckVersionCode.UpdateURL,
					new HashMap<String, String>(), this).trim();
			if (HttpCheckVersionCode.isUpdate(this, netVersion)) {
				mHandler.sendEmptyMessage(UPDATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 统计每个章节的题目数、已做数和错题数，重建三个科目页 **/
	private void refresh() {
		// The list order must match the tab order: accountant, finance, then computerization.
		List<List<ChaptersTotalEntity>> lists = new ArrayList<List<ChaptersTotalEntity>>();
		lists.add(getTotals(ChaptersUtil.nums, "baseAcc"));
		lists.add(getTotals(ChaptersUtil.nums_finance, "financ"));
		lists.add(getTotals(ChaptersUtil.nums_CP, "computerization"));
		// Setting a new adapter moves the pager back to the first page, so the current page is
		// saved here and restored after.
		int current = main_pager.getCurrentItem();
		// A fresh adapter rebuilds every page from the new counts; lists.size() is 3.
		main_pager.setAdapter(new MainFragmentAdapter(this, getSupportFragmentManager(), this,
				lists, User_list, lists.size()));
		main_pager.setCurrentItem(current, false);
	}

	/** subject为已做表、错题表的前缀 **/
	private ArrayList<ChaptersTotalEntity> getTotals(int[] ids, String subject) {
		ArrayList<ChaptersTotalEntity> list = new ArrayList<ChaptersTotalEntity>();
		for (int classId : ids) {
			ChaptersTotalEntity entity = new ChaptersTotalEntity();
			entity.setClassId(String.valueOf(classId));
			// The total always comes from the shared baseAcc table, while done and wrong counts
			// come from the subject's own tables, e.g. "financdid" and "financError" for the
			// finance tab.
			entity.setTotal_subject(size(myDatabaseAdapter.fetchChaptersWithClassId("baseAcc",
					classId, "")));
			entity.setDid_subject(size(myDatabaseAdapter.fetchChaptersWithUidAndClassId(subject
					+ "did", uid, classId)));
			entity.setError_subject(size(myDatabaseAdapter.fetchChaptersWithUidAndClassId(subject
					+ "Error", uid, classId)));
			list.add(entity);
		}
		return list;
	}

	/**
	 * Takes the row count and closes the cursor, so none of the three queries per chapter leaves a
	 * cursor open.
	 */
	private static int size(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so messages from
	 * the background thread are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH) {
				refresh();
			}
			if (msg.what == UPDATE) {
				// Download opens ApkURL with ACTION_VIEW; the other button just closes the dialog.
				new AlertDialog.Builder(MainActivity.this).setTitle("版本更新")
						.setMessage("发现新版本，是否下载？")
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(HttpCheckVersionCode.ApkURL)));
							}
						}).setNegativeButton("以后再说", null).show();
			}
		}
	};
}
