/*
 * Retargets the given intent to cls, starts it and plays the left-push animation;
 * overridePendingTransition has to follow startActivity to take effect.
 */
package com.talraro.accountant.util;

import android.app.Activity;
import android.content.Intent;

import com.talraro.accountant.R;

public class IntentUtil {
	/** 从右向左滑入打开页面 **/
	public static void start_activity_Left(Activity activity, Class<?> cls, Intent intent) {
		intent.setClass(activity, cls);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
