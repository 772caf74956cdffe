/*
 * Network helpers: a connectivity check, and a blocking form POST that returns the reply body as
 * UTF-8 text.
 */
package com.talraro.accountant.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpConnectionUtil {

	/** 判断网络是否可用 **/
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 以表单方式POST请求，返回服务器应答 **/
	public static String postRequest(String url, Map<String, String> params,
			Context context) throws Exception {
		StringBuilder body = new StringBuilder();
		// For example, uid 10001 and classId 1033 encode to "uid=10001&classId=1033", in map
		// iteration order; String.valueOf turns a null value into "null".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both the connect and read limits are 10 seconds; a timeout throws to the caller.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws here when the status is an HTTP error, so error replies reach
		// the caller as exceptions.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = in.read(buffer)) > 0) {
			result.write(buffer, 0, length);
		}
		in.close();
		conn.disconnect();
		return result.toString("UTF-8");
	}
}
