package cmn.sjhg.sadlc.kge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cmn.sjhg.sadlc.kge.entity.RequestApi;
import cmn.sjhg.sadlc.kge.helper.RequestVolleryHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.AdServer;

/** Starts the ad server stand-in on a copy of stubs/data, as a host app's tests would. */
public final class Fixture {
	public static File data;
	public static HttpServer server;

	public static Context start() throws IOException {
		serve();
		Context context = RuntimeEnvironment.getApplication();
		RequestVolleryHelper.init(context);
		return context;
	}

	/** Starts the stand-in and points RequestApi.BASEURL at it, leaving Volley alone. */
	public static void serve() throws IOException {
		// A new temp folder on each call keeps one test's logs and edits from reaching the next.
		data = Files.createTempDirectory("adserver").toFile();
		for (File f : new File("stubs/data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		server = AdServer.start(0, data);
		RequestApi.BASEURL = AdServer.base(server);
	}

	public static void stop() {
		// A delay of 0 stops the server at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitUntil(Check condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Results from background threads are posted to the main looper, which Robolectric
			// runs only when idled here; the sleep gives the pool threads time between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The lines of a log the stand-in wrote in its data folder. */
	public static List<String> log(String name) throws IOException {
		File file = new File(data, name);
		return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
	}

	/** The shown window of this type, or null. */
	public static <T extends View> T window(Class<T> type) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Searches the views added through the shadowed window manager; the first one of the type
		// wins.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (type.isInstance(v)) {
				return type.cast(v);
			}
		}
		return null;
	}

	/** The first view of this type in the tree, or null. */
	public static <T extends View> T child(View v, Class<T> type) {
		// Depth-first, checking the view itself before its children.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = child(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now. The event's raw and view coordinates start equal
		// to x and y, and WindowSmallView reads both.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
}
