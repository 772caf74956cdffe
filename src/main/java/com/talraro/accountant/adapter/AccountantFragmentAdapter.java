package com.talraro.accountant.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import java.util.List;

/**
 * Chapter row adapter for the accountant tab: the finance adapter with top_id 1032.
 */
public class AccountantFragmentAdapter extends FinanceFragmentAdapter {
	public AccountantFragmentAdapter(Context context, Activity act, List<? extends Parcelable> list,
			List<? extends Parcelable> user_mList) {
		super(context, act, list, user_mList);
		// Set after the parent constructor returns, so that constructor does not see 1032.
		top_id = 1032;
	}
}
