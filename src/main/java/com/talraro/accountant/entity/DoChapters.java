/*
 * Carries one question a user has answered, as read from a did table, including the user's own
 * answer in `myAnswer`, and makes it `Parcelable`. Unlike `ChaptersEntity`, `DoFlag` is an `int`,
 * so the parcel mixes nine strings, one int and a final string. `writeToParcel` and
 * `CREATOR.createFromParcel` must keep identical order and types: reading an int where a string
 * was written would misread every later field.
 */
package com.talraro.accountant.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户做过题目实体类
 */
public class DoChapters implements Parcelable {
	private String ClassId;
	private String topicId;
	private String topicTypeId;
	private String typeName;
	private String topicTemplate;
	private String question;
	private String answer;
	/**
	 * Declared before `explain`, but both parcel methods handle `explain` first; only the order
	 * inside those two methods matters.
	 */
	private String optionsNum;
	private String explain;
	/**
	 * Stored as an `int`, matching the integer `doFlag` column, and parcelled with
	 * `writeInt`/`readInt`.
	 */
	private int DoFlag;
	private String myAnswer;

	public String getClassId() {
		return ClassId;
	}

	public void setClassId(String classId) {
		ClassId = classId;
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

	public String getOptionsNum() {
		return optionsNum;
	}

	public void setOptionsNum(String optionsNum) {
		this.optionsNum = optionsNum;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public int getDoFlag() {
		return DoFlag;
	}

	public void setDoFlag(int doFlag) {
		DoFlag = doFlag;
	}

	public String getMyAnswer() {
		return myAnswer;
	}

	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ClassId);
		dest.writeString(topicId);
		dest.writeString(topicTypeId);
		// Strings go in the order `ClassId`, `topicId`, `topicTypeId`, `typeName`,
		// `topicTemplate`, `question`, `answer`, `explain`, `optionsNum`; `createFromParcel` reads
		// them in that same order.
		dest.writeString(typeName);
		dest.writeString(topicTemplate);
		dest.writeString(question);
		dest.writeString(answer);
		dest.writeString(explain);
		dest.writeString(optionsNum);
		// The one int slot in the parcel sits between `optionsNum` and `myAnswer`;
		// `createFromParcel` must read it with `readInt` at the same position.
		dest.writeInt(DoFlag);
		dest.writeString(myAnswer);
	}

	public static final Parcelable.Creator<DoChapters> CREATOR = new Creator<DoChapters>() {

		@Override
		public DoChapters[] newArray(int size) {
			// Sized array used by the platform when it unparcels arrays of `DoChapters`.
			return new DoChapters[size];
		}

		@Override
		public DoChapters createFromParcel(Parcel source) {
			// Rebuilds through the setters, reading strings, then the int flag, then `myAnswer`,
			// mirroring `writeToParcel` exactly.
			DoChapters doChapters = new DoChapters();
			doChapters.setClassId(source.readString());
			doChapters.setTopicId(source.readString());
			doChapters.setTopicTypeId(source.readString());
			doChapters.setTypeName(source.readString());
			doChapters.setTopicTemplate(source.readString());
			doChapters.setQuestion(source.readString());
			doChapters.setAnswer(source.readString());
			doChapters.setExplain(source.readString());
			doChapters.setOptionsNum(source.readString());
			doChapters.setDoFlag(source.readInt());
			doChapters.setMyAnswer(source.readString());
			return doChapters;
		}
	};

}
