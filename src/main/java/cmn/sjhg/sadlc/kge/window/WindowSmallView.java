/*
 * A 50 dp square ImageView shown as a floating window. Its window params come from setParams,
 * which must be called before any drag. DOWN records the touch point in the view and on screen,
 * and a move past the touch slop turns the gesture into a drag that moves the window with the
 * finger. UP after a drag snaps x to an edge; UP without one swaps this window for the big one
 * through MyWindowManager. The image is the first icon ad's logo when MyWindowManager holds any.
 */
package cmn.sjhg.sadlc.kge.window;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import cmn.sjhg.imageloader.ImageCache;
import cmn.sjhg.imageloader.loader.ImageFetcher;
import cmn.sjhg.imageloader.loader.ImageWorker;
import cmn.sjhg.sadlc.kge.utils.DensityUtil;

/**
 * The small floating window: the first icon ad's logo. A drag moves it and snaps it to the nearer
 * screen edge; a tap opens the big window.
 */
public class WindowSmallView extends ImageView {
	/**
	 * Static and set by each constructor to 50 dp in pixels.
	 */
	public static int viewWidth;
	public static int viewHeight;

	private Context mContext;
	private WindowManager windowManager;
	private WindowManager.LayoutParams mParams;
	private int touchSlop;
	private float xDownInScreen;
	private float yDownInScreen;
	private float xInView;
	private float yInView;
	private boolean dragged;

	public WindowSmallView(Context context) {
		super(context);
		mContext = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		viewWidth = DensityUtil.dip2px(context, 50);
		viewHeight = viewWidth;
		setScaleType(ScaleType.FIT_XY);
		setBackgroundColor(Color.GREEN);
		if (MyWindowManager.adIconModels != null && MyWindowManager.adIconModels.size() > 0) {
			ImageWorker imageLoader = new ImageFetcher(context);
			imageLoader.setImageCache(ImageCache.getInstance(context));
			imageLoader.loadImage(MyWindowManager.adIconModels.get(0).getLogo(), this, null);
		}
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once past the slop, dragged stays true until the next DOWN, so small moves after
			// that still move the window.
			if (Math.abs(event.getRawX() - xDownInScreen) > touchSlop
					|| Math.abs(event.getRawY() - yDownInScreen) > touchSlop) {
				dragged = true;
			}
			if (dragged) {
				// Subtracting the offset keeps the first touched point under the finger: touching
				// at 20,20 in the view and moving to 300,500 on screen puts the window at 280,480.
				mParams.x = (int) (event.getRawX() - xInView);
				mParams.y = (int) (event.getRawY() - yInView);
				windowManager.updateViewLayout(this, mParams);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragged) {
				int screenWidth = DensityUtil.getScreenWidth(mContext);
				// Picks the edge by where the finger lifts. With a 1080 px screen, a release at
				// 500 snaps to 0 and a release at 540 snaps to 1080.
				mParams.x = event.getRawX() < screenWidth / 2 ? 0 : screenWidth;
				windowManager.updateViewLayout(this, mParams);
			} else {
				// The big window is created before the small one is removed.
				MyWindowManager.createBigWindow(mContext);
				MyWindowManager.removeSmallWindow(mContext);
			}
			break;
		}
		// Consuming every event keeps MOVE and UP coming to this view after DOWN.
		return true;
	}
}
