/*
 * Shows an image on an ImageView in up to three steps. A cache hit is set at once on the calling
 * thread. Otherwise the placeholder is set and processBitmap runs on a shared two-thread pool, and
 * a non-null result is posted to the main looper, where it is set and cached. Subclasses supply
 * processBitmap, and setImageCache must come before loadImage for hits and stores to happen.
 */
package cmn.sjhg.imageloader.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import cmn.sjhg.imageloader.ImageCache;
import cmn.sjhg.sadlc.kge.utils.FileUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sets an image on a view: from the cache at once, else the placeholder while the image is
 * fetched off the main thread.
 */
public abstract class ImageWorker {
	/**
	 * Static, so every worker in the process shares these two threads: at most two fetches run at
	 * once and the rest queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	protected Context mContext;
	private ImageCache mImageCache;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	/**
	 * @param placeholder
	 *            a base64 PNG, shown until the image arrives and kept when it can't be had
	 */
	public void loadImage(final String url, final ImageView view, String placeholder) {
		Bitmap cached = TextUtils.isEmpty(url) || mImageCache == null ? null : mImageCache.getBitmap(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (!TextUtils.isEmpty(placeholder)) {
			FileUtil.setAssetsImgs(mContext, view, placeholder);
		}
		// An empty URL leaves only the placeholder.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = processBitmap(url);
				if (bitmap == null) {
					return;
				}
				// The bitmap is set and cached on the main thread, since views may only be changed
				// there.
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
						if (mImageCache != null) {
							mImageCache.addBitmap(url, bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches and decodes the image, off the main thread; null when it can't be had.
	 */
	protected abstract Bitmap processBitmap(String url);
}
