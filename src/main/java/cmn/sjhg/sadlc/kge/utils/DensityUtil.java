/*
 * Converts dp to pixels and reads the display width, from the given context's resources and window
 * service.
 */
package cmn.sjhg.sadlc.kge.utils;

import android.content.Context;
import android.view.WindowManager;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5
		// + 0.5, stored as 18.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The display's width in pixels, the figure MyWindowManager gives the small window's x at the
	 * right edge.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
}
