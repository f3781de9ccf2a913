/*
 * Reads and writes voice_record rows through the helper: it inserts entries, pages through them
 * newest first, three at a time, and updates the read and send-status flags. Each write method
 * reassigns db to a writable database from the helper and closes it once the statement has run.
 * The constructor and the paging query open a readable one instead.
 */
package com.belradex.android.lhbabycare.voice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音相关
 */
public class VioceDao {

	private static String DB_NAME = "";
	private static int DB_VERSION = 2;
	private MySQLiteOpenHeper mySQLiteOpenHeper;

	private SQLiteDatabase db;

	// 获得数据库对象 传入上下文
	public VioceDao(Context context) {
		mySQLiteOpenHeper = new MySQLiteOpenHeper(context);
		// Kept in db until a later method reassigns it or Close is called.
		db = mySQLiteOpenHeper.getReadableDatabase();

	}

	// 释放数据库资源
	public void Close() {
		// Closes whichever database db currently holds, then the helper.
		db.close();
		mySQLiteOpenHeper.close();
	}

	/**
	 * 添加数据
	 */
	public void insertVioce(Vioce vioce) {
		// id is left out because SQLite assigns an integer primary key itself.
		db = mySQLiteOpenHeper.getWritableDatabase();
		String sql = "insert into voice_record (vtype,timelong,date,path,isvdate,isnew,status) values (?,?,?,?,?,?,?)";
		db.execSQL(
				sql,
				new Object[] { vioce.getVtype(), vioce.getTimelong(),
						vioce.getDate(), vioce.getPath(), vioce.getIsVdate(),
						vioce.getIsNew(), vioce.getStatus() });
		db.close();
	}

	/**
	 * 获取数据 通过分页加载
	 * 
	 * @param pageNum
	 *            页数
	 * @return 聊天列表信息
	 */
	public List<Vioce> getVoiceBypage(int pageNum) {
		db = mySQLiteOpenHeper.getReadableDatabase();

		List<Vioce> listVoices = null;
		// Offset is pageNum * 3: page 0 returns the three highest ids, and page 2 skips six rows.
		// A page past the end returns null rather than an empty list.
		String sql = "select * from voice_record order by id desc Limit 3 Offset "
				+ String.valueOf(pageNum * 3);

		Cursor rec = db.rawQuery(sql, null);

		int recCount = rec.getCount();
		Vioce v;
		if (recCount > 0) {
			listVoices = new ArrayList<Vioce>();
			while (rec.moveToNext()) {
				v = new Vioce();
				// These column indexes rely on select * returning the create-table order: id,
				// vtype, timelong, date, path, isvdate, isnew, status.
				v.setId(rec.getInt(0));
				v.setVtype(rec.getString(1));
				v.setTimelong(rec.getString(2));
				v.setDate(rec.getString(3));
				v.setPath(rec.getString(4));
				v.setIsVdate(rec.getString(5));
				v.setIsNew(rec.getString(6));
				v.setStatus(rec.getString(7));
				listVoices.add(v);
			}
		}
		rec.close();
		return listVoices;
	}

	/**
	 * 删除所有
	 */
	public void deleteAll() {
		String sql = "delete from voice_record";
		db = mySQLiteOpenHeper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 更新IsNew
	 */
	public void upIsNew(int id) {
		// Marks the row as read by storing the string "0", the value the adapter treats as not
		// new.
		String sql = "update voice_record set isnew = \"0\" where id = " + id;
		db = mySQLiteOpenHeper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 更新Status
	 */
	public void upStatus(String Status, String date) {
		// Rows are matched by their date string, so every row that shares that date gets the new
		// status.
		String sql = "update voice_record set status = ? where date = ?";
		db = mySQLiteOpenHeper.getWritableDatabase();
		db.execSQL(sql, new Object[] { Status, date });
		db.close();
	}
}
