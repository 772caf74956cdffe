/*
 * Stand-in for Tencent's QQ sign-in SDK: a sign-in service is not rebuilt here. loginWithOEM
 * signs a stand-in QQ account in at once and makes the QQAuth of the same app id valid.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Signs in at once with no QQ screen, unlike the SDK.
	 */
	public int loginWithOEM(Activity activity, String scope, IUiListener listener,
			String registerChannel, String installChannel, String businessId) {
		QQToken token = new QQToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		QQAuth.createInstance(appId, activity).setQQToken(token);
		try {
			JSONObject response = new JSONObject();
			response.put("openid", token.getOpenId());
			response.put("access_token", token.getAccessToken());
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
		return 0;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
