/*
 * Stores and reads counting records in the "action" table through DBHelper. Every method is
 * synchronized on the manager. An addition first checks for an existing row with the same token
 * and source, so each pair is stored once. Reads map each row back into a CountModel.
 */
package cmn.sjhg.sadlc.kge.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cmn.sjhg.sadlc.kge.entity.CountModel;

import java.util.ArrayList;
import java.util.List;

public class DBHelperManager {
	private DBHelper helper;
	private SQLiteDatabase writeDb;
	private SQLiteDatabase readDb;

	/**
	 * Opening both handles here creates the database and table on first use, so any method can run
	 * right after construction.
	 */
	public DBHelperManager(Context context) {
		helper = new DBHelper(context);
		this.writeDb = helper.getWritableDatabase();
		this.readDb = helper.getReadableDatabase();

	}

	/**
	 * 判断某一条记录是否存在，存在：true，不存在：false
	 * 
	 * @param model
	 * @return
	 */
	public synchronized boolean isExit(CountModel model) {
		// A record counts as existing when any row matches both token and source; count type and
		// ad type play no part.
		Cursor cursor = readDb.rawQuery("select * from action where token=? and comefrom=?",
				new String[] { model.getToken(), model.getSource() });
		if (cursor != null && cursor.getCount() != 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * 条件查询某一条计数记录
	 * 
	 * @param model
	 * @return
	 */
	public synchronized CountModel getAdCountModel(CountModel model) {
		Cursor cursor = readDb.rawQuery("select * from action where token=? and comefrom=?",
				new String[] { model.getToken(), model.getSource() });
		// If no row matches, this empty CountModel is returned instead of null; if several rows
		// match, the loop keeps the values of the last one.
		CountModel adCountModel = new CountModel();
		while (cursor.moveToNext()) {
			adCountModel.setSource(cursor.getString(cursor
					.getColumnIndex("comefrom")));
			adCountModel.setCountType(cursor.getString(cursor
					.getColumnIndex("count_type")));
			adCountModel.setAdType(cursor.getString(cursor
					.getColumnIndex("ad_type")));
			adCountModel.setToken(cursor.getString(cursor
					.getColumnIndex("token")));
		}
		cursor.close();
		return adCountModel;
	}

	/**
	 * 添加一条计数记录
	 */
	public synchronized void addAdCountModel(CountModel model) {
		// Duplicates are judged by token and source only, so a second record with the same pair
		// but another count type is not added.
		if (!isExit(model)) { // 该记录不存在时才添加
			writeDb.beginTransaction();
			try {
				// _id gets null so SQLite assigns the next autoincrement key; the four values
				// follow the table's column order.
				writeDb.execSQL(
						"insert into action values(null,?,?,?,?)",
						new Object[] { model.getCountType(), model.getToken(),
								model.getAdType(), model.getSource() });
				writeDb.setTransactionSuccessful();
			} finally {
				writeDb.endTransaction();
			}
		}
	}

	/**
	 * 批量插入数据库记录
	 * 
	 * @param list
	 */
	public synchronized void addListAdCountModel(List<CountModel> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Each item gets its own check and transaction. Java monitors are reentrant, so
				// the nested synchronized calls do not block. A repeat of an earlier item in the
				// same list is skipped, because the first one is already committed.
				addAdCountModel(list.get(i));
			}
		}
	}

	/**
	 * 读取所有的计数记录
	 */
	public synchronized List<CountModel> getAllAdCountModel() {
		List<CountModel> datas = new ArrayList<CountModel>();
		Cursor cursor = readDb.rawQuery("select * from action", null);
		while (cursor.moveToNext()) {
			CountModel adCountModel = new CountModel();
			adCountModel.setSource(cursor.getString(cursor
					.getColumnIndex("comefrom")));
			adCountModel.setCountType(cursor.getString(cursor
					.getColumnIndex("count_type")));
			adCountModel.setAdType(cursor.getString(cursor
					.getColumnIndex("ad_type")));
			adCountModel.setToken(cursor.getString(cursor
					.getColumnIndex("token")));
			datas.add(adCountModel);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 清除所有的记录
	 */
	public synchronized void delete() {
		// Removes every row. With AUTOINCREMENT, SQLite keeps the key counter, so new rows do not
		// reuse old ids.
		writeDb.execSQL("delete from action");
	}
}
