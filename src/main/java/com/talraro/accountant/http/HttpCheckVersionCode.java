/*
 * Decides whether a newer build exists by comparing the installed app's versionCode with a version
 * number fetched as text from UpdateURL; ApkURL is where the new package is downloaded.
 */
package com.talraro.accountant.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class HttpCheckVersionCode {
	/**
	 * 更新文件检测网址
	 */
	public static final String UpdateURL = "https://downloads.example/public/apk/accountant_version.txt";
	public static final String ApkURL = "https://downloads.example/public/apk/accountant.apk";//apk文件下载链接

	private static int localVersion;

	/** 判断是否需要更新 **/
	public static boolean isUpdate(Context context, String netVersion) {
		boolean isUpdate = false;
		try {
			PackageInfo info = context.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// 当前应用的版本号
			localVersion = info.versionCode;
			// For example, an installed code of 12 and a fetched "13" gives true; text that is not
			// a number gives false.
			if (localVersion < Integer.parseInt(netVersion)) {
				isUpdate = true;
			}
		} catch (NumberFormatException e) {
			isUpdate = false;
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			isUpdate = false;
			e.printStackTrace();
		}
		return isUpdate;
	}
}
