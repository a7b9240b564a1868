package cmn.sjhg.sadlc.kge.view.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import cmn.sjhg.sadlc.kge.utils.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gallery that moves one item per timer tick or per fling, and decides for each gesture whether
 * the parent may take over the touches.
 */
public class GFlow extends Gallery {
	/** 滑动回调接口，用于调用者实现自身的逻辑功能 */
	public interface GalleryFlowHandle {
		public void onMove(int position);
	}

	/** 滚动的消息 */
	private final int MSG_SLIDE = 0x0001;
	/** 轮播间隔（毫秒） */
	private final long PERIOD = 5000;
	/**
	 * Wait before the first automatic slide. With PERIOD also 5000 ms, the first move comes 5 s
	 * after start and then every 5 s.
	 */
	private final long delay = 5000;
	/** 滑动后延时一段时间更改UI */
	private final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;

	/** 轮播定时器 */
	private Timer mTimer;
	/** 用于实现轮播动画的定时任务 */
	private TimerTask task;
	/** 是否处于自动轮播中 */
	private boolean isAutoMode = false;
	/** 是否已经锁住的GFlow滚动效果 */
	private boolean isIgnoreFling = false;
	/** 是否允许自动轮播 */
	private boolean isEnableAutoSlide = true;
	/** 每个item的间距 */
	private int mSpacing = 3;
	/** Gallery 滑动更改UI层handle */
	private GalleryFlowHandle mGalleryFlowHandle = null;

	/**
	 * 本次触摸是否仍由自身处理（1 是，0 已交给外部view）
	 */
	private int mKeepTouch = 1;
	/**
	 * 上次x值
	 */
	private float mLastMotionX;
	/**
	 * 上次y值
	 */
	private float mLastMotionY;

	/**
	 * The TimerTask runs on the Timer's own thread, so it posts MSG_SLIDE here to run moveToRight
	 * on the thread that created this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SLIDE: {
				moveToRight();
			}
			}
		}

	};

	public GFlow(final Context context) {
		super(context);
		init(context);
	}

	public GFlow(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public GFlow(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	public void setGalleryFlowHandle(
			final GalleryFlowHandle mGalleryFlowHandle) {
		this.mGalleryFlowHandle = mGalleryFlowHandle;
	}

	/**
	 * 设置是否允许自动轮播 <br>
	 * 注意：此方法如想生效一定要在 <br>
	 * {@link #startAutoSlide()} <br>
	 * {@link #cancelAutoSlide()} <br>
	 * 两个方法前调用<br>
	 * 
	 * @param isEnableAutoSlide
	 *            是否允许自动轮播
	 */
	public void setEnableAutoSlide(final boolean isEnableAutoSlide) {
		this.isEnableAutoSlide = isEnableAutoSlide;
	}

	/**
	 * 取消滚动
	 */
	public void cancelAutoSlide() {
		// Does nothing unless both flags are set. If auto slide was disabled while running, this
		// leaves the timer going, so setEnableAutoSlide must be called before start or cancel.
		if (isEnableAutoSlide && isAutoMode) {
			isAutoMode = false;
			if (task != null) {
				task.cancel();
			}
			if (mTimer != null) {
				mTimer.cancel();
				// A cancelled Timer cannot schedule again, so it is dropped and startAutoSlide
				// builds a new one.
				mTimer = null;
			}
		}
	}

	/**
	 * 开始滚动
	 */
	public void startAutoSlide() {
		// No-op while already running, while disabled, or while flings are ignored.
		if (isEnableAutoSlide && !isAutoMode && !isIgnoreFling) {
			isAutoMode = true;
			if (mTimer == null) {
				mTimer = new Timer();
			}
			if (task != null) {
				task.cancel();
			}
			// A TimerTask can be scheduled only once, so each start builds a new one.
			task = new TimerTask() {

				@Override
				public void run() {
					final Message message = Message.obtain();
					message.what = MSG_SLIDE;
					mHandler.sendMessage(message);
				}
			};

			mTimer.schedule(task, delay, PERIOD);
		}
	}

	/**
	 * 初始化mSpacing距离
	 * 
	 * @param context
	 *            当前上下文
	 */
	private void init(final Context context) {
		try {
			// mSpacing starts as 3 dp; it is converted to pixels and doubled, so if dip2px gives 6
			// px the field becomes 12. On NotFoundException it stays at 3.
			mSpacing = DensityUtil.dip2px(context, mSpacing) * 2;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		// While ignored, the fling is consumed with no move and the timer is left as it is.
		if (isIgnoreFling) {
			return true;
		}
		// Ending to the right of the start point means the previous item. Each fling moves exactly
		// one item whatever its velocity.
		if (e2.getX() > e1.getX()) {
			moveToLeft();
		} else {
			moveToRight();
		}
		// Restarting the timer puts the next automatic slide a full 5 s after the fling.
		cancelAutoSlide();
		startAutoSlide();
		return false;
	}

	private void moveToLeft() {
		onScroll(null, null, -mSpacing, 0);
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		postDelayedHandle();

	}

	private void moveToRight() {
		onScroll(null, null, mSpacing, 0);
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		postDelayedHandle();
	}

	public void setIsIgnoreFling(final boolean isIgnoreFling) {
		this.isIgnoreFling = isIgnoreFling;
	}

	/**
	 * 延时一段时间更改UI
	 */
	private void postDelayedHandle() {
		if (mGalleryFlowHandle != null) {
			// onMove runs 250 ms later so getSelectedItemPosition reports the item the move ends
			// on.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mGalleryFlowHandle.onMove(getSelectedItemPosition());
				}
			}, SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// From DOWN the parent may not intercept, so the gallery keeps the gesture unless a
			// MOVE below hands it back.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Reset on each gesture; once mKeepTouch is 0, no more checks run until the next DOWN.
			mKeepTouch = 1;
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动
			if (mKeepTouch == 1) {
				// 向右移动 首视图 外部view可以获得事件
				if (x - mLastMotionX > 5 && getSelectedItemPosition() == 0) {
					// Dragging right more than 5 px on the first item (or left on the last, below)
					// gives the gesture to the parent, since the gallery has no further item that
					// way.
					mKeepTouch = 0;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				// 向左移动 尾视图 外部view可以获得事件
				if (x - mLastMotionX < -5
						&& getSelectedItemPosition() == getAdapter().getCount() - 1) {
					mKeepTouch = 0;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				// 纵向移动 外部view可以获得事件
				if (Math.abs(y - mLastMotionY) > Math.abs(x - mLastMotionX)
						&& Math.abs(y - mLastMotionY) > 5) {
					// A vertical drag over 5 px that outweighs the horizontal one is left to the
					// parent, for example an enclosing vertical scroller.
					mKeepTouch = 0;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		}

		// Returns true whatever super returns, so this view keeps receiving the rest of the
		// gesture.
		super.dispatchTouchEvent(event);
		return true;
	}
}
