/*
 * Defines the SQLite database for download records. It holds one row per package with its file
 * address, thread count, three progress values and ad details; DownModelHelperManager does the
 * reads and writes.
 */
package cmn.sjhg.sadlc.kge.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载的信息 DownModel.java的帮助类
 */
public class DownModelHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "downmodel.db"; // 数据库名称

	public DownModelHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// pkgname is unique and not null, so a second insert for the same package fails; the three
		// progress columns go with thread numbers 1 to 3.
		db.execSQL("CREATE TABLE IF NOT EXISTS downmodel(_id integer primary key autoincrement,"
				+ "pkgname varchar(100) unique not null," // 包名 唯一的
				+ "fileurl varchar(100),"
				+ "threadnumber integer," // 线程数量
				+ "downprogress1 integer,"
				+ "downprogress2 integer,"
				+ "downprogress3 integer,"
				+ "token varchar(100)," // 唯一值
				+ "type varchar(100)," + "comefrom varchar(100),codeid varchar(100)," // 广告代码id
				+ "appname varchar(100)," + "isinstall varchar(100)" + ");"); // 是否安装
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
