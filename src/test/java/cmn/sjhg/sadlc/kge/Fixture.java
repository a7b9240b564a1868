package cmn.sjhg.sadlc.kge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import cmn.sjhg.sadlc.kge.entity.RequestApi;
import cmn.sjhg.sadlc.kge.helper.RequestVolleryHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.AdServer;

/** Starts the ad server stand-in on a copy of stubs/data, as a host app's tests would. */
public final class Fixture {
	public static File data;
	public static HttpServer server;

	public static Context start() throws IOException {
		data = Files.createTempDirectory("adserver").toFile();
		for (File f : new File("stubs/data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		server = AdServer.start(0, data);
		RequestApi.BASEURL = AdServer.base(server);
		Context context = RuntimeEnvironment.getApplication();
		RequestVolleryHelper.init(context);
		return context;
	}

	public static void stop() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The lines of a log the stand-in wrote in its data folder. */
	public static List<String> log(String name) throws IOException {
		File file = new File(data, name);
		return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
	}

	/** The views shown as windows. */
	public static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}
}
