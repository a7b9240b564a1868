/*
 * Keeps per-package download state in the downmodel table. A record is inserted once per package
 * with a thread count of 3 and zero progress. It is then updated by package name as threads report
 * progress or stop, read back as Model objects, and deleted by package name. Every method shares
 * the database handles opened in the constructor until close() is called.
 */
package cmn.sjhg.sadlc.kge.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cmn.sjhg.sadlc.kge.entity.Model;

import java.util.ArrayList;
import java.util.List;

public class DownModelHelperManager {
	private DownModelHelper helper;
	private SQLiteDatabase writeDb;
	private SQLiteDatabase readDb;

	public DownModelHelperManager(Context context) {
		helper = new DownModelHelper(context);
		this.writeDb = helper.getWritableDatabase();
		this.readDb = helper.getReadableDatabase();
	}

	@Deprecated
	public synchronized void addCol(String colName) {
	}

	/* 下载请求的信息 */
	public synchronized void addAdModel(Model adModel) {
		writeDb.beginTransaction();
		try {
			// Each new row starts with threadnumber 3 and downprogress1..3 at 0. An existing
			// package name breaks the unique constraint; the exception leaves the transaction
			// unmarked, so endTransaction rolls it back.
			writeDb.execSQL(
					"insert into downmodel values(null,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { adModel.getPkgName(), adModel.getFileUrl(),
							3, 0, 0, 0, adModel.getToken(),
							adModel.getAdType(), adModel.getComefrom(),
							adModel.getAdcodeid(), adModel.getAppName(),
							adModel.getIsInstall() });
			writeDb.setTransactionSuccessful();
		} finally {
			writeDb.endTransaction();
		}
	}

	/**
	 * 添加初始的下载信息
	 */
	public synchronized void initAdmodel(Model adModel) {
		writeDb.beginTransaction();
		try {
			// Same insert as addAdModel, with the same starting values and the same failure on a
			// repeated package name.
			writeDb.execSQL(
					"insert into downmodel values(null,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { adModel.getPkgName(), adModel.getFileUrl(),
							3, 0, 0, 0, adModel.getToken(),
							adModel.getAdType(), adModel.getComefrom(),
							adModel.getAdcodeid(), adModel.getAppName(),
							adModel.getIsInstall() });
			writeDb.setTransactionSuccessful();
		} finally {
			writeDb.endTransaction();
		}
	}

	/**
	 * 删除某一个应用的下载信息
	 */
	public synchronized void deleteAdModel(String pkgName) {
		// Deletes the row for that package; an unknown name removes nothing.
		writeDb.delete("downmodel", "pkgname=?", new String[] { pkgName });
	}

	/**
	 * 更新下载的信息
	 */
	@Deprecated
	public synchronized void updata(Model adModel, int threadNo) {
		ContentValues cv = new ContentValues();
		// threadNo picks which progress column to write. For example, 2 copies getDownProgress2()
		// into downprogress2, and the other progress columns keep their stored values.
		switch (threadNo) {
		case 1:
			cv.put("downprogress1", adModel.getDownProgress1());
			break;
		case 2:
			cv.put("downprogress2", adModel.getDownProgress2());
			break;
		case 3:
			cv.put("downprogress3", adModel.getDownProgress3());
			break;
		}
		writeDb.update("downmodel", cv, "pkgname=?",
				new String[] { adModel.getPkgName() });
	}

	/**
	 * 更新进度
	 * 
	 * @param packagename
	 * @param downProgress
	 * @param threadNo
	 */
	public void updataProgress(String packagename, int downProgress,
			int threadNo) {
		// The column name is built from threadNo, so only 1, 2 or 3 name an existing column. For
		// example, threadNo 2 with progress 500 sets downprogress2 to 500 for that package.
		writeDb.execSQL("update downmodel set downprogress" + threadNo
				+ "=? where pkgname=?;", new Object[] { downProgress, packagename });
	}

	/**
	 * 更新正在运行线程数量
	 * 
	 * @param packagename
	 * @param threadNumber
	 */
	public void updataThreadNumber(String packagename, int threadNumber) {
		// Stores how many download threads are still running for the package; no row changes if
		// the package has no record.
		writeDb.execSQL("update downmodel set threadnumber =? where pkgname=?;",
				new Object[] { threadNumber, packagename });
		System.out.println(packagename + "更新正在运行的线程数量为" + threadNumber);
	}

	/**
	 * 查询正在运行的线程数量：有可能是0
	 */
	public synchronized int queryThreadNumber(String pkgName) {
		// Stays 0 when the package has no record, so a missing row looks the same as one with no
		// running threads. Because pkgname is unique, at most one row is read.
		int number = 0;
		Cursor c = readDb.rawQuery("select * from downmodel where pkgname=?;",
				new String[] { pkgName });
		while (c.moveToNext()) {
			number = c.getInt(c.getColumnIndex("threadnumber"));
		}
		c.close();
		System.out.println(pkgName + "正在运行的线程数量为" + number);
		return number;
	}

	/**
	 * 是否有下载信息
	 * 
	 * @return true:有下载信息 false:没有
	 */
	public synchronized boolean isDownInfo() {
		// True when the table has at least one row for any package.
		Cursor c = readDb.rawQuery("select * from downmodel", null);
		if (c != null && c.getCount() != 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * 通过包名查询某一条下载的信息
	 */
	public synchronized Model getModel(String pkgName) {
		Cursor c = readDb.rawQuery("select * from downmodel where pkgname=?",
				new String[] { pkgName });
		// An empty Model comes back when no row matches, never null.
		Model adModel = new Model();
		while (c.moveToNext()) {
			adModel.setFileUrl(c.getString(c.getColumnIndex("fileurl")));
			adModel.setPkgName(c.getString(c.getColumnIndex("pkgname")));
			adModel.setThreadNumber(c.getInt(c.getColumnIndex("threadnumber")));
			adModel.setDownProgress1(c.getInt(c.getColumnIndex("downprogress1")));
			adModel.setDownProgress2(c.getInt(c.getColumnIndex("downprogress2")));
			adModel.setDownProgress3(c.getInt(c.getColumnIndex("downprogress3")));
			adModel.setToken(c.getString(c.getColumnIndex("token")));
			adModel.setAdType(c.getString(c.getColumnIndex("type")));
			adModel.setComefrom(c.getString(c.getColumnIndex("comefrom")));
			// codeid is parsed here without an empty check, so the stored value must be numeric
			// text for this call to succeed.
			adModel.setAdcodeid(Integer.parseInt(c.getString(c.getColumnIndex("codeid"))));
			adModel.setAppName(c.getString(c.getColumnIndex("appname")));
			adModel.setIsInstall(c.getString(c.getColumnIndex("isinstall")));
		}
		c.close();
		return adModel;
	}

	/**
	 * 查询所有的下载信息
	 */
	public synchronized List<Model> queryAllDatas() {
		List<Model> datas = new ArrayList<Model>();
		Cursor cursor = readDb.rawQuery("select * from downmodel", null);
		while (cursor.moveToNext()) {
			Model adModel = new Model();
			adModel.setPkgName(cursor.getString(cursor.getColumnIndex("pkgname")));
			adModel.setThreadNumber(cursor.getInt(cursor.getColumnIndex("threadnumber")));
			adModel.setFileUrl(cursor.getString(cursor.getColumnIndex("fileurl")));
			adModel.setDownProgress1(cursor.getInt(cursor.getColumnIndex("downprogress1")));
			adModel.setDownProgress2(cursor.getInt(cursor.getColumnIndex("downprogress2")));
			adModel.setDownProgress3(cursor.getInt(cursor.getColumnIndex("downprogress3")));
			adModel.setToken(cursor.getString(cursor.getColumnIndex("token")));
			adModel.setAdType(cursor.getString(cursor.getColumnIndex("type")));
			adModel.setComefrom(cursor.getString(cursor.getColumnIndex("comefrom")));
			adModel.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
			String id = cursor.getString(cursor.getColumnIndex("codeid"));
			adModel.setIsInstall(cursor.getString(cursor.getColumnIndex("isinstall")));
			// An empty or null codeid maps to 0; for example, "" gives 0 and "15" gives 15.
			if(!TextUtils.isEmpty(id)){
				adModel.setAdcodeid(Integer.parseInt(id));
			} else {
				adModel.setAdcodeid(0);
			}
			datas.add(adModel);
		}
		cursor.close();
		return datas;
	}

	public void close() {
		// Closes the database behind writeDb and readDb. The fields are not reopened, so the
		// manager cannot be used after this.
		helper.close();
	}
}
