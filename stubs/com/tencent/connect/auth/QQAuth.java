/*
 * Stand-in for Tencent's QQ sign-in SDK: one session per app id, valid while it holds a token.
 */
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {
	private static final Map<String, QQAuth> instances = new HashMap<String, QQAuth>();
	private QQToken token;

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQAuth auth = instances.get(appId);
		if (auth == null) {
			auth = new QQAuth();
			instances.put(appId, auth);
		}
		return auth;
	}

	public boolean isSessionValid() {
		return token != null;
	}

	public void logout(Context context) {
		token = null;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setQQToken(QQToken token) {
		this.token = token;
	}
}
