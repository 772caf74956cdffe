/*
 * Static helpers for the login forms: short toasts, a length that counts Chinese characters twice,
 * and username and email checks. It also holds the QQ login's openid and access_token fields.
 */
package com.talraro.accountant.util;

import android.content.Context;
import android.widget.Toast;

public class HttpCommon {
	/** QQ登陆返回的openid和access_token **/
	public static String openid;
	public static String access_token;

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 字符长度，一个中文2个字符 **/
	public static int length(String value) {
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			// For example, "ab会计" gives 1 + 1 + 2 + 2 = 6.
			length += isChinese(value.charAt(i)) ? 2 : 1;
		}
		return length;
	}

	private static boolean isChinese(char c) {
		// Only U+4E00 through U+9FA5 count as Chinese; every other character counts as 1.
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	/** 用户名只能包含字母、数字、下划线和中文 **/
	public static boolean isUser(String username) {
		// matches tests the whole string and requires at least one character, so an empty name
		// fails.
		return username.matches("[A-Za-z0-9_\u4e00-\u9fa5]+");
	}

	public static boolean isEmail(String email) {
		return email.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
	}
}
