/*
 * Holds one Volley request queue for the process: init builds it once from a context, and
 * addHttpRequest queues requests on it.
 */
package cmn.sjhg.sadlc.kge.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 统一管理Volley的帮助类，所有的Volley请求应该使用此帮助类。
 */
public class RequestVolleryHelper {
	private static final String TAG = RequestVolleryHelper.class.getSimpleName();

	private static RequestVolleryHelper INSTANCE = null;

	private RequestQueue mRequestQueue;

	private RequestVolleryHelper(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		mRequestQueue.start();
	}

	private static boolean inited = false;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public synchronized static void init(Context context) {
		// Later calls keep the first queue and only log a warning.
		if (INSTANCE == null) {
			INSTANCE = new RequestVolleryHelper(context);
			inited = true;
			Log.i(TAG, "init RequestVolleryHelper.");
		} else {
			Log.w(TAG, "already inited RequestVolleryHelper.");
		}
	}

	/**
	 * 添加一条Volley请求
	 * 
	 * @param request
	 */
	public synchronized static void addHttpRequest(Request<?> request) {
		// Before init, requests are dropped with a warning instead of being queued.
		if (!inited) {
			Log.w(TAG, "not inited RequestVolleryHelper.");
			return;
		}

		INSTANCE.mRequestQueue.add(request);
	}
}
