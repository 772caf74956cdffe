/*
 * Carries a user's uid and name, and writes them to a Parcel so they can travel in bundles and
 * intents.
 */
package com.talraro.accountant.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录用户实体类
 */
public class UserInfo implements Parcelable {
	private String uid;
	private String username;

	public UserInfo(String uid, String username) {
		this.uid = uid;
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes uid then username; createFromParcel reads them back in this order, so the two
		// must change together.
		dest.writeString(uid);
		dest.writeString(username);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		@Override
		public UserInfo createFromParcel(Parcel source) {
			// Java evaluates the arguments left to right, so the first string read becomes uid,
			// matching writeToParcel.
			return new UserInfo(source.readString(), source.readString());
		}
	};

}
