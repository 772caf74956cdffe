/*
 * Turns JSON response bodies into Topiclist or httpMsg objects with Gson and prints the message
 * and ret code to standard output. An empty reply that parses to null is replaced by a new empty
 * object. Codes 0, -101 and -103 each print a message, and the object is returned whatever the
 * code.
 */
package com.talraro.accountant.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talraro.accountant.entity.Topiclist;
import com.talraro.accountant.entity.httpMsg;

import java.lang.reflect.Type;

public class HttpDataAnalysis {
	/** 章节列表请求数据解析 **/
	public static Topiclist ChapterAnalysis(String resultString) {
		// A TypeToken supplies the full Type of Topiclist to Gson; AnalysisMsg passes the class
		// directly instead.
		Type objectType = new TypeToken<Topiclist>() {
		}.getType();
		Gson gson = new Gson();
		Topiclist msg = gson.fromJson(resultString, objectType);
		if (msg == null) {// 空应答
			msg = new Topiclist();
		}
		// ret arrives as text and is parsed before it is compared with the known codes.
		int ret = Integer.parseInt(msg.getRet());
		System.out.println(ret);
		System.out.println(msg.getMsg());
		if (ret == 0) {
			// 请求成功
			System.out.println("请求成功");
		} else if (ret == -101) {
			// 错误号：-101
			System.out.println("没有权限");
		} else if (ret == -103) {
			// 错误号：-103
			System.out.println("参数错误");
		}
		return msg;
	}

	public static httpMsg AnalysisMsg(String resultString) {
		Gson gson = new Gson();
		httpMsg msg = gson.fromJson(resultString, httpMsg.class);
		if (msg == null) {// 空应答
			msg = new httpMsg();
		}
		System.out.println(msg.getMsg());
		System.out.println(msg.getRet());
		int ret = Integer.parseInt(msg.getRet());
		if (ret == 0) {
			// 请求成功
			System.out.println("请求成功");
		} else if (ret == -101) {
			// 错误号：-101
			System.out.println("没有权限");
		} else if (ret == -103) {
			// 错误号：-103
			System.out.println("参数错误");
		}
		return msg;
	}
}
