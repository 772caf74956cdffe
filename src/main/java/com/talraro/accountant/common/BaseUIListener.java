/*
 * Adapts the QQ callback interface to a Handler. A completed call is posted with what 291 and the
 * response as obj; errors and cancels post nothing.
 */
package com.talraro.accountant.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ接口回调：完成后把返回数据作为消息291交给handler
 */
public class BaseUIListener implements IUiListener {
	private Handler mHandler;

	public BaseUIListener(Handler handler, Context context, String scope) {
		this.mHandler = handler;
	}

	@Override
	public void onComplete(Object response) {
		Message msg = mHandler.obtainMessage(291, response);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onError(UiError e) {
	}

	@Override
	public void onCancel() {
	}
}
