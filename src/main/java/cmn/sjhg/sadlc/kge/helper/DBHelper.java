/*
 * Defines the local SQLite database that holds counting records. When the database file is first
 * created, it builds one "action" table, which DBHelperManager then reads and writes.
 */
package cmn.sjhg.sadlc.kge.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = DBHelper.class.getSimpleName();
	private static final int VERSION = 1;
	private static final String DB_NAME = "yx_sdk"; // 数据库的名称
	private static final String TABLE_ACTION = "action"; // 存储行为的表名

	private static final String FIELD_ACTION_COUNT_TYPE = "count_type"; // 类型
	private static final String FIELD_ACTION_TOKEN = "token"; // 唯一码
	private static final String FIELD_ACTION_COMEFROM = "comefrom";// 来源
	private static DBHelper INSTANCE;

	public DBHelper(Context context) {
		// Version 1 is passed here. Raising VERSION would call onUpgrade, which changes nothing,
		// so any schema change needs code there.
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createActionTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void createActionTable(SQLiteDatabase db) {
		// Columns are _id, count_type, token, ad_type, comefrom in that order; DBHelperManager
		// inserts by position, so this order must stay in step with it.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACTION
				+ "(_id integer primary key autoincrement, "
				+ FIELD_ACTION_COUNT_TYPE + " varchar(100)," // 统计类型
				+ FIELD_ACTION_TOKEN + " varchar(100), " // token
				+ "ad_type varchar(100)," + FIELD_ACTION_COMEFROM
				+ " varchar(100))"); // 来源

	}

}
