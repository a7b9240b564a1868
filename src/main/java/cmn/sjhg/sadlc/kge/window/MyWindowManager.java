package cmn.sjhg.sadlc.kge.window;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cmn.sjhg.sadlc.kge.ParamsInit;
import cmn.sjhg.sadlc.kge.entity.ApkInfos;
import cmn.sjhg.sadlc.kge.entity.ComeFrom;
import cmn.sjhg.sadlc.kge.entity.Model;
import cmn.sjhg.sadlc.kge.entity.RequestApi;
import cmn.sjhg.sadlc.kge.helper.RequestVolleryHelper;
import cmn.sjhg.sadlc.kge.uninstallApp.OutView;
import cmn.sjhg.sadlc.kge.utils.AppUtil;
import cmn.sjhg.sadlc.kge.utils.FileUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All state is static: one small, big and out window per process, and mContext is the context of
 * the last cSmallWindow call.
 */
@SuppressLint("HandlerLeak")
public class MyWindowManager {
	
	//小悬浮窗
	private static WindowSmallView smallWindow;
	//大窗口
	private static WindowBigViews bigWindow;
	//出口墙
	public static OutView outWindow;
	
	public static LayoutParams smallWindowParams;
	private static LayoutParams bigWindowParams;
	public static LayoutParams outWindowParams;
	
	private static WindowManager mWindowManager;
	
	private static ActivityManager mActivityManager;
	
	private static Context mContext;
	
	private static SharedPreferences sp;
	
	private static SharedPreferences.Editor editor;

	public static List<Model> adIconModels=new ArrayList<>();
	
	public static List<ApkInfos> appInfosList;
	
	public static void cSmallWindow(Context c) {
		mContext = c;
		// "hengshu" holds the orientation recorded when the small window was placed.
		sp = mContext.getSharedPreferences("hengshu",Context.MODE_PRIVATE);
		editor = sp.edit();
		
		SharedPreferences sdkSp = mContext.getSharedPreferences("INITSP",
				Context.MODE_PRIVATE);
		// A stored value of anything but 1 skips the whole flow. A missing key counts as 1.
		int sdkStatus = sdkSp.getInt("sdkStatus", 1);
		if (sdkStatus == 1) {
			// With no icon models held, or any icon app installed, icon data is fetched first;
			// otherwise the window is shown directly.
			if (isAlreadyInstalled()) {
				initData();
			} else {
				handler.post(runnable);
			}
		}
	}

