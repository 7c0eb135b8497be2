/*
 * SQLite store for search history in history.db, holding rows of name and type whose autoincrement
 * _id keeps insertion order. Each instance opens its own helper, and callers release it with
 * closeDatabase, as HistoryAdapter does after a delete.
 */
package com.briratec.itmonewyear.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briratec.itmonewyear.model.History;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：SQLite表history(name, type)
 */
public class HistoryDao {

	private static final String DB_NAME = "history.db";
	private static final int DB_VERSION = 1;

	private DBHelper helper;

	public HistoryDao(Context context) {
		helper = new DBHelper(context.getApplicationContext());
	}

	/**
	 * 插入一条记录
	 */
	public void insert(History history) {
		ContentValues values = new ContentValues();
		values.put("name", history.getName());
		values.put("type", history.getType());
		// A plain insert, so the same name is stored again unless the caller checks isExist first.
		helper.getWritableDatabase().insert("history", null, values);
	}

	/**
	 * 查询是否有结果，selectionArgs可为null
	 */
	public boolean isExist(String sql, String[] selectionArgs) {
		// Runs the caller's SQL exactly as given and only checks whether a first row exists.
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, selectionArgs);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * 全部记录，最新的在前
	 */
	public List<History> getAll() {
		List<History> list = new ArrayList<History>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select name, type from history order by _id desc", null);
		while (cursor.moveToNext()) {
			History history = new History();
			history.setName(cursor.getString(0));
			history.setType(cursor.getString(1));
			list.add(history);
		}
		cursor.close();
		return list;
	}

	/**
	 * 按名称删除
	 */
	public void delete(String name) {
		// Removes every row with that name.
		helper.getWritableDatabase().delete("history", "name=?", new String[] { name });
	}

	public void deleteAll() {
		helper.getWritableDatabase().delete("history", null, null);
	}

	public void closeDatabase() {
		// A later call on this DAO makes the helper open the database again.
		helper.close();
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table history (_id integer primary key autoincrement, name text, type text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops all saved history and recreates an empty table.
			db.execSQL("drop table if exists history");
			onCreate(db);
		}
	}
}
