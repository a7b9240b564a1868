/*
 * Keeps decoded bitmaps in one process-wide LRU map keyed by URL, created lazily by getInstance
 * and read and filled by ImageWorker.
 */
package cmn.sjhg.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The process's one in-memory cache of loaded images, keyed by URL.
 */
public class ImageCache {
	private static ImageCache INSTANCE;

	private LruCache<String, Bitmap> mMemoryCache;

	private ImageCache() {
		// The limit and sizeOf both count bytes: a 256 MB heap limit gives a 32 MB cache, and past
		// that the least recently used bitmaps are dropped.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ImageCache();
		}
		return INSTANCE;
	}

	public Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}
}
