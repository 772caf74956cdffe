/*
 * Holds per-class counts of total, wrong and done questions, keyed by a class id string, and makes
 * them `Parcelable`. The parcel layout is one string followed by three ints.
 */
package com.talraro.accountant.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 每个目录下总数实体类
 */
public class ChaptersTotalEntity implements Parcelable {
	private String ClassId;
	private int total_subject;
	private int error_subject;
	private int did_subject;

	public String getClassId() {
		return ClassId;
	}

	public void setClassId(String classId) {
		ClassId = classId;
	}

	public int getTotal_subject() {
		return total_subject;
	}

	public void setTotal_subject(int total_subject) {
		this.total_subject = total_subject;
	}

	public int getError_subject() {
		return error_subject;
	}

	public void setError_subject(int error_subject) {
		this.error_subject = error_subject;
	}

	public int getDid_subject() {
		return did_subject;
	}

	public void setDid_subject(int did_subject) {
		this.did_subject = did_subject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// `createFromParcel` reads one string and then total, error and done counts in this order;
		// swapping two of the ints would swap the counts without any error.
		dest.writeString(ClassId);
		dest.writeInt(total_subject);
		dest.writeInt(error_subject);
		dest.writeInt(did_subject);
	}

	public static final Parcelable.Creator<ChaptersTotalEntity> CREATOR = new Creator<ChaptersTotalEntity>() {

		@Override
		public ChaptersTotalEntity[] newArray(int size) {
			return new ChaptersTotalEntity[size];
		}

		@Override
		public ChaptersTotalEntity createFromParcel(Parcel source) {
			ChaptersTotalEntity chaptersTotalEntity = new ChaptersTotalEntity();
			// The reads mirror `writeToParcel`, so the string comes first and then the ints in
			// total, error, done order.
			chaptersTotalEntity.setClassId(source.readString());
			chaptersTotalEntity.setTotal_subject(source.readInt());
			chaptersTotalEntity.setError_subject(source.readInt());
			chaptersTotalEntity.setDid_subject(source.readInt());
			return chaptersTotalEntity;
		}
	};

}
