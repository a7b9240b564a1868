/*
 * Downloads an ad's APK with three range threads writing into one .apk.tmp file.
 * initResumeDownload guards each package with a static set, seeds the downmodel row if there is
 * none, and starts startThreads on its own thread. That reads the length and the stored progress
 * per thread, resets the stored thread count to three and starts the PartThreads. The thread that
 * counts the stored number down to zero renames the file, counts the download and opens the
 * installer. The set entry is cleared once all three threads of the run end.
 */
package cmn.sjhg.sadlc.kge.manager.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cmn.sjhg.sadlc.kge.entity.ApkInfos;
import cmn.sjhg.sadlc.kge.entity.ComeFrom;
import cmn.sjhg.sadlc.kge.entity.CountType;
import cmn.sjhg.sadlc.kge.entity.Model;
import cmn.sjhg.sadlc.kge.entity.RequestApi;
import cmn.sjhg.sadlc.kge.entity.Type;
import cmn.sjhg.sadlc.kge.helper.DownModelHelperManager;
import cmn.sjhg.sadlc.kge.utils.AppUtil;
import cmn.sjhg.sadlc.kge.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads an ad's APK in three byte ranges, one thread each, keeping each thread's progress in
 * the downmodel table so that a stopped download goes on where it stood.
 */
public class DownloadResume {
	private static final String TAG = "DownloadResume";
	private static final int THREAD_COUNT = 3;
	/** Packages downloading in this process. */
	private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

	private final Context context;
	private final DownModelHelperManager manager;
	private final Model model;
	private final String pkgName;
	private final ComeFrom comeFrom;
	private File temp;
	private File apk;
	/** Range threads of this run that have not ended. */
	private final AtomicInteger alive = new AtomicInteger(THREAD_COUNT);

	private DownloadResume(Context context, Model model, ComeFrom comeFrom) {
		this.context = context;
		this.manager = new DownModelHelperManager(context);
		this.model = model;
		this.pkgName = model.getPkgName();
		this.comeFrom = comeFrom;
	}

	public static void initResumeDownload(Context context, Model model, ComeFrom comeFrom) {
		// add returns false when the package is already present, so a second tap during a download
		// starts nothing.
		if (!downloading.add(model.getPkgName())) {
			return;
		}
		final DownloadResume download = new DownloadResume(context, model, comeFrom);
		// An empty package name from getModel is taken as no stored row. Only then is a fresh row
		// written with its source, so a resumed download keeps its progress.
		if (TextUtils.isEmpty(download.manager.getModel(download.pkgName).getPkgName())) {
			model.setComefrom(comeFrom.toString());
			download.manager.initAdmodel(model);
		}
		new Thread() {
			@Override
			public void run() {
				download.startThreads();
			}
		}.start();
	}

	/** Splits the file into the three ranges and starts a thread for each, from its stored progress. */
	private void startThreads() {
		int length = contentLength(model.getFileUrl());
		// A length of 0 or -1 ends the run. No PartThread ever starts, so the package is freed
		// here rather than by the alive count.
		if (length <= 0) {
			downloading.remove(pkgName);
			return;
		}
		Model stored = manager.getModel(pkgName);
		int[] progress = { stored.getDownProgress1(), stored.getDownProgress2(), stored.getDownProgress3() };
		File dir = FileUtil.getDownloadDir(context);
		temp = new File(dir, pkgName + ".apk.tmp");
		apk = new File(dir, pkgName + ".apk");
		// finishThread counts this stored number down to find the last thread, so each run must
		// start it at three.
		manager.updataThreadNumber(pkgName, THREAD_COUNT);
		// Example: a length of 10 gives a block of 3 and the ranges 0-2, 3-5 and 6-9; the last
		// range takes the remainder.
		int block = length / THREAD_COUNT;
		for (int i = 0; i < THREAD_COUNT; i++) {
			int start = i * block;
			int end = i == THREAD_COUNT - 1 ? length - 1 : start + block - 1;
			// Numbers 1 to 3 match the downProgress1..3 values read above and the threadNo passed
			// to updataProgress.
			new PartThread(i + 1, start, end, progress[i]).start();
		}
	}

	private static int contentLength(String fileUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fileUrl).openConnection();
			conn.setConnectTimeout(10000);
			// getContentLength is -1 when the header is missing, which startThreads treats like a
			// failure.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLength() : -1;
		} catch (Exception e) {
			Log.w(TAG, "no length for " + fileUrl, e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * One thread's range. It writes from start + progress to end and stores its progress as it goes.
	 */
	private class PartThread extends Thread {
		private final int threadNo;
		private final int start;
		private final int end;
		private int progress;

		PartThread(int threadNo, int start, int end, int progress) {
			this.threadNo = threadNo;
			this.start = start;
			this.end = end;
			this.progress = progress;
		}

		@Override
		public void run() {
			try {
				// Example: range 3-5 with a stored progress of 3 gives 6 > 5, so the range is
				// already complete and only finishThread runs.
				if (start + progress <= end) {
					download();
				}
				finishThread();
			} catch (Exception e) {
				Log.w(TAG, pkgName + " thread " + threadNo + " stopped at " + progress, e);
			} finally {
				// The last of the three threads to end, whether it finished or failed, frees the
				// package so that a later tap can resume.
				if (alive.decrementAndGet() == 0) {
					downloading.remove(pkgName);
				}
			}
		}

		private void download() throws Exception {
			HttpURLConnection conn = (HttpURLConnection) new URL(model.getFileUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Asks for the bytes still missing, with end inclusive: range 3-5 after one byte sends
			// bytes=4-5.
			conn.setRequestProperty("Range", "bytes=" + (start + progress) + "-" + end);
			RandomAccessFile file = new RandomAccessFile(temp, "rw");
			try {
				// Any code but 206 means the range was not honored, so the thread stops without
				// writing and keeps its stored progress.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IllegalStateException("no partial content: " + conn.getResponseCode());
				}
				file.seek(start + progress);
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					progress += len;
					// Progress is stored after every chunk of up to 8192 bytes, so a later run
					// restarts right after the last chunk written.
					manager.updataProgress(pkgName, progress, threadNo);
				}
				in.close();
			} finally {
				file.close();
				conn.disconnect();
			}
			// The stream can end cleanly before the range is full. Throwing here keeps
			// finishThread from counting this thread as done.
			if (start + progress <= end) {
				throw new IllegalStateException("range ended early");
			}
		}

		/**
		 * Lowers the running count; the last thread completes the file.
		 */
		private void finishThread() {
			// All threads of a run share this manager, so locking it makes the read, decrement and
			// write of the stored count one step.
			synchronized (manager) {
				int left = manager.queryThreadNumber(pkgName) - 1;
				manager.updataThreadNumber(pkgName, left);
				if (left > 0) {
					return;
				}
				manager.deleteAdModel(pkgName);
			}
			// Only the thread that saw the count reach zero gets past the lock, so the file is
			// completed once per run.
			temp.renameTo(apk);
			RequestApi.dataCount(model, CountType.DOWNLOAD, Type.get(model.getAdType()), comeFrom);
			final ApkInfos info = new ApkInfos();
			info.setAppName(model.getAppName());
			info.setPackageName(pkgName);
			info.setFilePath(apk.getAbsolutePath());
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AppUtil.installOneApk(context, info);
				}
			});
		}
	}
}
