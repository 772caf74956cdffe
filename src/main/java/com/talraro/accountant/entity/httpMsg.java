/*
 * Holds the status code and message of a server reply that carries no other data.
 */
package com.talraro.accountant.entity;

/**
 * 请求返回状态
 */
public class httpMsg {
	private String ret = "-1";// 应答没有ret时按失败处理
	private String msg;

	public String getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}
}
