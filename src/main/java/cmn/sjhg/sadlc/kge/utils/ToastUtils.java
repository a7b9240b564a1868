/*
 * Maps a duration in milliseconds onto Toast's two lengths and leaves show() to the caller.
 */
package cmn.sjhg.sadlc.kge.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * A Toast for the caller to show: long when the duration is over the short one's 2 s.
	 */
	public static Toast makeText(Context context, String text, int millis) {
		// 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG; 0 and negative values also give
		// short.
		return Toast.makeText(context, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}
}
