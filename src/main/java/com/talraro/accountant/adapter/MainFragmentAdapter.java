/*
 * Supplies a view pager with one fragment per element of _list, so the page count is that list's
 * size. getItem chooses the fragment class by position: 0 and any position past 2 give the
 * accountant fragment, 1 the finance fragment and 2 the computerization fragment. Each fragment
 * receives the context, the activity, the chapter list at that position and the shared user list.
 */
package com.talraro.accountant.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talraro.accountant.entity.ChaptersTotalEntity;
import com.talraro.accountant.fragment.AccountantFragment;
import com.talraro.accountant.fragment.ComputerizationFragment;
import com.talraro.accountant.fragment.FinanceFragment;

import java.util.List;

public class MainFragmentAdapter extends FragmentStatePagerAdapter {
	Context MainFragmentAdaptercontext;
    private Activity activity;
	List<List<ChaptersTotalEntity>> _list;
	private List<? extends Parcelable> User_list;
	int Count = 0;
	public MainFragmentAdapter(Context context, FragmentManager fm,Activity activity, List<List<ChaptersTotalEntity>> _list, List<? extends Parcelable> user_list, int Count) {
		super(fm);
		this.MainFragmentAdaptercontext = context;
		this.activity = activity;
		this._list = _list;
		this.User_list = user_list;
		this.Count = Count;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	/**
	 * _list.get(pos) is read in every branch, so _list needs an element at each position the pager
	 * asks for.
	 */
	public Fragment getItem(int pos) {
		Fragment fragment;
		switch (pos) {
		case 0:
			fragment = AccountantFragment.newInstance(MainFragmentAdaptercontext,activity,_list.get(pos),User_list);
			break;
		case 1:
			fragment = FinanceFragment.newInstance(MainFragmentAdaptercontext,activity,_list.get(pos),User_list);
			break;
		case 2:
			fragment = ComputerizationFragment.newInstance(MainFragmentAdaptercontext,activity,_list.get(pos),User_list);
			break;

		default:
			fragment = AccountantFragment.newInstance(MainFragmentAdaptercontext,activity,_list.get(pos),User_list);
			break;
		}

		return fragment;
	}
}
