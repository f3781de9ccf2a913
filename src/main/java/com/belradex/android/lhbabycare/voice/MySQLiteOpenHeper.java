/*
 * Opens the SQLite database named "voice" at schema version 1 and creates its one table,
 * voice_record, when the database is first created.
 */
package com.belradex.android.lhbabycare.voice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 语音的DB
 */
public class MySQLiteOpenHeper extends SQLiteOpenHelper {

	public MySQLiteOpenHeper(Context context) {
		super(context, "voice", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except id is varchar, so flags such as status and isnew are stored as
		// strings like "0", "1" or "-1".
		String sql = "create table voice_record (id integer primary key ,vtype varchar(5) ,timelong varchar(5),date varchar(25),path varchar(100),isvdate varchar(5),isnew varchar(5),status varchar(5) );";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
