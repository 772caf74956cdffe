/*
 * Feeds a list view with one row per chapter entry: its title, a coloured done/total count, an
 * accuracy percentage, and error, done and not-done counts. getView inflates or reuses a row,
 * caches its child views in a ViewHolder stored as the row's tag, and binds a fresh
 * position-carrying lvButtonListener to five of them. On a click the listener gets the holder back
 * through getViewHolder and rereads the entity at its position. It then either toggles the row's
 * expanded panel or opens a question screen, passing the first user's fields. Every launch here
 * sends top_id 1049.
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

public class ComputerizationFragmentAdapter extends BaseAdapter {
	/**
	 * Set by each getView call to the holder of the row just bound; onClick does not read it and
	 * resolves its own holder from the clicked view.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	/**
	 * getView and onClick both cast elements to ChaptersTotalEntity, so every element must be one.
	 */
	private List<? extends Parcelable> list;
	/**
	 * Only element 0 is read, cast to UserInfo, and only when a click opens an activity; the list
	 * must be non-empty by then.
	 */
	private List<? extends Parcelable> User_mList;

	Context context;
	/**
	 * Passed to IntentUtil.start_activity_Left as the activity to start from, while context serves
	 * inflation and toasts.
	 */
	Activity activity;

	public ComputerizationFragmentAdapter(Context context, Activity act, List<? extends Parcelable> list,
			List<? extends Parcelable> user_mList) {
		super();
		this.context = context;
		this.activity = act;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.User_mList = user_mList;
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
		// Child lookups run only when a row is first inflated. The panel is hidden only at this
		// point, so a recycled row keeps whatever panel visibility it had.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.accountant_item, null);
			holder.acc_item_rel = (RelativeLayout) convertView.findViewById(R.id.acc_item_rel);
			holder.acc_list_item_stateLinear = (LinearLayout) convertView.findViewById(R.id.acc_list_item_stateLinear);

			holder.acc_list_item_state = (ImageView) convertView.findViewById(R.id.acc_list_item_state);
			holder.acc_list_item_do_sbject = (ImageView) convertView.findViewById(R.id.acc_list_item_do_sbject);
			holder.acc_list_item_title = (TextView) convertView.findViewById(R.id.acc_list_item_title);
			holder.acc_list_item_accuracy = (TextView) convertView.findViewById(R.id.acc_list_item_accuracy);
			holder.acc_list_item_data = (TextView) convertView.findViewById(R.id.acc_list_item_data);
			holder.acc_list_item_error = (Button) convertView.findViewById(R.id.acc_list_item_error);
			holder.acc_list_item_true = (Button) convertView.findViewById(R.id.acc_list_item_true);
			holder.acc_list_item_notdid = (Button) convertView.findViewById(R.id.acc_list_item_notdid);

			holder.acc_list_item_stateLinear.setVisibility(View.GONE);
			// getViewHolder looks for this tag when a click arrives on a child view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are rebound on every call so recycled rows act on their current position
		holder.acc_list_item_do_sbject.setOnClickListener(new lvButtonListener(position));
		holder.acc_item_rel.setOnClickListener(new lvButtonListener(position));
		holder.acc_list_item_error.setOnClickListener(new lvButtonListener(position));
		holder.acc_list_item_true.setOnClickListener(new lvButtonListener(position));
		holder.acc_list_item_notdid.setOnClickListener(new lvButtonListener(position));
		// The counts below drive both the displayed numbers and the accuracy, so they are read
		// fresh for the row's current position.
		ChaptersTotalEntity entities = (ChaptersTotalEntity) list.get(position);
		int total_sub = entities.getTotal_subject();
		int error_sub = entities.getError_subject();
		int did_sub = entities.getDid_subject();

		// getClassId must be a decimal integer string; parseInt throws NumberFormatException
		// otherwise. The number selects the chapter name via ChaptersUtil.SwitchChapters.
		int classId = Integer.parseInt(entities.getClassId());
		// 将float格式化为指定小数位的String，不足小数位用0补全
		String accuracy;
		DecimalFormat dFormat = new DecimalFormat("0.00");
		// The did_sub guard avoids dividing by zero. With 8 done and 2 wrong: (8-2)/8*100 = 75.0,
		// formatted "75.00"; with nothing done the text is "0.00".
		if (did_sub != 0) {
			float ac = ((float) (did_sub - error_sub) / (float) did_sub) * 100;
			accuracy = dFormat.format(ac);
		} else {
			accuracy = "0.00";
		}
		// Html.fromHtml applies the font tag, so only the "(done/total)" part, e.g. "(8/20)", is
		// coloured; a full-width space separates it from the chapter name.
		holder.acc_list_item_title.setText(Html.fromHtml(ChaptersUtil.SwitchChapters(classId) + "　"
				+ "<font color=\"#CD3333\">" + "(" + did_sub + "/" + total_sub + ")" + "</font>"));
		holder.acc_list_item_data.setText(Html.fromHtml("题目数： " + total_sub + "题"));
		holder.acc_list_item_accuracy.setText(Html.fromHtml("正确率：  " + "<font color=\"#7A67EE\">" + accuracy + "%"
				+ "</font>"));

		holder.acc_list_item_error.setText("错题" + "\n" + error_sub);
		holder.acc_list_item_true.setText("已做" + "\n" + did_sub);
		// Not-done is total minus done: 20 total and 8 done shows 12.
		holder.acc_list_item_notdid.setText("未做" + "\n" + (total_sub - did_sub));
		return convertView;
	}

	/**
	 * Climbs from the clicked child through its parents until a view with a non-null tag appears.
	 * In a row built by getView that is the inflated root, which carries the ViewHolder. Child
	 * views inside the row must stay untagged or the climb stops early.
	 */
	public ViewHolder getViewHolder(View v) {
		if (v.getTag() == null) {

			View temp = (View) v.getParent();
			return getViewHolder(temp);
		}
		return (ViewHolder) v.getTag();
	}

	/**
	 * One instance per inflated row, created only when getView inflates; its fields are the row's
	 * child views.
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
	 * Each instance stores the position of the row at bind time. Because getView rebinds on every
	 * call, the stored position follows the row's current position.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {

			// The holder is found from the clicked view rather than the shared field, so the click
			// acts on the row that was pressed.
			ComputerizationFragmentAdapter.ViewHolder holder = getViewHolder(v);
			ChaptersTotalEntity entities = (ChaptersTotalEntity) list.get(position);
			int total_sub = entities.getTotal_subject();
			int error_sub = entities.getError_subject();
			int did_sub = entities.getDid_subject();

			int classId = Integer.parseInt(entities.getClassId());
			Intent intent = new Intent();
			// Each listener is attached to one view, so at most one branch below matches v. A tap
			// on the row body toggles the panel and swaps both drawables between their select and
			// normal variants.
			if (v == holder.acc_item_rel) {
				if (holder.acc_list_item_stateLinear.getVisibility() == View.GONE) {
					holder.acc_list_item_do_sbject.setBackgroundResource(R.drawable.home_list_do_sbject_select);

					holder.acc_list_item_stateLinear.setVisibility(View.VISIBLE);
					holder.acc_list_item_state.setBackgroundResource(R.drawable.home_list_item_select);
					// While the panel is open the title shows only the chapter name, without the
					// coloured count.
					holder.acc_list_item_title.setText(ChaptersUtil.SwitchChapters(Integer.parseInt(entities.getClassId())));

				} else {
					holder.acc_list_item_do_sbject.setBackgroundResource(R.drawable.home_list_do_sbject_normal);
					holder.acc_list_item_stateLinear.setVisibility(View.GONE);
					holder.acc_list_item_state.setBackgroundResource(R.drawable.home_list_item_normal);
					// Collapsing restores the same title text that getView builds.
					holder.acc_list_item_title.setText(Html.fromHtml(ChaptersUtil.SwitchChapters(classId) + "　"
							+ "<font color=\"#CD3333\">" + "(" + did_sub + "/" + total_sub + ")" + "</font>"));
				}
			}
			// Starts a practice session only if questions remain, total minus done greater than 0;
			// otherwise a toast is shown.
			if (v == holder.acc_list_item_do_sbject) {
				if ((total_sub - did_sub) > 0) {
					intent.putExtra("uid", ((UserInfo) User_mList.get(0)).getUid());
					intent.putExtra("username", ((UserInfo) User_mList.get(0)).getUsername());
					// Each launch sends uid, username, top_id, classId, doFlag and position;
					// doFlag is 0 here and for the not-done button, 2 for errors and 1 for done.
					intent.putExtra("top_id", 1049);
					intent.putExtra("classId", entities.getClassId());
					intent.putExtra("doFlag", 0);
					intent.putExtra("position", position);
					IntentUtil.start_activity_Left(activity, SubjectActivity.class, intent);
				} else {
					Toast.makeText(context, "亲，你已经全部做完啦.", Toast.LENGTH_SHORT).show();
				}
			}
			// Error review opens SubjectActivity with doFlag 2 and only when at least one error is
			// recorded.
			if (v == holder.acc_list_item_error) {
				if ((error_sub) > 0) {
					intent.putExtra("uid", ((UserInfo) User_mList.get(0)).getUid());
					intent.putExtra("username", ((UserInfo) User_mList.get(0)).getUsername());
					intent.putExtra("top_id", 1049);
					intent.putExtra("classId", entities.getClassId());
					intent.putExtra("doFlag", 2);
					intent.putExtra("position", position);
					IntentUtil.start_activity_Left(activity, SubjectActivity.class, intent);
				} else {
					Toast.makeText(context, "暂无错题.", Toast.LENGTH_SHORT).show();
				}
			}
			// Done questions go to DidSubjectActivity rather than SubjectActivity, with doFlag 1,
			// and only when at least one was done.
			if (v == holder.acc_list_item_true) {
				if ((did_sub) > 0) {
					intent.putExtra("uid", ((UserInfo) User_mList.get(0)).getUid());
					intent.putExtra("username", ((UserInfo) User_mList.get(0)).getUsername());
					intent.putExtra("top_id", 1049);
					intent.putExtra("classId", entities.getClassId());
					intent.putExtra("doFlag", 1);
					intent.putExtra("position", position);
					IntentUtil.start_activity_Left(activity, DidSubjectActivity.class, intent);
				} else {
					Toast.makeText(context, "亲，你还没有做题噢.", Toast.LENGTH_SHORT).show();
				}
			}
			// Sends the same extras as the practice icon, doFlag 0, under the same
			// remaining-questions condition.
			if (v == holder.acc_list_item_notdid) {
				if ((total_sub - did_sub) > 0) {
					intent.putExtra("uid", ((UserInfo) User_mList.get(0)).getUid());
					intent.putExtra("username", ((UserInfo) User_mList.get(0)).getUsername());
					intent.putExtra("top_id", 1049);
					intent.putExtra("classId", entities.getClassId());
					intent.putExtra("doFlag", 0);
					intent.putExtra("position", position);
					IntentUtil.start_activity_Left(activity, SubjectActivity.class, intent);
				} else {
					Toast.makeText(context, "亲，你已经全部做完啦.", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
}
