package com.talraro.accountant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager over one page a question; a new adapter builds its pages anew from its list.
 */
public class SubjectFragmentPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Held by reference, so getCount follows any later change to the list.
	 */
	private ArrayList<Fragment> fragmentsList;

	public SubjectFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
		super(fm);
		this.fragmentsList = fragmentsList;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the stored instance for 0 <= position < size. The state adapter may destroy
		// off-screen pages and save their state.
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
