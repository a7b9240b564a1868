/*
 * Defines the SQLite database for ad records tied to packages, with install status and install
 * time, in a single "model" table that ModelHelperManager reads and writes.
 */
package cmn.sjhg.sadlc.kge.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 类 Model.java的帮助类
 */
public class ModelHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "model.db"; // 数据库名称
	

	public ModelHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Unlike downmodel, pkgname has no unique constraint here, so one package can hold several
		// rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS model(_id integer primary key autoincrement, "
				+ "token varchar(100)," // 唯一码
				+ "type varchar(100), " // 广告类型
				+ "pkgname varchar(100)," // 包名
				+ "comefrom varchar(100)," // 来源
				+ "codeid varchar(100)," // 广告代码id
				+ "appname varchar(100)," // 应用名称
				+ "isinstall varchar(100)," // 是否安装
				+ "installtime varchar(100)" + ")");// 安装时间
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
}
