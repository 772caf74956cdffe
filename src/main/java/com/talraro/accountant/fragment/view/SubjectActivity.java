/*
 * Shows the practice questions of one chapter as swipeable pages. onCreate reads the intent
 * extras, wires up the views and opens the database adapter. Each onResume starts one background
 * loader, picked by subject code and mode. The loader fills one of the static per-subject lists
 * with one entry per chapter, then posts InitData to myHandler. On the main thread, InitData takes
 * the entry at the chapter index, builds one FragmentSubject1 per question and installs the pager
 * adapter. Touching the pager shows the left/right arrows, and a delayed GONE message hides them
 * again.
 */
package com.talraro.accountant.fragment.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talraro.accountant.R;
import com.talraro.accountant.adapter.SubjectFragmentPagerAdapter;
import com.talraro.accountant.db.MyDatabaseAdapter;
import com.talraro.accountant.entity.DoChapters;
import com.talraro.accountant.fragment.FragmentSubject1;
import com.talraro.accountant.util.ChaptersUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the back button and both arrow overlays, and as the touch
 * listener of the pager, which re-shows the arrows.
 */
public class SubjectActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener{

	/**
	 * Outer index follows the order of the matching ChaptersUtil chapter array, and an inner entry
	 * is null when that chapter produced no rows. The loaders write these lists on a background
	 * thread, and InitData reads them only after the loader's InitData message arrives.
	 */
	public static List<List<DoChapters>> _list_base;
	public static List<List<DoChapters>> _list_finance;
	public static List<List<DoChapters>> _list_computerization;

	private static final String TAG = "SubjectActivity";
	
	/**
	 * What myHandler.what can be: InitData builds the pages, and GONE hides both arrow overlays.
	 */
	private static final int InitData = 4;// 加载数据 
	private static final int GONE = 5;//隐藏箭头
	
	/**
	 * Subject code from the "top_id" extra. Only 1032, 1043 and 1049 start a loader and select one
	 * of the three static lists, and the code is also passed to every fragment.
	 */
	int TOP_ID;
	int ClassId;
	/**
	 * Read from the "doFlag" extra: 0 loads the topics not yet done, 2 loads the error topics, and
	 * any other value starts no loader.
	 */
	int subject_Type;
	Activity act;
	private String uid;
	private String username;
	/**
	 * Chapter index into the per-subject list that InitData reads.
	 */
	int position;
	
	int curr_pos;
	Context subContext;
	
	/**
	 * One field per loader kind, so onDestroy can cancel whichever one SwitchAsyn started.
	 */
	AsynFetchDB asynFetchDB;
	AsynFetchDB_Finance asynFetchDB_Finance;
	AsynFetchDB_CP asynFetchDB_CP;
	
	AsynFetchDB_Error asynFetchDB_error;
	AsynFetchDB_Finance_Error asynFetchDB_Finance_error;
	AsynFetchDB_CP_Error asynFetchDB_CP_error;
	
	/**
	 * Opened once in onCreate and shared by the background loaders and by every fragment InitData
	 * creates.
	 */
	MyDatabaseAdapter myDatabaseAdapter;
	
	ViewPager sub_pager;
	ImageView top_title_back;
	TextView top_title_title;
	TextView top_title_username;
	
	/**
	 * Page-arrow overlays: onTouch shows them, and GONE hides them 4 s later.
	 */
	FrameLayout as_left;
	FrameLayout as_right;

