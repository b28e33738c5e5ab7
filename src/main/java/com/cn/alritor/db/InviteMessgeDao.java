/*
 * Reads the stored invite and request messages into InviteMessage objects for the list screens.
 */
package com.cn.alritor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.alritor.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请与申请消息的数据库访问
 */
public class InviteMessgeDao {
	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	/** 所有消息, 最新的在前 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// id is AUTOINCREMENT, so descending id puts the newest rows first.
		Cursor cursor = db.rawQuery("select * from " + DbOpenHelper.TABLE_NAME + " order by id desc", null);
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setFrom(cursor.getString(cursor.getColumnIndex("username")));
			msg.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
			msg.setReason(cursor.getString(cursor.getColumnIndex("reason")));
			// Status is mapped back by ordinal, so reordering the enum changes the meaning of rows
			// already stored.
			msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))]);
			msgs.add(msg);
		}
		// Closed before returning; the database itself stays open in the helper.
		cursor.close();
		return msgs;
	}
}
