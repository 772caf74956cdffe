/*
 * Shows a fixed list of three other apps, each with an icon, name and short description, under a
 * title bar whose back icon closes the screen. onCreate binds the views in InitView, then InitData
 * turns the parallel arrays into one map per row and hands the list to AppAdapter, which inflates
 * or reuses row views through ViewHolder tags. InitView must run first because InitData sets the
 * adapter on the ListView it finds.
 */
package com.talraro.accountant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreAppActivity extends Activity {

	ListView more_app_list;
	ImageView more_app_title_back;
	TextView more_app_title_title;

	/**
	 * Rows built by InitData; each map holds the "appname", "synopsis" and "appicon" keys that
	 * AppAdapter.getView reads back.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	Map<String, String> map = null;
	AppAdapter adapter;
	/**
	 * These three arrays are parallel: index i of each belongs to the same row. InitData loops
	 * over appnames.length, so the other two need at least as many entries.
	 */
	int[] app_icon = { R.drawable.app_more1, R.drawable.app_more2,
			R.drawable.app_more3 };
	String[] appnames = { "找培训", "联展性格测试 ", "快点学 " };
	String[] synopsiss = {
			"用户可以随时随地查找全国培训机构及课程，方便实用，个性化的用户体验操作流程，让您随时随地进入精彩的学习世界。",
			"它是一种迫选型、自我报告式的性格评估理论模型，用以衡量和描述人们在获取信息、作出决策、对待生活等方面的心理活动规律和性格类型。",
			"快点学是指尖上学习小助手，精选优质网校、考试官网、技能培训、资讯资料、兴趣爱好等网络学习资源。" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.more_app);
		InitView();
		InitData();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void InitView() {
		more_app_list = (ListView) this.findViewById(R.id.more_app_list);
		more_app_title_back = (ImageView) this
				.findViewById(R.id.more_app_title_back);
		more_app_title_title = (TextView) this
				.findViewById(R.id.more_app_title_title);

		more_app_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish is paired with overridePendingTransition so the screen leaves with the
				// right-slide animation instead of the default one.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

	}

	private void InitData() {
		for (int i = 0; i < appnames.length; i++) {
			map = new HashMap<String, String>();
			map.put("appname", appnames[i]);
			map.put("synopsis", synopsiss[i]);
			// The drawable id is stored as its decimal string because the map holds only strings;
			// getView turns it back into an int with Integer.parseInt.
			map.put("appicon", app_icon[i] + "");
			list.add(map);
		}
		adapter = new AppAdapter(this, list);
		more_app_list.setAdapter(adapter);
	}

	class AppAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		List<Map<String, String>> mlist;

		AppAdapter(Context context, List<Map<String, String>> list) {
			this.mInflater = LayoutInflater.from(context);
			this.mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing on this screen looks rows up by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled row exists, so a new one is inflated and its
			// child views are cached in a ViewHolder stored as the tag. Later calls reuse the tag
			// and skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.more_app_item, null);
				holder.more_app_item_icon = (ImageView) convertView
						.findViewById(R.id.more_app_item_icon);
				holder.more_app_item_name = (TextView) convertView
						.findViewById(R.id.more_app_item_name);
				holder.more_app_item_synopsis = (TextView) convertView
						.findViewById(R.id.more_app_item_synopsis);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Fields are set on every call, for new and recycled rows alike, so a reused row never
			// keeps the previous row's icon or text.
			holder.more_app_item_icon.setBackgroundResource(Integer
					.parseInt(mlist.get(position).get("appicon")));
			holder.more_app_item_name.setText(mlist.get(position)
					.get("appname").toString());
			holder.more_app_item_synopsis.setText(mlist.get(position)
					.get("synopsis").toString());

			return convertView;
		}

	}

	public final class ViewHolder {
		public ImageView more_app_item_icon;
		public TextView more_app_item_name;
		public TextView more_app_item_synopsis;
		public Button more_app_item_dwonload;
	}
}
