/*
 * Wraps the exam-question SQLite database `accountant.db`. It holds a question bank table and, for
 * each of three subjects, a per-user "did" table and an "Error" table, all created in
 * `DatabaseHelper.onCreate`. A caller builds the adapter with a `Context` and calls `open()`
 * before any insert, update or fetch, because all of them use the database handle set there;
 * `close()` releases that handle afterwards. Inserts ignore rows that break a unique constraint,
 * while updates and deletes report whether any row matched. Fetch methods hand back cursors
 * already moved to their first row, and the caller must close them. Two file helpers copy the
 * database file from the app's assets into the databases directory and from there out to the
 * sdcard.
 */
package com.talraro.accountant.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyDatabaseAdapter {
	/**
	 * Column names used as projections in the fetch methods; they match the columns
	 * `DatabaseHelper.onCreate` creates, so renaming one here without changing the schema breaks
	 * those queries.
	 */
	final public static String ClassId = "classId";
	final public static String TOP_ID = "top_id";
	final public static String TopicId = "topicId";
	final public static String TopicTypeId = "topicTypeId";
	final public static String TypeName = "typeName";
	final public static String TopicTemplate = "topicTemplate";
	final public static String Question = "question";
	final public static String Answer = "answer";
	final public static String Explain = "explain";
	final public static String OptionsNum = "optionsNum";
	final public static String DoFlag = "doFlag";
	final public static String MyAnswer = "myanswer";
	final public static String U_ID = "Uid";

	/**
	 * The same file name is opened by `DatabaseHelper` and overwritten by `fetchAssetsDBToTarget`,
	 * so both act on one file.
	 */
	public static final String DB_NAME = "accountant.db";

	/**
	 * `onUpgrade` is empty, so raising this value would not change any existing table.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Static, so opening a second adapter replaces it; close() closes this adapter's own database.
	 */
	private static DatabaseHelper mDatabaseHelper = null;

	private Context mcontext = null;
	/**
	 * Only `open()` sets this handle, and every query, insert, update and delete dereferences it,
	 * so those calls fail with a `NullPointerException` until `open()` has returned true.
	 */
	private SQLiteDatabase mSqLiteDatabase = null;

	public MyDatabaseAdapter(Context context) {
		this.mcontext = context;
	}

	/**
	 * Returns false when getWritableDatabase throws; mSqLiteDatabase then stays null.
	 */
	public boolean open() throws SQLException {
		try {
			mDatabaseHelper = new DatabaseHelper(mcontext);
			mSqLiteDatabase = mDatabaseHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 登录用户信息(所有题目)
	 */
	public long insertUser(String Table, int ClassId, int TopicId,
			String TopicTypeId, String TypeName, String TopicTemplate,
			String Question, String Answer, String Explain, int OptionsNum,
			int DoFlag) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("classId", ClassId);
		initialValues.put("topicId", TopicId);
		initialValues.put("topicTypeId", TopicTypeId);
		initialValues.put("typeName", TypeName);
		initialValues.put("topicTemplate", TopicTemplate);
		initialValues.put("question", Question);
		initialValues.put("answer", Answer);
		initialValues.put("explain", Explain);
		initialValues.put("optionsNum", OptionsNum);
		initialValues.put("doFlag", DoFlag);
		// `CONFLICT_IGNORE` makes a duplicate `topicId` in `baseAcc` keep the existing row; the
		// call then returns -1 instead of a row id.
		return mSqLiteDatabase.insertWithOnConflict(Table, null,
				initialValues, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * 登录用户信息(所有做过的题目)
	 */
	public long insertDidSubject(String Table, String Uid, int ClassId,
			int TopicId, String TopicTypeId, String TypeName,
			String TopicTemplate, String Question, String Answer,
			String Explain, int OptionsNum, int DoFlag, String myAnswer) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("Uid", Uid);
		initialValues.put("classId", ClassId);
		initialValues.put("topicId", TopicId);
		initialValues.put("topicTypeId", TopicTypeId);
		initialValues.put("typeName", TypeName);
		initialValues.put("topicTemplate", TopicTemplate);
		initialValues.put("question", Question);
		initialValues.put("answer", Answer);
		initialValues.put("explain", Explain);
		initialValues.put("optionsNum", OptionsNum);
		initialValues.put("doFlag", DoFlag);
		initialValues.put("myanswer", myAnswer);
		// The did tables are unique on (Uid, topicId), so a second insert for the same user and
		// topic is dropped with -1; `UpDateSingleDidSubject` is the way to change a stored answer.
		return mSqLiteDatabase.insertWithOnConflict(Table, null,
				initialValues, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public boolean UpDateSingleDidSubject(String Table, String Uid,
			int topicId, int DoFlag, String myanswer) {
		ContentValues args = new ContentValues();
		args.put("doFlag", DoFlag);
		args.put("myanswer", myanswer);
		// `topicId` is quoted into the where clause and `Uid` is bound as a parameter. For
		// example, topic 12 and user "u1" give `topicId= '12' and Uid= ?` with ["u1"]. The method
		// returns true when at least one row changed.
		return mSqLiteDatabase.update(Table, args, "topicId= '" + topicId
				+ "' and Uid= ?", new String[] { String.valueOf(Uid) }) > 0;
	}

	/**
	 * 登录用户信息(错误的题目)
	 */
	public long insertErrorSubject(String Table, String Uid, int ClassId,
			int TopicId, String TopicTypeId, String TypeName,
			String TopicTemplate, String Question, String Answer,
			String Explain, int OptionsNum, int DoFlag) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("Uid", Uid);
		initialValues.put("classId", ClassId);
		initialValues.put("topicId", TopicId);
		initialValues.put("topicTypeId", TopicTypeId);
		initialValues.put("typeName", TypeName);
		initialValues.put("topicTemplate", TopicTemplate);
		initialValues.put("question", Question);
		initialValues.put("answer", Answer);
		initialValues.put("explain", Explain);
		initialValues.put("optionsNum", OptionsNum);
		initialValues.put("doFlag", DoFlag);
		// Same as `insertDidSubject` but without `myanswer`, because the Error tables have no such
		// column.
		return mSqLiteDatabase.insertWithOnConflict(Table, null,
				initialValues, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public boolean UpDateSingleErrorSubject(String Table, String Uid,
			int topicId, int DoFlag) {
		ContentValues args = new ContentValues();
		args.put("doFlag", DoFlag);
		// Changes only `doFlag`, matched on topic and user the same way as
		// `UpDateSingleDidSubject`.
		return mSqLiteDatabase.update(Table, args, "topicId= '" + topicId
				+ "' and Uid= ?", new String[] { String.valueOf(Uid) }) > 0;
	}

	public boolean UpDateSingleSubject(String Table, int topicId, int DoFlag) {
		ContentValues args = new ContentValues();
		args.put("doFlag", DoFlag);
		// There is no Uid filter, so every row with this `topicId` in the table is updated; this
		// fits `baseAcc`, which has no `Uid` column.
		return mSqLiteDatabase.update(Table, args,
				"topicId=" + topicId, null) > 0;
	}

	/**
	 * 查询全部数据
	 * 
	 * @throws SQLException
	 */
	public Cursor fetchChapters(String Table) throws SQLException {
		// Distinct, unfiltered read of the ten shared columns. On an empty table `moveToFirst`
		// finds no row, so callers should check `getCount()` before reading.
		Cursor mCursor = mSqLiteDatabase.query(true, Table, new String[] {
				ClassId, TopicId, TopicTypeId, TypeName, TopicTemplate,
				Question, Answer, Explain, OptionsNum, DoFlag }, null, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 查询错误的数据
	 * 
	 * @throws SQLException
	 */
	public Cursor fetchChaptersWithClassId(String TableName, int Classid,
			String TopicID) throws SQLException {
		String sqlString;
		// `TopicID` is pasted verbatim as a comma-separated list. For example, class 3 and "5,7"
		// give `Select * from T where ClassId=3 and topicId not in(5,7)`, which returns that
		// class's topics other than 5 and 7.
		sqlString = "Select * from " + TableName + " where ClassId="
				+ Classid + " and topicId not in(" + TopicID + ")";
		Cursor mCursor = mSqLiteDatabase.rawQuery(sqlString, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 查询做过的数据
	 * 
	 * @throws SQLException
	 */
	public Cursor fetchDidChaptersWithClassId(String TableName, int Classid,
			String TopicID) throws SQLException {
		String sqlString;
		// Mirror of `fetchChaptersWithClassId` with `in(...)`, so only the listed topics of the
		// class come back.
		sqlString = "Select * from " + TableName + " where ClassId="
				+ Classid + " and topicId in(" + TopicID + ")";
		Cursor mCursor = mSqLiteDatabase.rawQuery(sqlString, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 查询根据Uid数据
	 * 
	 * @throws SQLException
	 */
	public Cursor fetchChaptersWithUidAndClassId(String Table, String Uid,
			int ClassId) throws SQLException {
		// The `ClassId` parameter shadows the constant of the same name, so the projection
		// qualifies it with the class name. The class filter is quoted into the clause and `Uid`
		// is bound.
		Cursor mCursor = mSqLiteDatabase.query(true, Table, new String[] {
				MyDatabaseAdapter.ClassId, TopicId, TopicTypeId, TypeName, TopicTemplate,
				Question, Answer, Explain, OptionsNum, DoFlag }, 
				"classId= '" + ClassId + "' and Uid= ?", 
				new String[] { String.valueOf(Uid) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 错题集 查询根据Uid数据
	 * 
	 * @throws SQLException
	 */
	public Cursor fetchErrorChaptersWithUidAndClassId(String Table, String Uid,
			int ClassId, int DoFlag) throws SQLException {
		// Both `ClassId` and `DoFlag` parameters shadow constants, hence the qualified names.
		// `doFlag` is an extra filter, quoted like `classId`.
		Cursor mCursor = mSqLiteDatabase.query(true, Table, new String[] {
				MyDatabaseAdapter.ClassId, TopicId, TopicTypeId, TypeName, TopicTemplate,
				Question, Answer, Explain, OptionsNum, MyDatabaseAdapter.DoFlag }, 
				"classId= '" + ClassId + "' and Uid= ? and doFlag= '"+DoFlag+"'", 
				new String[] { String.valueOf(Uid) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 已经做过的题目根据Uid数据
	 * 
	 * @throws SQLException
	 */
	public Cursor fetchDidChapters(String Table, String Uid, int ClassId)
			throws SQLException {
		// Adds the `myanswer` column to the projection, so `Table` must be one of the did tables
		// created in `onCreate`.
		Cursor mCursor = mSqLiteDatabase.query(true, Table, new String[] {
				MyDatabaseAdapter.ClassId, TopicId, TopicTypeId, TypeName, TopicTemplate,
				Question, Answer, Explain, OptionsNum, DoFlag, MyAnswer }, 
				"classId= '" + ClassId + "' and Uid= ?",
				new String[] { String.valueOf(Uid) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * True when at least one row exists for this user and topic.
	 */
	public boolean fetchSubject(String Table,String Uid,int TopicId) throws SQLException {
		// The cursor is closed before returning, so the caller receives only whether a row with
		// this `Uid` and `topicId` exists.
		boolean flag = false;
		Cursor mCursor;
		String sqlString;
		
		sqlString = "Select * from " + Table + " where Uid =?"
				+ " and topicId ="+TopicId;
		mCursor = mSqLiteDatabase.rawQuery(sqlString, new String[] { String.valueOf(Uid) });
		if (mCursor != null && mCursor.getCount() != 0) {
			flag = true;
			mCursor.moveToFirst();
		} else {
			flag = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}
		return flag;
	}

	public boolean DeleteSubject(String tableName, String Uid, int topicid) {
		// `delete` returns the number of rows removed; the method reports true when that number is
		// at least one.
		return mSqLiteDatabase.delete(tableName, "topicId= '" + topicid
				+ "' and Uid= ?", new String[] { String.valueOf(Uid) }) > 0;
	}

	/**
	 * 关闭数据库
	 */
	public boolean close() {
		try {
			// Any exception, including the one thrown when `open()` never set the handle, is
			// printed and swallowed.
			mSqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将数据库从assets复制到应用的数据库目录
	 * 
	 * @param context
	 */
	public void fetchAssetsDBToTarget(Context context) {
		// This is the file `DatabaseHelper` opens, so copying over it replaces all tables,
		// including users' did and Error rows, with the asset's contents.
		File db_file = new File("/data/data/com.talraro.accountant/databases/"
				+ DB_NAME);
		if (db_file.exists()) {
			db_file.delete();
		}
		try {
			db_file.createNewFile();
			// 1、读assets的数据库，将其存入一个输入流中
			InputStream is = context.getResources().getAssets()
					.open(DB_NAME);
			// 2、创建个FileOutStream 关联到我们要复制到的目标地址
			FileOutputStream fos = new FileOutputStream(db_file);

			// 3、开始写入
			byte[] buffer = new byte[1024];
			int length;

			// `read` returns -1 at end of stream, which ends the loop. Each pass writes only the
			// `length` bytes actually read, so the final partial chunk is not padded.
			while ((length = is.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
			// 4.关闭输入输出流
			is.close();
			fos.close();
			Log.i("fetchAssetsDBToTarget", "复制成功");
		} catch (IOException e) {
			// Failures are only logged; the method returns nothing, so callers cannot tell whether
			// the copy happened.
			Log.i("fetchAssetsDBToTarget", "复制失败");
			e.printStackTrace();
		}

	}

	/**
	 * 将数据库复制到sdcard
	 */
	public void fetchDBToSdcard() {

		// Any earlier copy on the sdcard is deleted first, then the app's database file is
		// streamed into it in 1024-byte chunks.
		final File target_file = new File("/mnt/sdcard/" + DB_NAME);
		if (target_file.exists()) {
			target_file.delete();
		}
		try {
			target_file.createNewFile();
			File db_file = new File(
					"/data/data/com.talraro.accountant/databases/" + DB_NAME);
			FileOutputStream fos = new FileOutputStream(target_file);
			FileInputStream fis = new FileInputStream(db_file);

			byte[] buffer = new byte[1024];

			int length;

			while ((length = fis.read(buffer)) > 0)
				fos.write(buffer, 0, length);
			fis.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断某张表是否存在
	 * 
	 * @param tabName
	 *            表名
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		String sql;
		if (tabName == null) {
			return false;
		}

		try {
			// `count(*)` always yields one row, so `moveToNext` succeeds and the result depends
			// only on the count. The table name is bound, not concatenated. Any exception, such as
			// a database that was never opened, yields false.
			sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[] { tabName });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 创建accountant.db：题库baseAcc，每个科目的已做表和错题表
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * All seven tables share these ten columns, which is what lets the fetch methods use the
		 * same projection constants on any of them.
		 */
		private static final String TOPIC_COLUMNS = "classId integer, topicId integer, "
				+ "topicTypeId text, typeName text, topicTemplate text, question text, "
				+ "answer text, explain text, optionsNum integer, doFlag integer";

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// `baseAcc` is unique on `topicId`. Each subject then gets a did table with `Uid` and
			// `myanswer`, unique on (Uid, topicId), and an Error table without `myanswer`, for
			// example `financdid` and `financError`; that makes seven tables in total.
			db.execSQL("create table baseAcc (" + TOPIC_COLUMNS + ", unique (topicId))");
			for (String subject : new String[] { "baseAcc", "financ", "computerization" }) {
				db.execSQL("create table " + subject + "did (Uid text, " + TOPIC_COLUMNS
						+ ", myanswer text, unique (Uid, topicId))");
				db.execSQL("create table " + subject + "Error (Uid text, " + TOPIC_COLUMNS
						+ ", unique (Uid, topicId))");
			}
		}

		/**
		 * No migration is done; with version 1 fixed this is never reached for an existing
		 * database.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
