/*
 * Sends a chapter list request as a form POST through HttpConnectionUtil and returns the raw reply
 * text; any failure is thrown to the caller.
 */
package com.talraro.accountant.http;

import android.os.Handler;

import com.talraro.accountant.util.HttpConnectionUtil;

import java.util.Map;

public class HttpPostData {
	/** POST请求，返回服务器应答 **/
	public static String PostListChapters(Handler handler, Map<String, String> map,
			String url) throws Exception {
		return HttpConnectionUtil.postRequest(url, map, null);
	}
}
