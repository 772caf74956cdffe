/*
 * Feeds a list view with one row per chapter entry: its title, a coloured done/total count, an
 * accuracy percentage, and error, done and not-done counts. getView inflates or reuses a row,
 * caches its child views in a ViewHolder stored as the row's tag, and binds a fresh
 * position-carrying lvButtonListener to five of them. On a click the listener gets the holder back
 * through getViewHolder and rereads the entity at its position. It then either toggles the row's
 * expanded panel or opens a question screen with the first user's fields. The top_id field, 1043
 * by default, goes into every launch.
 */
package com.talraro.accountant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talraro.accountant.R;
import com.talraro.accountant.entity.ChaptersTotalEntity;
import com.talraro.accountant.entity.UserInfo;
import com.talraro.accountant.fragment.view.DidSubjectActivity;
import com.talraro.accountant.fragment.view.SubjectActivity;
import com.talraro.accountant.util.ChaptersUtil;
import com.talraro.accountant.util.IntentUtil;

import java.text.DecimalFormat;
import java.util.List;

public class FinanceFragmentAdapter extends BaseAdapter {
	/**
	 * Set by each getView call to the holder of the row just bound; onClick does not read it and
	 * resolves its own holder from the clicked view.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	/**
	 * Elements are cast to ChaptersTotalEntity wherever they are read, so every element must be
	 * one.
	 */
	private List<? extends Parcelable> list;
	/**
	 * Only element 0 is read, cast to UserInfo, and only when a click opens an activity; it must
	 * be non-empty by then.
	 */
	private List<? extends Parcelable> User_mList;
	Context context;
	Activity activity;
	/** 题目所属科目，子类可改（会计基础1032） **/
	int top_id = 1043;
	public FinanceFragmentAdapter(Context context,Activity act, List<? extends Parcelable> list,List<? extends Parcelable> user_mList) {
		super();
		this.context = context;
		this.activity=act;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.User_mList=user_mList;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports id 0; nothing in this adapter looks rows up by id.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Child lookups run only on inflation. The panel is hidden only here, so a recycled row
		// keeps the panel visibility it had.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.accountant_item, null);
			holder.acc_item_rel = (RelativeLayout) convertView.findViewById(R.id.acc_item_rel);
			holder.acc_list_item_stateLinear = (LinearLayout) convertView.findViewById(R.id.acc_list_item_stateLinear);
			
			holder.acc_list_item_state =(ImageView) convertView.findViewById(R.id.acc_list_item_state);
			holder.acc_list_item_do_sbject = (ImageView) convertView.findViewById(R.id.acc_list_item_do_sbject);
			holder.acc_list_item_title = (TextView) convertView.findViewById(R.id.acc_list_item_title);
			holder.acc_list_item_accuracy = (TextView) convertView.findViewById(R.id.acc_list_item_accuracy);
			holder.acc_list_item_data = (TextView) convertView.findViewById(R.id.acc_list_item_data);
			holder.acc_list_item_error = (Button) convertView.findViewById(R.id.acc_list_item_error);
			holder.acc_list_item_true = (Button) convertView.findViewById(R.id.acc_list_item_true);
			holder.acc_list_item_notdid = (Button) convertView.findViewById(R.id.acc_list_item_notdid);
			
			holder.acc_list_item_stateLinear.setVisibility(View.GONE);
			// getViewHolder depends on this tag to get from a clicked child back to the row's
			// views.
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are rebound on every call so recycled rows act on their current position
		holder.acc_list_item_do_sbject.setOnClickListener(new lvButtonListener(position));
		holder.acc_item_rel.setOnClickListener(new lvButtonListener(position));
		holder.acc_list_item_error.setOnClickListener(new lvButtonListener(position));
		holder.acc_list_item_true.setOnClickListener(new lvButtonListener(position));
		holder.acc_list_item_notdid.setOnClickListener(new lvButtonListener(position));
		ChaptersTotalEntity entities = (ChaptersTotalEntity) list.get(position);
		int total_sub = entities.getTotal_subject();
		int error_sub = entities.getError_subject();
		int did_sub = entities.getDid_subject();

		// getClassId must be a decimal integer string, or parseInt throws NumberFormatException.
		// The value picks the chapter name via ChaptersUtil.SwitchChapters.
		int classId=Integer.parseInt(entities.getClassId());
		// 将float格式化为指定小数位的String，不足小数位用0补全
		String accuracy;
		DecimalFormat dFormat = new DecimalFormat("0.00");
		// The did_sub guard avoids dividing by zero. With 10 done and 3 wrong: (10-3)/10*100 =
		// 70.0, formatted "70.00"; with nothing done the text is "0.00".
		if(did_sub!=0 ){
			float ac = ((float)(did_sub - error_sub) / (float)did_sub) * 100;
			 accuracy =dFormat.format(ac);
		}else{
			accuracy="0.00";
		}
		// Html.fromHtml applies the font tag, so only the "(done/total)" part, e.g. "(10/25)", is
		// coloured after a full-width space.
		holder.acc_list_item_title.setText(Html.fromHtml(
				ChaptersUtil.SwitchChapters(classId)+"　"+ "<font color=\"#CD3333\">"
						+"("+did_sub+"/"+total_sub+")"+ "</font>"));
		holder.acc_list_item_data.setText(Html.fromHtml("题目数： "
				+  total_sub+"题"));	
		holder.acc_list_item_accuracy.setText(Html.fromHtml("正确率：  "
				+ "<font color=\"#7A67EE\">"
				+accuracy+"%"+ "</font>"));

		holder.acc_list_item_error.setText("错题"+"\n"+error_sub);
		holder.acc_list_item_true.setText("已做"+"\n"+did_sub);
		// Not-done is total minus done: 25 total and 10 done shows 15.
		holder.acc_list_item_notdid.setText("未做"+"\n"+(total_sub-did_sub));
		return convertView;
	}

