/*
 * Writes and reads small UTF-8 text files in the app's private storage; saveUser always writes the
 * file named user, which getContent("user") reads back.
 */
package com.talraro.accountant.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 用户信息保存在应用私有文件 "user" 中
 */
public class FileService {
	private Context context;

	public FileService(Context context) {
		this.context = context;
	}

	/** 保存用户信息 **/
	public void saveUser(String content) throws Exception {
		// MODE_PRIVATE replaces any earlier content of the file instead of appending to it.
		FileOutputStream out = context.openFileOutput("user", Context.MODE_PRIVATE);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	/** 读取文件内容 **/
	public String getContent(String name) throws Exception {
		FileInputStream in = context.openFileInput(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		// Collects every chunk before decoding, so a multi-byte UTF-8 character split across two
		// 1024-byte reads still decodes correctly.
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
