/*
 * Gives a platform drawable id, so the icon needs no resources of the host app.
 */
package cmn.sjhg.sadlc.kge.utils;

public class ColorUtil {

	/**
	 * The small icon of the SDK's notifications.
	 */
	public static int getNotificationIcon() {
		return android.R.drawable.stat_sys_download_done;
	}
}