	/**
	 * Climbs from the clicked child through its parents to the first view with a non-null tag. For
	 * rows from getView that is the inflated root holding the ViewHolder, so children inside the
	 * row must stay untagged.
	 */
	public ViewHolder getViewHolder(View v) {
		if (v.getTag() == null) {

			View temp = (View) v.getParent();
			return getViewHolder(temp);
		}
		return (ViewHolder) v.getTag();
	}
	/**
	 * Created only when getView inflates a row; its fields hold that row's child views.
	 */
	public final class ViewHolder {
		public RelativeLayout acc_item_rel;
		public ImageView acc_list_item_state;
		public LinearLayout acc_list_item_stateLinear;
		public ImageView acc_list_item_do_sbject;
		public TextView acc_list_item_title;
		public TextView acc_list_item_accuracy;
		public TextView acc_list_item_data;
		public Button acc_list_item_error;
		public Button acc_list_item_true;
		public Button acc_list_item_notdid;
	}
	
	
	/**
	 * Each instance keeps the row position it was bound with. getView rebinds on every call, so
	 * the position follows row recycling.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {

			// Resolved from the clicked view, so the action applies to the row that was pressed,
			// not to the row last bound.
			FinanceFragmentAdapter.ViewHolder holder =  getViewHolder(v);
			ChaptersTotalEntity entities = (ChaptersTotalEntity) list.get(position);
			int total_sub = entities.getTotal_subject();
			int error_sub = entities.getError_subject();
			int did_sub = entities.getDid_subject();

			int classId=Integer.parseInt(entities.getClassId());
			Intent intent=new Intent();
			// Each listener is attached to one view, so at most one branch below matches v. A tap
			// on the row body toggles the panel, swaps the drawables, and switches the title
			// between plain and with-count.
			if(v==holder.acc_item_rel){
				if(holder.acc_list_item_stateLinear.getVisibility() == View.GONE){
					holder.acc_list_item_do_sbject.setBackgroundResource(R.drawable.home_list_do_sbject_select);
					 
					 holder.acc_list_item_stateLinear.setVisibility(View.VISIBLE);
					 holder.acc_list_item_state.setBackgroundResource(R.drawable.home_list_item_select);
					 // While the panel is open the title is only the chapter name; the branch
					 // below restores the count.
					 holder.acc_list_item_title.setText(ChaptersUtil.SwitchChapters(Integer.parseInt(entities.getClassId())));
					
				}else{
					holder.acc_list_item_do_sbject.setBackgroundResource(R.drawable.home_list_do_sbject_normal);
					  holder.acc_list_item_stateLinear.setVisibility(View.GONE);
					  holder.acc_list_item_state.setBackgroundResource(R.drawable.home_list_item_normal);
					  holder.acc_list_item_title.setText(Html.fromHtml(
								ChaptersUtil.SwitchChapters(classId)+"　"+ "<font color=\"#CD3333\">"
										+"("+did_sub+"/"+total_sub+")"+ "</font>"));
				}
			}
			// Practice opens only if questions remain (total minus done greater than 0); otherwise
			// a toast appears. doFlag 0 is shared with the not-done button.
			if(v==holder.acc_list_item_do_sbject){
				if((total_sub-did_sub)>0){
					intent.putExtra("uid",((UserInfo) User_mList.get(0)).getUid());
					intent.putExtra("username",((UserInfo) User_mList.get(0)).getUsername());
					// top_id (1043 unless a subclass sets it) identifies the question set; the
					// computerization adapter passes 1049.
					intent.putExtra("top_id", top_id);
					intent.putExtra("classId",entities.getClassId());
					intent.putExtra("doFlag",0);
					intent.putExtra("position",position);
					 IntentUtil.start_activity_Left(activity, SubjectActivity.class,intent);
				}else{
					Toast.makeText(context, "亲，你已经全部做完啦.",Toast.LENGTH_SHORT).show();
				}
			}
			// Error review uses doFlag 2 and needs at least one recorded error.
			if(v==holder.acc_list_item_error){
				if((error_sub)>0){
					intent.putExtra("uid",((UserInfo) User_mList.get(0)).getUid());
					intent.putExtra("username",((UserInfo) User_mList.get(0)).getUsername());
					intent.putExtra("top_id", top_id);
					intent.putExtra("classId",entities.getClassId());
					intent.putExtra("doFlag",2);
					intent.putExtra("position",position);
					 IntentUtil.start_activity_Left(activity, SubjectActivity.class,intent);
				}else{
					Toast.makeText(context, "暂无错题.",Toast.LENGTH_SHORT).show();
				}
			}
			// Done questions open DidSubjectActivity with doFlag 1, and only when something was
			// done.
			if(v==holder.acc_list_item_true){
				if((did_sub)>0){
					intent.putExtra("uid",((UserInfo) User_mList.get(0)).getUid());
					intent.putExtra("username",((UserInfo) User_mList.get(0)).getUsername());
					intent.putExtra("top_id", top_id);
					intent.putExtra("classId",entities.getClassId());
					intent.putExtra("doFlag",1);
					intent.putExtra("position",position);
					 IntentUtil.start_activity_Left(activity, DidSubjectActivity.class,intent);
				}else{
					Toast.makeText(context, "亲，你还没有做题噢.",Toast.LENGTH_SHORT).show();
				}
			}
			// Same extras and condition as the practice icon.
			if(v==holder.acc_list_item_notdid){
				if((total_sub-did_sub)>0){
					intent.putExtra("uid",((UserInfo) User_mList.get(0)).getUid());
					intent.putExtra("username",((UserInfo) User_mList.get(0)).getUsername());
					intent.putExtra("top_id", top_id);
					intent.putExtra("classId",entities.getClassId());
					intent.putExtra("doFlag",0);
					intent.putExtra("position",position);
					 IntentUtil.start_activity_Left(activity, SubjectActivity.class,intent);
				}else{
					Toast.makeText(context, "亲，你已经全部做完啦.",Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

}
