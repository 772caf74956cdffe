/*
 * Stand-in for Tencent's QQ sign-in SDK: the signed-in account's profile, uid and nickName.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Replies at once with a fixed nickname, unlike the SDK's network request.
	 */
	public void getUserInfo(IUiListener listener) {
		try {
			JSONObject response = new JSONObject();
			response.put("uid", token.getOpenId());
			response.put("nickName", "QQ用户");
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
	}
}
