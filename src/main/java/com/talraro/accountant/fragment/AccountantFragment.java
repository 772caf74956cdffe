/*
 * Lists chapter progress records in a ListView and expands or collapses a row's detail panel when
 * it is tapped. newInstance stores the two parcelable lists in the arguments under "data1" and
 * "data2". onCreateView reads them back and hands both to the adapter, so an instance made without
 * newInstance fails on null arguments. Analytics page events bracket each span from resume to
 * pause.
 */
package com.talraro.accountant.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talraro.accountant.R;
import com.talraro.accountant.adapter.AccountantFragmentAdapter;
import com.talraro.accountant.entity.ChaptersTotalEntity;
import com.talraro.accountant.util.ChaptersUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AccountantFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Row data; onItemClick casts the element at the tapped position to ChaptersTotalEntity.
	 */
	private List<? extends Parcelable> mList;
	private List<? extends Parcelable> User_mList;
	/**
	 * Static, so one value serves all instances: each newInstance call replaces it, and destroying
	 * any instance clears it.
	 */
	static Activity act;
	static Context _mContext;

	/**
	 * Context and activity go into static fields, released when the fragment is destroyed.
	 * Both lists must really be ArrayLists or the casts below throw ClassCastException.
	 */
	public static Fragment newInstance(Context context, Activity activity,
			List<? extends Parcelable> mList,
			List<? extends Parcelable> user_mList) {
		_mContext = context;
		act = activity;
		AccountantFragment fragment = new AccountantFragment();

		Bundle bundle = new Bundle();
		// These keys must match the ones read back in onCreateView.
		bundle.putParcelableArrayList("data1", (ArrayList<? extends Parcelable>) mList);
		bundle.putParcelableArrayList("data2", (ArrayList<? extends Parcelable>) user_mList);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.accountant_fragment, null);

		// The lists are read back from the arguments on every view creation, and the adapter gets
		// this fragment's own activity, so both survive re-creation.
		mList = getArguments().getParcelableArrayList("data1");
		User_mList = getArguments().getParcelableArrayList("data2");

		ListView list = (ListView) v.findViewById(R.id.accountant_list);
		list.setAdapter(new AccountantFragmentAdapter(getActivity(), getActivity(), mList,
				User_mList));
		list.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same name in onPause, so the library can time each visit
		// to the page.
		MobclickAgent.onPageStart("AccountantFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccountantFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		act = null;
		_mContext = null;
	}

	/**
	 * The row's own panel visibility is the only record of its state. GONE means collapsed, so a
	 * tap expands the row and shows the bare chapter name; otherwise the row collapses and the
	 * name gets a red done/total count.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

		ImageView acc_list_item_state = (ImageView) v
				.findViewById(R.id.acc_list_item_state);
		LinearLayout acc_list_item_stateLinear = (LinearLayout) v
				.findViewById(R.id.acc_list_item_stateLinear);
		ImageView acc_list_item_do_sbject = (ImageView) v
				.findViewById(R.id.acc_list_item_do_sbject);
		TextView acc_list_item_title = (TextView) v
				.findViewById(R.id.acc_list_item_title);

		ChaptersTotalEntity chaptersTotalEntity;

		// pos indexes mList directly, so the rows must appear in list order with no header rows.
		chaptersTotalEntity = (ChaptersTotalEntity) mList.get(pos);

		if (acc_list_item_stateLinear.getVisibility() == View.GONE) {
			acc_list_item_do_sbject
					.setBackgroundResource(R.drawable.home_list_do_sbject_select);
			acc_list_item_stateLinear
					.setVisibility(View.VISIBLE);
			// The class id is a string; a non-numeric value makes parseInt throw
			// NumberFormatException.
			acc_list_item_title.setText(ChaptersUtil.SwitchChapters(Integer
					.parseInt(chaptersTotalEntity.getClassId())));
			acc_list_item_state
					.setBackgroundResource(R.drawable.home_list_item_select);
		} else {
			acc_list_item_do_sbject
					.setBackgroundResource(R.drawable.home_list_do_sbject_normal);
			acc_list_item_stateLinear.setVisibility(View.GONE);
			acc_list_item_state
					.setBackgroundResource(R.drawable.home_list_item_normal);
			int totals = chaptersTotalEntity.getTotal_subject();
			int dids = chaptersTotalEntity.getDid_subject();
			int classId = Integer.parseInt(chaptersTotalEntity.getClassId());

			// With 3 of 10 done, this yields the chapter name, a full-width space and a red
			// "(3/10)", rendered as styled text by Html.fromHtml.
			String titleText = ChaptersUtil.SwitchChapters(classId)
					+ "　<font color=\"#CD3333\">" + "(" + dids + "/" + totals
					+ ")" + "</font>";
			acc_list_item_title.setText(Html.fromHtml(titleText));

		}

	};

}