	int ChapterType;
	/**
	 * Questions of the chosen chapter, one pager page each. as_right also uses its size to stop at
	 * the last page.
	 */
	private List<DoChapters> mList = new ArrayList<DoChapters>();
	private ArrayList<Fragment> fragmentsList;
	int fragmentsCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject);

		subContext = this;
		act = this;
		// Held while the screen is shown: released in onPause, taken again in onResume. It is a
		// partial wake lock, so it keeps the CPU running but not the screen.
		acquireWakeLock();
		
		// -1 marks a missing extra. Only a toast is shown and setup goes on, so with no valid
		// TOP_ID no loader starts in SwitchAsyn.
		TOP_ID = getIntent().getIntExtra("top_id", -1);
		if(TOP_ID == -1){	Toast.makeText(this, "未知错误.", Toast.LENGTH_SHORT).show(); }
		
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		// The "classId" extra must be a decimal string, because parseInt throws on null or
		// non-numeric text and that exception escapes onCreate.
		ClassId = Integer.parseInt(getIntent().getStringExtra("classId"));
		subject_Type = getIntent().getIntExtra("doFlag",0);
		position = getIntent().getIntExtra("position", 0);
		
		Log.i(TAG,""+ClassId+" : "+subject_Type+" : "+position );
		
		sub_pager = (ViewPager) this.findViewById(R.id.sub_pager);
		top_title_back = (ImageView) this.findViewById(R.id.top_title_back);
		top_title_title = (TextView) this.findViewById(R.id.top_title_title);
		top_title_username = (TextView) this.findViewById(R.id.top_title_username);
		
		as_left = (FrameLayout) this.findViewById(R.id.as_left);
		as_right = (FrameLayout) this.findViewById(R.id.as_right);
		
		top_title_back.setOnClickListener(this);
		as_left.setOnClickListener(this);
		as_right.setOnClickListener(this);
		// Every touch on the pager goes through onTouch first, which makes the arrows visible
		// again.
		sub_pager.setOnTouchListener(this);
		top_title_username.setText(username);
		
		myDatabaseAdapter = new MyDatabaseAdapter(getApplicationContext());
		myDatabaseAdapter.open();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// After onCreate this does nothing, since wakeLock is already non-null. It only takes a
		// fresh lock after onPause has released it and set the field back to null.
		acquireWakeLock();
		MobclickAgent.onResume(this);
		// Runs on every resume, so coming back to this screen reloads the data and rebuilds the
		// pages from the first one.
		SwitchAsyn(TOP_ID);

	}
	
	@Override  
    public void onPause() {  
        super.onPause();  
        releaseWakeLock();
        MobclickAgent.onPause(this);  
    }
	
	@Override
	protected void onDestroy() {	//关闭异步任务
		super.onDestroy();
		
		// The null and isHeld checks make this do nothing once onPause has released the lock.
		releaseWakeLock();
		
		// cancel(true) interrupts doInBackground and stops onPostExecute from posting InitData.
		if(asynFetchDB != null && !asynFetchDB.isCancelled()){
			asynFetchDB.cancel(true);
		}
		if(asynFetchDB_Finance != null && !asynFetchDB_Finance.isCancelled()){
			asynFetchDB_Finance.cancel(true);
		}
		if(asynFetchDB_CP != null && !asynFetchDB_CP.isCancelled()){
			asynFetchDB_CP.cancel(true);
		}
		if(asynFetchDB_error != null && !asynFetchDB_error.isCancelled()){
			asynFetchDB_error.cancel(true);
		}
		if(asynFetchDB_Finance_error != null && !asynFetchDB_Finance_error.isCancelled()){
			asynFetchDB_Finance_error.cancel(true);
		}
		if(asynFetchDB_CP_error != null && !asynFetchDB_CP_error.isCancelled()){
			asynFetchDB_CP_error.cancel(true);
		}
		
		if(fragmentsList != null){
			fragmentsList.removeAll(fragmentsList);
			fragmentsList = null;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back closes the screen with the slide-out animation and returns true to consume the key.
		// Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);  
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if(v == top_title_back){
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);  
		}
		if(v == as_left){
			// Keeps the index from going below zero: from page 1 or page 0 the target is 0, and
			// from page 3 it is 2. Unlike as_right, this branch queues no GONE message.
			if(((sub_pager.getCurrentItem() - 1)) <= 0){
				sub_pager.setCurrentItem(0);
			}else{
				sub_pager.setCurrentItem(sub_pager.getCurrentItem()-1);
			}
			
		}
		if(v == as_right){
			// Clamps at the last page. When mList is empty (also before the loader finishes),
			// ViewPager itself bounds the index.
			if(!mList.isEmpty() && (sub_pager.getCurrentItem()+1) >= mList.size()){
				sub_pager.setCurrentItem(mList.size() - 1);
			}else{
				sub_pager.setCurrentItem(sub_pager.getCurrentItem()+1);
			}
			// Hides both arrows 4 s after this press.
			this.myHandler.sendEmptyMessageDelayed(GONE, 4000);
		}
	}
    
    
    /**
     * Exactly one pairing can match. For example, 1043 with mode 2 starts
     * AsynFetchDB_Finance_Error. With any other pair nothing runs, InitData is never posted and
     * the pager stays empty.
     */
    private void SwitchAsyn(int TOP_ID){
		
		if(TOP_ID == 1032 && subject_Type == 0){
			asynFetchDB = new AsynFetchDB();
			asynFetchDB.execute();
		}
		if(TOP_ID == 1043 && subject_Type == 0){
			asynFetchDB_Finance = new AsynFetchDB_Finance();
			asynFetchDB_Finance.execute();
		}
		if(TOP_ID == 1049 && subject_Type == 0){
			asynFetchDB_CP = new AsynFetchDB_CP();
			asynFetchDB_CP.execute();
		}
		
		if(TOP_ID == 1032 && subject_Type == 2){
			asynFetchDB_error = new AsynFetchDB_Error();
			asynFetchDB_error.execute();
		}
		if(TOP_ID == 1043 && subject_Type == 2){
			asynFetchDB_Finance_error = new AsynFetchDB_Finance_Error();
			asynFetchDB_Finance_error.execute();
		}
		if(TOP_ID == 1049 && subject_Type == 2){
			asynFetchDB_CP_error = new AsynFetchDB_CP_Error();
			asynFetchDB_CP_error.execute();
		}
		
	}
    
    /**
     * Loads the topics not yet done for every chapter in ChaptersUtil.nums into the static
     * _list_base. Any exception is printed and ends the loop early, leaving the list holding only
     * the chapters read so far. InitData is still posted afterwards.
     */
    class AsynFetchDB extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Rebuilt from scratch on each run, so a resume does not append to the previous
				// result.
				_list_base = new ArrayList<List<DoChapters>>();
				int length = ChaptersUtil.nums.length;
				for(int i=0;i<length;i++){
					//获取已做
					Cursor mCursor2 = myDatabaseAdapter.fetchChaptersWithUidAndClassId("baseAccdid",uid, ChaptersUtil.nums[i]);
					String selectionArgs = "";
					//添加到做过的selectionArgs上
					if(mCursor2 != null && mCursor2.getCount() > 0){
						int TopicId = mCursor2.getColumnIndex("topicId");
						mCursor2.moveToFirst();
						while(!mCursor2.isAfterLast()){
							selectionArgs += (mCursor2.getString(TopicId)+",");
							mCursor2.moveToNext();
						}
					}
					Cursor mCursor = null;
					// An empty string means nothing is done yet, and it is passed on unchanged to
					// the chapter query.
					if(selectionArgs.trim().equals("") || selectionArgs == null){
						mCursor = myDatabaseAdapter.fetchChaptersWithClassId("baseAcc", ChaptersUtil.nums[i],selectionArgs);
					}else{
						mCursor = myDatabaseAdapter.fetchChaptersWithClassId("baseAcc", ChaptersUtil.nums[i],selectionArgs.substring(0, selectionArgs.length()-1));
					}
					
					
					// A local that shadows the field. It stays null when the query returns no
					// rows, and the null is still added so list index i keeps matching
					// ChaptersUtil.nums[i].
					List<DoChapters> mList = null;
					if(mCursor != null && mCursor.getCount() > 0){
						mList = new ArrayList<DoChapters>();
						Log.i("mCursor", "mCursor: "+mCursor.getCount());
						
						int ClassId = mCursor.getColumnIndex("classId");
						int TopicId = mCursor.getColumnIndex("topicId");
						int TopicTypeId = mCursor.getColumnIndex("topicTypeId");
						int TypeName = mCursor.getColumnIndex("typeName");
						int TopicTemplate = mCursor.getColumnIndex("topicTemplate");
						int Question = mCursor.getColumnIndex("question");
						int Answer = mCursor.getColumnIndex("answer");
						int Explain = mCursor.getColumnIndex("explain");
						int OptionsNum = mCursor.getColumnIndex("optionsNum");
						int DoFlag = mCursor.getColumnIndex("doFlag");
						
						mCursor.moveToFirst();
						while(!mCursor.isAfterLast()){
							DoChapters doChapters = new DoChapters();
							doChapters.setClassId(mCursor.getString(ClassId));
							doChapters.setTopicId(mCursor.getString(TopicId));
							doChapters.setTopicTypeId(mCursor.getString(TopicTypeId));
							doChapters.setTypeName(mCursor.getString(TypeName));
							doChapters.setTopicTemplate(mCursor.getString(TopicTemplate));
							doChapters.setQuestion(mCursor.getString(Question));
							doChapters.setAnswer(mCursor.getString(Answer));
							doChapters.setExplain(mCursor.getString(Explain));
							doChapters.setOptionsNum(mCursor.getString(OptionsNum));
							// doFlag is read as text and parsed. A non-numeric value throws here,
							// which ends the whole loop through the catch below.
							doChapters.setDoFlag(Integer.parseInt(mCursor.getString(DoFlag)));
							Log.i("mCursor", "");
							mList.add(doChapters);
							mCursor.moveToNext();
						}
					}
					_list_base.add(mList);
					mCursor2.close();
					mCursor.close();
				}
				
				
			}catch(Exception e){ e.printStackTrace(); }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Posts to myHandler instead of building pages here. InitData then reads _list_base
			// after this task has finished writing it.
			myHandler.sendEmptyMessage(InitData);
		}
		
    }
    
	//Finance
	class AsynFetchDB_Finance extends AsyncTask<Void, Void, Void>{

		/**
		 * Same steps as AsynFetchDB, over ChaptersUtil.nums_finance and the "financdid"
		 * done-table, filling _list_finance. No try block wraps this loop.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			_list_finance = new ArrayList<List<DoChapters>>();
			int length = ChaptersUtil.nums_finance.length;
			for(int i=0;i<length;i++){
				//获取已做
				Cursor mCursor2 = myDatabaseAdapter.fetchChaptersWithUidAndClassId("financdid",uid, ChaptersUtil.nums_finance[i]);
				String selectionArgs = "";
				//添加到做过的selectionArgs上
				if(mCursor2 != null && mCursor2.getCount() > 0){
					int TopicId = mCursor2.getColumnIndex("topicId");
					mCursor2.moveToFirst();
					while(!mCursor2.isAfterLast()){
						selectionArgs += (mCursor2.getString(TopicId)+",");
						mCursor2.moveToNext();
					}
				}
				Cursor mCursor = null;
				if(selectionArgs.trim().equals("") || selectionArgs == null){
					mCursor = myDatabaseAdapter.fetchChaptersWithClassId("baseAcc", ChaptersUtil.nums_finance[i],selectionArgs);
				}else{
					mCursor = myDatabaseAdapter.fetchChaptersWithClassId("baseAcc", ChaptersUtil.nums_finance[i],selectionArgs.substring(0, selectionArgs.length()-1));
				}
				
				List<DoChapters> mList = null;
				if(mCursor != null && mCursor.getCount() > 0){
					mList = new ArrayList<DoChapters>();
					Log.i("AsynFetchDB_Finance", "mCursor: "+mCursor.getCount());
					
					int ClassId = mCursor.getColumnIndex("classId");
					int TopicId = mCursor.getColumnIndex("topicId");
					int TopicTypeId = mCursor.getColumnIndex("topicTypeId");
					int TypeName = mCursor.getColumnIndex("typeName");
					int TopicTemplate = mCursor.getColumnIndex("topicTemplate");
					int Question = mCursor.getColumnIndex("question");
					int Answer = mCursor.getColumnIndex("answer");
					int Explain = mCursor.getColumnIndex("explain");
					int OptionsNum = mCursor.getColumnIndex("optionsNum");
					int DoFlag = mCursor.getColumnIndex("doFlag");
					
					mCursor.moveToFirst();
					while(!mCursor.isAfterLast()){
						DoChapters doChapters = new DoChapters();
						doChapters.setClassId(mCursor.getString(ClassId));
						doChapters.setTopicId(mCursor.getString(TopicId));
						doChapters.setTopicTypeId(mCursor.getString(TopicTypeId));
						doChapters.setTypeName(mCursor.getString(TypeName));
						doChapters.setTopicTemplate(mCursor.getString(TopicTemplate));
						doChapters.setQuestion(mCursor.getString(Question));
						doChapters.setAnswer(mCursor.getString(Answer));
						doChapters.setExplain(mCursor.getString(Explain));
						doChapters.setOptionsNum(mCursor.getString(OptionsNum));
						doChapters.setDoFlag(Integer.parseInt(mCursor.getString(DoFlag)));
						Log.i("mCursor", "");
						mList.add(doChapters);
						mCursor.moveToNext();
					}
				}
				// A null entry for a chapter with no rows keeps the index aligned with
				// ChaptersUtil.nums_finance.
				_list_finance.add(mList);
				
				mCursor2.close();
				mCursor.close();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			myHandler.sendEmptyMessage(InitData);
		}
	}
	//Computer
	class AsynFetchDB_CP extends AsyncTask<Void, Void, Void>{

		/**
		 * Same steps as AsynFetchDB, over ChaptersUtil.nums_CP and the "computerizationdid"
		 * done-table, filling _list_computerization.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			_list_computerization = new ArrayList<List<DoChapters>>();
			int length = ChaptersUtil.nums_CP.length;
			for(int i=0;i<length;i++){
				//获取已做
				Cursor mCursor2 = myDatabaseAdapter.fetchChaptersWithUidAndClassId("computerizationdid",uid, ChaptersUtil.nums_CP[i]);
				String selectionArgs = "";
				//添加到做过的selectionArgs上
				if(mCursor2 != null && mCursor2.getCount() > 0){
					int TopicId = mCursor2.getColumnIndex("topicId");
					mCursor2.moveToFirst();
					while(!mCursor2.isAfterLast()){
						selectionArgs += (mCursor2.getString(TopicId)+",");
						mCursor2.moveToNext();
					}
				}
				Cursor mCursor = null;
				if(selectionArgs.trim().equals("") || selectionArgs == null){
					mCursor = myDatabaseAdapter.fetchChaptersWithClassId("baseAcc", ChaptersUtil.nums_CP[i],selectionArgs);
				}else{
					mCursor = myDatabaseAdapter.fetchChaptersWithClassId("baseAcc", ChaptersUtil.nums_CP[i],selectionArgs.substring(0, selectionArgs.length()-1));
				}
				
				List<DoChapters> mList = null;
				if(mCursor != null && mCursor.getCount() > 0){
					mList = new ArrayList<DoChapters>();
					Log.i("_list_computerization", "mCursor: "+mCursor.getCount());
					
					int ClassId = mCursor.getColumnIndex("classId");
					int TopicId = mCursor.getColumnIndex("topicId");
					int TopicTypeId = mCursor.getColumnIndex("topicTypeId");
					int TypeName = mCursor.getColumnIndex("typeName");
					int TopicTemplate = mCursor.getColumnIndex("topicTemplate");
					int Question = mCursor.getColumnIndex("question");
					int Answer = mCursor.getColumnIndex("answer");
					int Explain = mCursor.getColumnIndex("explain");
					int OptionsNum = mCursor.getColumnIndex("optionsNum");
					int DoFlag = mCursor.getColumnIndex("doFlag");
					
					mCursor.moveToFirst();
					while(!mCursor.isAfterLast()){
						DoChapters doChapters = new DoChapters();
						doChapters.setClassId(mCursor.getString(ClassId));
						doChapters.setTopicId(mCursor.getString(TopicId));
						doChapters.setTopicTypeId(mCursor.getString(TopicTypeId));
						doChapters.setTypeName(mCursor.getString(TypeName));
						doChapters.setTopicTemplate(mCursor.getString(TopicTemplate));
						doChapters.setQuestion(mCursor.getString(Question));
						doChapters.setAnswer(mCursor.getString(Answer));
						doChapters.setExplain(mCursor.getString(Explain));
						doChapters.setOptionsNum(mCursor.getString(OptionsNum));
						doChapters.setDoFlag(Integer.parseInt(mCursor.getString(DoFlag)));
						mList.add(doChapters);
						mCursor.moveToNext();
					}
				}
				_list_computerization.add(mList);
				
				mCursor2.close();
				mCursor.close();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			myHandler.sendEmptyMessage(InitData);
		}
	}
	
	
	/**
	 * Error-book mode for subject 1032. Each chapter's rows come straight from "baseAccError" for
	 * this user, with no exclusion step. The result replaces _list_base, the same list the undone
	 * loader fills.
	 */
	class AsynFetchDB_Error extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try{
				_list_base = new ArrayList<List<DoChapters>>();
				int length = ChaptersUtil.nums.length;
				for(int i=0;i<length;i++){
					//获取错题
					Cursor mCursor = myDatabaseAdapter.fetchChaptersWithUidAndClassId("baseAccError",uid, ChaptersUtil.nums[i]);
					
					List<DoChapters> mList = null;
					if(mCursor != null && mCursor.getCount() > 0){
						mList = new ArrayList<DoChapters>();
						Log.i("mCursor", "mCursor: "+mCursor.getCount());
						
						int ClassId = mCursor.getColumnIndex("classId");
						int TopicId = mCursor.getColumnIndex("topicId");
						int TopicTypeId = mCursor.getColumnIndex("topicTypeId");
						int TypeName = mCursor.getColumnIndex("typeName");
						int TopicTemplate = mCursor.getColumnIndex("topicTemplate");
						int Question = mCursor.getColumnIndex("question");
						int Answer = mCursor.getColumnIndex("answer");
						int Explain = mCursor.getColumnIndex("explain");
						int OptionsNum = mCursor.getColumnIndex("optionsNum");
						int DoFlag = mCursor.getColumnIndex("doFlag");
						
						mCursor.moveToFirst();
						while(!mCursor.isAfterLast()){
							DoChapters doChapters = new DoChapters();
							doChapters.setClassId(mCursor.getString(ClassId));
							doChapters.setTopicId(mCursor.getString(TopicId));
							doChapters.setTopicTypeId(mCursor.getString(TopicTypeId));
							doChapters.setTypeName(mCursor.getString(TypeName));
							doChapters.setTopicTemplate(mCursor.getString(TopicTemplate));
							doChapters.setQuestion(mCursor.getString(Question));
							doChapters.setAnswer(mCursor.getString(Answer));
							doChapters.setExplain(mCursor.getString(Explain));
							doChapters.setOptionsNum(mCursor.getString(OptionsNum));
							doChapters.setDoFlag(Integer.parseInt(mCursor.getString(DoFlag)));
							Log.i("mCursor", "");
							mList.add(doChapters);
							mCursor.moveToNext();
						}
					}
					_list_base.add(mList);
					mCursor.close();
				}
				
				
			}catch(Exception e){ e.printStackTrace(); }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			myHandler.sendEmptyMessage(InitData);
		}
		
    }
	
	//Finance
	class AsynFetchDB_Finance_Error extends AsyncTask<Void, Void, Void>{

		/**
		 * Error-book mode for subject 1043. It reads "financError" rows per chapter into a fresh
		 * _list_finance.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			_list_finance = new ArrayList<List<DoChapters>>();
			int length = ChaptersUtil.nums_finance.length;
			for(int i=0;i<length;i++){
				//获取错题
				Cursor mCursor = myDatabaseAdapter.fetchChaptersWithUidAndClassId("financError",uid, ChaptersUtil.nums_finance[i]);
				
				List<DoChapters> mList = null;
				if(mCursor != null && mCursor.getCount() > 0){
					mList = new ArrayList<DoChapters>();
					Log.i("AsynFetchDB_Finance", "mCursor: "+mCursor.getCount());
					
					int ClassId = mCursor.getColumnIndex("classId");
					int TopicId = mCursor.getColumnIndex("topicId");
					int TopicTypeId = mCursor.getColumnIndex("topicTypeId");
					int TypeName = mCursor.getColumnIndex("typeName");
					int TopicTemplate = mCursor.getColumnIndex("topicTemplate");
					int Question = mCursor.getColumnIndex("question");
					int Answer = mCursor.getColumnIndex("answer");
					int Explain = mCursor.getColumnIndex("explain");
					int OptionsNum = mCursor.getColumnIndex("optionsNum");
					int DoFlag = mCursor.getColumnIndex("doFlag");
					
					mCursor.moveToFirst();
					while(!mCursor.isAfterLast()){
						DoChapters doChapters = new DoChapters();
						doChapters.setClassId(mCursor.getString(ClassId));
						doChapters.setTopicId(mCursor.getString(TopicId));
						doChapters.setTopicTypeId(mCursor.getString(TopicTypeId));
						doChapters.setTypeName(mCursor.getString(TypeName));
						doChapters.setTopicTemplate(mCursor.getString(TopicTemplate));
						doChapters.setQuestion(mCursor.getString(Question));
						doChapters.setAnswer(mCursor.getString(Answer));
						doChapters.setExplain(mCursor.getString(Explain));
						doChapters.setOptionsNum(mCursor.getString(OptionsNum));
						doChapters.setDoFlag(Integer.parseInt(mCursor.getString(DoFlag)));
						Log.i("mCursor", "");
						mList.add(doChapters);
						mCursor.moveToNext();
					}
				}
				_list_finance.add(mList);
				mCursor.close();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			myHandler.sendEmptyMessage(InitData);
		}
	}
	
	
	//Computer
	class AsynFetchDB_CP_Error extends AsyncTask<Void, Void, Void>{

		/**
		 * Error-book mode for subject 1049. It reads "computerizationError" rows per chapter into
		 * a fresh _list_computerization.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			_list_computerization = new ArrayList<List<DoChapters>>();
			int length = ChaptersUtil.nums_CP.length;
			for(int i=0;i<length;i++){
				//获取错题
				Cursor mCursor = myDatabaseAdapter.fetchChaptersWithUidAndClassId("computerizationError",uid, ChaptersUtil.nums_CP[i]);
				
				List<DoChapters> mList = null;
				if(mCursor != null && mCursor.getCount() > 0){
					mList = new ArrayList<DoChapters>();
					Log.i("_list_computerization", "mCursor: "+mCursor.getCount());
					
					int ClassId = mCursor.getColumnIndex("classId");
					int TopicId = mCursor.getColumnIndex("topicId");
					int TopicTypeId = mCursor.getColumnIndex("topicTypeId");
					int TypeName = mCursor.getColumnIndex("typeName");
					int TopicTemplate = mCursor.getColumnIndex("topicTemplate");
					int Question = mCursor.getColumnIndex("question");
					int Answer = mCursor.getColumnIndex("answer");
					int Explain = mCursor.getColumnIndex("explain");
					int OptionsNum = mCursor.getColumnIndex("optionsNum");
					int DoFlag = mCursor.getColumnIndex("doFlag");
					
					mCursor.moveToFirst();
					while(!mCursor.isAfterLast()){
						DoChapters doChapters = new DoChapters();
						doChapters.setClassId(mCursor.getString(ClassId));
						doChapters.setTopicId(mCursor.getString(TopicId));
						doChapters.setTopicTypeId(mCursor.getString(TopicTypeId));
						doChapters.setTypeName(mCursor.getString(TypeName));
						doChapters.setTopicTemplate(mCursor.getString(TopicTemplate));
						doChapters.setQuestion(mCursor.getString(Question));
						doChapters.setAnswer(mCursor.getString(Answer));
						doChapters.setExplain(mCursor.getString(Explain));
						doChapters.setOptionsNum(mCursor.getString(OptionsNum));
						doChapters.setDoFlag(Integer.parseInt(mCursor.getString(DoFlag)));
						mList.add(doChapters);
						mCursor.moveToNext();
					}
				}
				_list_computerization.add(mList);
				mCursor.close();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			myHandler.sendEmptyMessage(InitData);
		}
	}
	
	
	/**
	 * Runs on the main thread when myHandler receives InitData. It needs the loader for the
	 * current TOP_ID to have filled its static list first.
	 */
	protected void InitData() {
		mList = new ArrayList<DoChapters>();
		if(TOP_ID == 1032 && !_list_base.isEmpty()){
			// position is the chapter index taken from the intent. The entry at that index is null
			// when the chapter had no rows left, which gives no pages.
			mList = _list_base.get(position);
		}else if(TOP_ID == 1043 && !_list_finance.isEmpty()){
			mList = _list_finance.get(position);
		}else if(TOP_ID == 1049 && !_list_computerization.isEmpty()){
			mList = _list_computerization.get(position);
		}else{
			// Reached when TOP_ID is none of the three codes or the chosen list is empty. The
			// screen is closed with the slide animation.
			Toast.makeText(this, "数据加载错误.", Toast.LENGTH_SHORT).show();
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// A null chapter entry becomes an empty list, so the loop below creates zero fragments
		// instead of failing on size().
		if(mList == null){
			mList = new ArrayList<DoChapters>();
		}
			
		top_title_title.setText("章节练习");
		
		fragmentsList = new ArrayList<Fragment>();
		
		int count = mList.size();
		for(int i=0;i<count;i++){
			// Each page gets its question, its own index and the total count. A 20-question
			// chapter gives indexes 0 to 19, each with count 20.
			Fragment fSubject1 = FragmentSubject1.newInstance(SubjectActivity.this, act, mList.get(i), TOP_ID, i,count,uid, myDatabaseAdapter);
			fragmentsList.add(fSubject1);
		}

		// A new adapter each time, so a reload on resume replaces all earlier pages.
		sub_pager.setAdapter(new SubjectFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		sub_pager.setCurrentItem(0);
		sub_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Arrows start hidden 4 s after the pages appear.
		myHandler.sendEmptyMessageDelayed(GONE, 4000);
	}
	 /**
	  * Only the page-selected callback does anything. It re-selects the page that is already
	  * current and queues hiding the arrows 4 s later.
	  */
	 public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				sub_pager.setCurrentItem(position);
				myHandler.sendEmptyMessageDelayed(GONE, 4000);
			}
		 	
		    	
		 }
	  
	 /**
	  * Created with the main thread's looper during construction, so both messages run on the UI
	  * thread. The checks are separate ifs, but each message carries only one what value.
	  */
	 private Handler myHandler = new Handler(){
		 public void handleMessage(Message msg){
			 if(msg.what == InitData){
				 InitData();
			 }
			 if(msg.what == GONE){
				 as_right.setVisibility(View.GONE);
				 as_left.setVisibility(View.GONE);
			 }
		 }
	 };
	 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			as_right.setVisibility(View.VISIBLE);
			as_left.setVisibility(View.VISIBLE);
			myHandler.sendEmptyMessageDelayed(GONE, 4000);
		return false;
	}
	
	// 获取设备电源锁
	private PowerManager.WakeLock wakeLock = null;  
    private void acquireWakeLock() {  
        if (wakeLock == null) {  
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);  
            // Tagged with this class's canonical name. The partial flag keeps the CPU awake
            // without keeping the screen on.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK  
                    | PowerManager.ON_AFTER_RELEASE, getClass()  
                    .getCanonicalName());  
            if (wakeLock != null) {  
                Log.i(TAG, "call acquireWakeLock");  
                wakeLock.acquire();  
            }  
        }  
    }  
      
	// 释放设备电源锁  
    private void releaseWakeLock() {  
        // The isHeld check makes a second call, such as onDestroy after onPause, do nothing.
        if (wakeLock != null && wakeLock.isHeld()) {  
            Log.i(TAG, "call releaseWakeLock");  
            wakeLock.release();  
            wakeLock = null;  
        }  
    }  
}
