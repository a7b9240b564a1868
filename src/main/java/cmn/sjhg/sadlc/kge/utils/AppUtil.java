/*
 * Two package helpers: one asks PackageManager whether a package is installed, and the other hands
 * an APK file to the system installer with an ACTION_VIEW intent.
 */
package cmn.sjhg.sadlc.kge.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cmn.sjhg.sadlc.kge.entity.ApkInfos;

import java.io.File;

public class AppUtil {

	/**
	 * True when the package is installed.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// A null or empty name counts as not installed without asking PackageManager.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the system installer on the APK file.
	 */
	public static void installOneApk(Context context, ApkInfos info) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(info.getFilePath())),
				"application/vnd.android.package-archive");
		// NEW_TASK lets callers pass any Context, not only an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
