/*
 * Helpers for the download folder on external storage, for a scan of it for APKs not yet
 * installed, and for showing a base64 image. The scan reads each .apk file's package with
 * getPackageArchiveInfo and skips files it cannot parse and packages already installed. Files that
 * are still .apk.tmp never appear.
 */
package cmn.sjhg.sadlc.kge.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import cmn.sjhg.sadlc.kge.entity.ApkInfos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * The one folder the SDK downloads its APKs into.
	 */
	public static File getDownloadDir(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "kge/download");
		// Creates the folder on first use and does nothing when it already exists.
		dir.mkdirs();
		return dir;
	}

	/**
	 * The complete APKs in the download folder whose package is not installed.
	 */
	public static List<ApkInfos> getUnInstallApks(Context context) {
		List<ApkInfos> list = new ArrayList<ApkInfos>();
		File[] files = getDownloadDir(context).listFiles();
		// listFiles gives null when the folder cannot be listed, and the result is then an empty
		// list.
		if (files == null) {
			return list;
		}
		PackageManager pm = context.getPackageManager();
		for (File file : files) {
			if (!file.getName().endsWith(".apk")) {
				continue;
			}
			String path = file.getAbsolutePath();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
			if (packageInfo == null || AppUtil.checkApkExist(context, packageInfo.packageName)) {
				continue;
			}
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// Info read from an archive has no source paths. Pointing both at the file lets
			// loadLabel and loadIcon read the APK's own label and icon.
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;
			ApkInfos info = new ApkInfos();
			// The id is the entry's position in the returned list; the third APK kept gets 2.
			info.setId(list.size());
			info.setAppName(appInfo.loadLabel(pm).toString());
			info.setPackageName(packageInfo.packageName);
			info.setIcon(appInfo.loadIcon(pm));
			info.setFilePath(path);
			list.add(info);
		}
		return list;
	}

	/**
	 * Sets the base64 PNG on the view.
	 */
	public static void setAssetsImgs(Context context, ImageView view, String base64Png) {
		byte[] bytes = Base64.decode(base64Png, Base64.DEFAULT);
		// decodeByteArray gives null for bytes that are not an image, and a null bitmap leaves the
		// view with no image.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		view.setImageBitmap(bitmap);
	}
}
