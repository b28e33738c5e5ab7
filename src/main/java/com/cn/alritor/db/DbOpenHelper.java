/*
 * Creates the app's SQLite database with a single table for invite and request messages.
 */
package com.cn.alritor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用自己的数据库: 邀请与申请消息表
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "new_friends_msgs";

	public DbOpenHelper(Context context) {
		// Version 1. onUpgrade does nothing, so raising the version keeps the existing table
		// unchanged.
		super(context, "alritor.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// status holds the ordinal of InviteMesageStatus; InviteMessgeDao maps it back.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, "
				+ "groupname TEXT, reason TEXT, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