	private static void initData() {
		StringRequest strRequest = new StringRequest(
				Request.Method.POST,
				ParamsInit.getUrl() + RequestApi.URL_TS_ICON,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							// 网络端返回为空
							if (adIconModels != null && adIconModels.size() > 0) {
								handler.post(runnable);
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							List<Model> iconModels = RequestApi
									.parseIconInfo(response);
							if (null != iconModels && iconModels.size() > 0) {
								adIconModels = iconModels;
								handler.post(runnable);
							} else {
								// A parsed empty list with no stored icons posts nothing and
								// starts no retry.
								if (adIconModels != null
										&& adIconModels.size() > 0) {
									handler.post(runnable);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (adIconModels != null && adIconModels.size() > 0) {
							handler.post(runnable);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return RequestApi.getStrCommonParamsRequest(ComeFrom.WINDOW);
			}
		};

		strRequest.setShouldCache(true);
		// The API path serves as the tag, so these requests share one key.
		strRequest.setTag(RequestApi.URL_TS_ICON);
		RequestVolleryHelper.addHttpRequest(strRequest);

	}
	
	
	/**
	 * Failed fetches since the small window was last shown. Message 0 resets it.
	 */
	private static int count = 0;

	/** 创建小窗口 **/
	private static void createSmall() {
		WindowManager windowManager = getWindowManager(mContext);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (smallWindow == null) {
			smallWindow = new WindowSmallView(mContext);
			if (smallWindowParams == null) {
				smallWindowParams = new LayoutParams();
				smallWindowParams.width = WindowSmallView.viewWidth;
				smallWindowParams.height = WindowSmallView.viewHeight;
				// Starts at the right screen edge, half way down: a 1080x1920 screen gives x =
				// 1080, y = 960.
				smallWindowParams.x = screenWidth;
				smallWindowParams.y = screenHeight / 2;
				smallWindowParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
				smallWindowParams.format = PixelFormat.RGBA_8888;
				smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				// 记录方向：竖屏存 1，其余存 0
				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					editor.putInt("orientation", Configuration.ORIENTATION_PORTRAIT);
				}else{
					editor.putInt("orientation", 0);
				}
				// The orientation saved here is compared on later calls to decide whether to reset
				// the position.
				editor.commit();
			}
			try {
				smallWindow.setParams(smallWindowParams);
				windowManager.addView(smallWindow, smallWindowParams);
				removeBigWindow(mContext);
			} catch (Exception e) {
				e.printStackTrace();
				smallWindow = null;
			}

		} else {
			// Defaults to portrait. When the current orientation differs from the saved one, the
			// window goes back to the right edge and middle height of the new dimensions.
			// Otherwise the last position in smallWindowParams is kept.
			int savedOrientation = sp.getInt("orientation", Configuration.ORIENTATION_PORTRAIT);
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (savedOrientation != Configuration.ORIENTATION_PORTRAIT) {
					smallWindowParams.x = screenWidth;
					smallWindowParams.y = screenHeight / 2;
					editor.putInt("orientation", Configuration.ORIENTATION_PORTRAIT);
					editor.commit();
				}
			}else{
				if (savedOrientation == Configuration.ORIENTATION_PORTRAIT) {
					smallWindowParams.x = screenWidth;
					smallWindowParams.y = screenHeight / 2;
					editor.putInt("orientation", 0);
					editor.commit();
				}
			}
			try {
				// Removing and adding again re-attaches the window with the current params.
				// A failure is printed and drops the window, so the next call builds it anew.
				windowManager.removeView(smallWindow);
				windowManager.addView(smallWindow, smallWindowParams);
				removeBigWindow(mContext);
			} catch (Exception e) {
				e.printStackTrace();
				smallWindow = null;
			}
		}
	}

	/**
	 * Message 0 shows the small window and clears the failure count; 1 fetches; 2 counts a failure
	 * and fetches again while the count is under 10. That gives at most 9 retries after the first
	 * failure.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				createSmall();
				count = 0;
				break;
			case 1:
				initData();
				break;
			case 2:
				count = count + 1;
				if (count < 10) {
					initData();
				}
				break;
			}
		}
	};

	static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Drops appInfosList entries whose package name matches an icon model; empty names
			// never match. It always ends by posting message 0.
			appInfosList = FileUtil.getUnInstallApks(mContext);
			if (appInfosList != null && appInfosList.size() > 0) {
				for (int i = 0; i < adIconModels.size(); i++) {
					for (int j = 0; j < appInfosList.size(); j++) {
						String pkgIcon = adIconModels.get(i).getPkgName();
						String pkgInfo = appInfosList.get(j).getPackageName();
						if (!TextUtils.isEmpty(pkgIcon)
								&& !TextUtils.isEmpty(pkgInfo)) {
							if (pkgIcon.equals(pkgInfo)) {
								appInfosList.remove(j--);
							}
						}
					}
				}
			}
			handler.sendEmptyMessage(0);
		}
	};

	/** 没有图标数据或任一图标应用已安装时返回true **/
	private static boolean isAlreadyInstalled() {
		boolean flag = true;
		if (adIconModels == null || adIconModels.size() == 0) {
			return true;
		} else {
			flag = false;
			for (int i = 0; i < adIconModels.size(); i++) {
				Model iconInfo = adIconModels.get(i);
				// Stops at the first icon app found installed.
				if (AppUtil.checkApkExist(mContext, iconInfo.getPkgName())) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/** 移除小窗口 **/
	public static void removeSmallWindow(Context c) {
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(c);
			windowManager.removeView(smallWindow);
			smallWindow = null;
		}
	}
	
	
	/** 创建大窗口 **/
	public static void createBigWindow(Context c) {
		WindowManager windowManager = getWindowManager(c);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (bigWindow == null) {
			bigWindow = new WindowBigViews(c);
			if (bigWindowParams == null) {
				bigWindowParams = new LayoutParams();
				// Centred: a screen 1080 wide with a view 600 wide gives x = 540 - 300 = 240.
				bigWindowParams.x = screenWidth / 2 - WindowBigViews.viewWidth
						/ 2;
				bigWindowParams.y = screenHeight / 2
						- WindowBigViews.viewHeight / 2;
				bigWindowParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
				bigWindowParams.format = PixelFormat.RGBA_8888;
				bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				bigWindowParams.width = WindowBigViews.viewWidth;
				bigWindowParams.height = WindowBigViews.viewHeight;
			}
			try {
				windowManager.addView(bigWindow, bigWindowParams);
			} catch (RuntimeException e) {
				bigWindow = null;
				throw e;
			}
		}
	}
	
	public static void cOutWindow(Context context){
		createOutWindow(context);
	}
	
	private static void createOutWindow(Context c){
		WindowManager windowManager = getWindowManager(c);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (outWindow == null) {
			outWindow = new OutView(c);
			if (outWindowParams == null) {
				outWindowParams = new LayoutParams();
				outWindowParams.width = OutView.viewWidth;
				outWindowParams.height = OutView.viewHeight;
				outWindowParams.x = screenWidth / 2
						- OutView.viewWidth / 2;
				outWindowParams.y = screenHeight / 2
						- OutView.viewHeight / 2;
				outWindowParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
				outWindowParams.format = PixelFormat.RGBA_8888;
				outWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			}
			try {
				windowManager.addView(outWindow, outWindowParams);
			} catch (RuntimeException e) {
				outWindow = null;
				throw e;
			}
		}
	}

	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(bigWindow);
			// Clearing the field lets createBigWindow build a new view, and makes BigShowNow
			// false.
			bigWindow = null;
		}
	}
	
	public static boolean BigShowNow() {
		return bigWindow != null;
	}
	
	/** 移除出口墙窗口 **/
	public static void removeOutWindow(Context c) {
		if (outWindow != null) {
			WindowManager windowManager = getWindowManager(c);
			windowManager.removeView(outWindow);
			outWindow = null;
		}
	}
	public static boolean outShowNow() {
		return outWindow != null;
	}
	/**
	 * 
	 * 是否有悬浮窗显示在屏幕上
	 * 
	 * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
	 */
	public static boolean isWindowShowing() {
		// The out window is not counted here.
		return smallWindow != null || bigWindow != null;
	}
	
	/**
	 * 
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @param context
	 * 
	 *            上下文
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		// Cached from the first context passed in; later contexts are not used.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}
	
	/**
	 * 
	 * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
	 * 
	 * @param context
	 * 
	 *            可传入应用程序上下文。
	 * @return ActivityManager的实例。
	 */
	private static ActivityManager getActivityManager(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}
	

}
