/*
 * Holds the parsed reply to one chapter's topic request: its status code, message and topic list.
 */
package com.talraro.accountant.entity;

import java.util.List;

/**
 * 章节题目列表请求返回数据
 */
public class Topiclist {
	private String ret = "-1";// 应答没有ret时按失败处理
	private String msg;
	private List<ChaptersEntity> list;

	public String getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public List<ChaptersEntity> getList() {
		return list;
	}
}
