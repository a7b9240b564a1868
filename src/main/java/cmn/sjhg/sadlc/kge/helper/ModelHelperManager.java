/*
 * Reads and writes ad records in the model table through ModelHelper, keyed in practice by package
 * name. Records are added without a duplicate check, later updated with install status and time,
 * and mapped back into Model objects. Every method is synchronized on the manager.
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

public class ModelHelperManager {
	private ModelHelper helper;
	private SQLiteDatabase writeDb;
	private SQLiteDatabase readDb;

	
	/**
	 * Opening both handles here creates the database on first use.
	 */
	public ModelHelperManager(Context context) {
		helper = new ModelHelper(context);
		this.writeDb = helper.getWritableDatabase();
		this.readDb = helper.getReadableDatabase();
	}
	
	/**
	 *  判断某一条记录是否存在，存在：true，不存在：false
	 * @param pkgName
	 * @return
	 */
	public synchronized boolean isExit(String pkgName) {
		// True when at least one row has this package name.
		Cursor cursor = readDb.rawQuery("select * from model where pkgname=?",new String[] { pkgName });	
		if (cursor != null && cursor.getCount() != 0) {
			cursor.close();
			return true;
		}else{
			cursor.close();
			return false;
		}
	}
	
	/**
	 *  查询某一个包名的记录
	 * @param pkgName 包名
	 * @return
	 */
	public synchronized Model getAdModel(String pkgName) {
		Cursor cursor = readDb.rawQuery("select * from model where pkgname=?",new String[] { pkgName });	
		// Returned empty when nothing matches; when one package has several rows, the loop leaves
		// the values of the last row read.
		Model adModel = new Model();
		while (cursor.moveToNext()) {
			adModel.setToken(cursor.getString(cursor.getColumnIndex("token")));
			adModel.setAdType(cursor.getString(cursor.getColumnIndex("type")));
			adModel.setPkgName(cursor.getString(cursor.getColumnIndex("pkgname")));
			adModel.setComefrom(cursor.getString(cursor.getColumnIndex("comefrom")));
			// codeid must hold numeric text here, since it is parsed with no empty check.
			adModel.setAdcodeid(Integer.parseInt(cursor.getString(cursor.getColumnIndex("codeid"))));
			adModel.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
			adModel.setIsInstall(cursor.getString(cursor.getColumnIndex("isinstall")));
			adModel.setInstallTime(cursor.getString(cursor.getColumnIndex("installtime")));
		}
		cursor.close();
		return adModel;
	}
	
	/**
	 * 删除某一条记录
	 */
	public synchronized void deleteAdmodel(String pkgName) {
			// Removes every row with this package name, since the column is not unique.
			writeDb.delete("model", "pkgname=?", new String[] { pkgName });
	}

	/**
	 * 添加一条记录
	 */
	public synchronized void addAdmodel(Model adModel) {
		writeDb.beginTransaction();
		try {
			// No existence check is made, so adding the same package twice gives two rows. codeid
			// is stored as text; for example, 7 becomes "7".
			writeDb.execSQL(
					"insert into model values(null,?,?,?,?,?,?,?,?)",
					new Object[] { adModel.getToken(), adModel.getAdType(),
							adModel.getPkgName(), adModel.getComefrom(),
							adModel.getAdcodeid()+"", adModel.getAppName(),
							adModel.getIsInstall(), adModel.getInstallTime() });
			writeDb.setTransactionSuccessful();
		} finally {
			writeDb.endTransaction();
		}
	}

	/**
	 * 更新状态值
	 */
	public synchronized void updata(Model adModel) {
			ContentValues cv = new ContentValues();
			// Only install status and install time change, for every row of the package; other
			// columns keep their values.
			cv.put("isinstall", adModel.getIsInstall());
			cv.put("installtime", adModel.getInstallTime());
			writeDb.update("model", cv, "pkgname=?",
					new String[] { adModel.getPkgName() });
	}

	/**
	 *  读取所有的记录
	 */
	public synchronized List<Model> queryAllDatas() {
		List<Model> datas = new ArrayList<Model>();
			Cursor cursor = readDb.rawQuery("select * from model", null);
			while (cursor.moveToNext()) {
				Model adModel = new Model();
				adModel.setToken(cursor.getString(cursor.getColumnIndex("token")));
				adModel.setAdType(cursor.getString(cursor.getColumnIndex("type")));
				adModel.setPkgName(cursor.getString(cursor.getColumnIndex("pkgname")));
				adModel.setComefrom(cursor.getString(cursor.getColumnIndex("comefrom")));
				adModel.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
				String id = cursor.getString(cursor.getColumnIndex("codeid"));
				adModel.setIsInstall(cursor.getString(cursor.getColumnIndex("isinstall")));
				adModel.setInstallTime(cursor.getString(cursor.getColumnIndex("installtime")));
				// An empty or null codeid becomes 0; for example, null gives 0 and "7" gives 7.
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
}
