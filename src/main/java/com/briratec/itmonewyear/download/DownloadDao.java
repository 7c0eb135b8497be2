/*
 * Persists download records in table "download" of download.db, one row per download URL, which is
 * the primary key. save writes a whole record, updateStatus and updateFinish change status and
 * file location on an existing row, and the getters read rows back into DownloadData through
 * toData. The file_dir and file_name columns are kept only in the row and are read separately.
 */
package com.briratec.itmonewyear.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录：SQLite表download，以下载地址path为主键
 */
public class DownloadDao {

	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "download";

	private DBHelper helper;

	public DownloadDao(Context context) {
		// Takes the application context, so the helper never holds on to an activity.
		helper = new DBHelper(context.getApplicationContext());
	}

	/**
	 * 保存（同一地址的旧记录被替换，文件位置清空）
	 */
	public void save(DownloadData data) {
		ContentValues values = new ContentValues();
		values.put("path", data.getDownloadPath());
		values.put("id", data.getDownloadId());
		values.put("name", data.getDownloadName());
		values.put("image", data.getDownloadImagePath());
		values.put("package", data.getDownloadPackage());
		values.put("size", data.getDownloadSize());
		values.put("version_name", data.getDownloadVersionName());
		values.put("type", data.getDownloadType());
		values.put("status", data.getStatus());
		// CONFLICT_REPLACE deletes any row with the same path and inserts a new one, so file_dir
		// and file_name, which are not put here, become null.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 更新状态
	 */
	public void updateStatus(String path, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Matches on the primary key, so at most one row changes, and nothing is written when no
		// row exists for the path.
		helper.getWritableDatabase().update(TABLE, values, "path=?",
				new String[] { path });
	}

	/**
	 * 下载完成：状态和文件位置一起保存
	 */
	public void updateFinish(String path, int status, String fileDir,
			String fileName) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("file_dir", fileDir);
		values.put("file_name", fileName);
		// Writes nothing if the row is already gone, for example after a cancel deleted it.
		helper.getWritableDatabase().update(TABLE, values, "path=?",
				new String[] { path });
	}

	public void delete(String path) {
		helper.getWritableDatabase().delete(TABLE, "path=?",
				new String[] { path });
	}

	/**
	 * 按下载地址查询，没有记录返回null
	 */
	public DownloadData getDownloadData(String path) {
		// Null columns select every column, and toData reads them by name.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null,
				"path=?", new String[] { path }, null, null, null);
		DownloadData data = null;
		// path is the primary key, so the cursor holds at most one row.
		if (cursor.moveToFirst()) {
			data = toData(cursor);
		}
		cursor.close();
		return data;
	}

	/**
	 * flag 1：已下载完成（状态5）的记录；其他：全部记录
	 */
	public List<DownloadData> getDownloadData(int flag) {
		Cursor cursor;
		if (flag == 1) {
			// The status column has INTEGER affinity, so SQLite compares the text "5" as the
			// number 5.
			cursor = helper.getReadableDatabase().query(TABLE, null,
					"status=?", new String[] { "5" }, null, null, null);
		} else {
			cursor = helper.getReadableDatabase().query(TABLE, null, null,
					null, null, null, null);
		}
		// Returns an empty list, never null, when no rows match.
		List<DownloadData> list = new ArrayList<DownloadData>();
		while (cursor.moveToNext()) {
			list.add(toData(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * 状态，没有记录返回0
	 */
	public int getStatus(String path) {
		DownloadData data = getDownloadData(path);
		// 0 is not one of the task statuses, so it means that no record exists.
		return data == null ? 0 : data.getStatus();
	}

	public String getFileDir(String path) {
		return getString(path, "file_dir");
	}

	public String getFileName(String path) {
		return getString(path, "file_name");
	}

	/**
	 * Reads one text column for one path and returns null both when the row is missing and when
	 * the column is NULL, as file_dir is before updateFinish.
	 */
	private String getString(String path, String column) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE,
				new String[] { column }, "path=?", new String[] { path },
				null, null, null);
		String value = null;
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * The file location columns are not copied into DownloadData; getFileDir and getFileName read
	 * them instead.
	 */
	private DownloadData toData(Cursor cursor) {
		DownloadData data = new DownloadData();
		data.setDownloadPath(cursor.getString(cursor.getColumnIndex("path")));
		data.setDownloadId(cursor.getString(cursor.getColumnIndex("id")));
		data.setDownloadName(cursor.getString(cursor.getColumnIndex("name")));
		data.setDownloadImagePath(cursor.getString(cursor.getColumnIndex("image")));
		data.setDownloadPackage(cursor.getString(cursor.getColumnIndex("package")));
		data.setDownloadSize(cursor.getString(cursor.getColumnIndex("size")));
		data.setDownloadVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
		data.setDownloadType(cursor.getInt(cursor.getColumnIndex("type")));
		data.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		return data;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// file_dir and file_name are filled only by updateFinish.
			db.execSQL("create table " + TABLE + " (path text primary key,"
					+ " id text, name text, image text, package text,"
					+ " size text, version_name text, type integer,"
					+ " status integer, file_dir text, file_name text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
