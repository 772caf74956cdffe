/*
 * Carries one exam question as plain strings, including the numeric ids and flags read from the
 * database, so screens can pass it between Android components as a `Parcelable`. `writeToParcel`
 * writes the ten fields in a fixed order and `CREATOR.createFromParcel` reads them back in that
 * same order through the setters. Both lists must change together; because every field is a
 * `String`, a reordering would not raise an error but would silently move values into the wrong
 * fields.
 */
package com.talraro.accountant.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 试卷题目实体类
 */
public class ChaptersEntity implements Parcelable {
	private String classId;
	private String topicId;
	private String topicTypeId;
	private String typeName;
	private String topicTemplate;
	private String question;
	private String answer;
	private String explain;
	private String optionsNum;
	/**
	 * Kept as a `String` here, while the database column is an integer and `DoChapters` holds it
	 * as an `int`.
	 */
	private String DoFlag;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicTypeId() {
		return topicTypeId;
	}

	public void setTopicTypeId(String topicTypeId) {
		this.topicTypeId = topicTypeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTopicTemplate() {
		return topicTemplate;
	}

	public void setTopicTemplate(String topicTemplate) {
		this.topicTemplate = topicTemplate;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getOptionsNum() {
		return optionsNum;
	}

	public void setOptionsNum(String optionsNum) {
		this.optionsNum = optionsNum;
	}

	public String getDoFlag() {
		return DoFlag;
	}

	public void setDoFlag(String doFlag) {
		DoFlag = doFlag;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here is the wire format that `createFromParcel` depends on.
		dest.writeString(classId);
		dest.writeString(topicId);
		dest.writeString(topicTypeId);
		dest.writeString(typeName);
		dest.writeString(topicTemplate);
		dest.writeString(question);
		dest.writeString(answer);
		dest.writeString(explain);
		dest.writeString(optionsNum);
		dest.writeString(DoFlag);

	}

	/**
	 * Android rebuilds parcelled instances through this public static field, which must be named
	 * `CREATOR`.
	 */
	public static final Parcelable.Creator<ChaptersEntity> CREATOR = new Creator<ChaptersEntity>() {

		@Override
		public ChaptersEntity[] newArray(int size) {
			return new ChaptersEntity[size];
		}

		@Override
		public ChaptersEntity createFromParcel(Parcel source) {
			// Reads in exactly the order `writeToParcel` wrote, from `classId` through `DoFlag`; a
			// null written by `writeString` comes back as null.
			ChaptersEntity chaptersEntity = new ChaptersEntity();
			chaptersEntity.setClassId(source.readString());
			chaptersEntity.setTopicId(source.readString());
			chaptersEntity.setTopicTypeId(source.readString());
			chaptersEntity.setTypeName(source.readString());
			chaptersEntity.setTopicTemplate(source.readString());
			chaptersEntity.setQuestion(source.readString());
			chaptersEntity.setAnswer(source.readString());
			chaptersEntity.setExplain(source.readString());
			chaptersEntity.setOptionsNum(source.readString());
			chaptersEntity.setDoFlag(source.readString());

			return chaptersEntity;
		}
	};

}
