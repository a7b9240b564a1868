/*
 * Walks the SDK through what a host app would see, printing one numbered line per step. The small
 * floating window is created and filled with icon ads, and a tap on it swaps in the big window's
 * grid. A tap in the grid downloads an APK and opens the installer, then a push is posted for the
 * second ad and the exit activity is built from the same ad list. The steps share static state
 * that MyWindowManager leaves behind (smallWindowParams, adIconModels), so they must run in this
 * order between Fixture.start and Fixture.stop.
 */
package cmn.sjhg.sadlc.kge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import cmn.sjhg.sadlc.kge.helper.NotificationHelper;
import cmn.sjhg.sadlc.kge.web.ExitMoreActivity;
import cmn.sjhg.sadlc.kge.window.MyWindowManager;
import cmn.sjhg.sadlc.kge.window.WindowBigViews;
import cmn.sjhg.sadlc.kge.window.WindowSmallView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host app's part: run with mvn -q test -Dtest=HostAppExample. */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

	@Test
	public void run() throws Exception {
		Application app = (Application) Fixture.start();
		System.out.println("1. ad server stand-in at " + cmn.sjhg.sadlc.kge.entity.RequestApi.BASEURL);

		MyWindowManager.cSmallWindow(app);
		// cSmallWindow returns before the window is up, so the step polls isWindowShowing instead
		// of reading the params at once.
		Fixture.waitUntil(() -> MyWindowManager.isWindowShowing());
		System.out.println("2. small window at x=" + MyWindowManager.smallWindowParams.x + " y="
				+ MyWindowManager.smallWindowParams.y + ", " + MyWindowManager.adIconModels.size() + " icon ads");

		WindowSmallView small = Fixture.window(WindowSmallView.class);
		// A DOWN and an UP at the same point, with no MOVE between them, is a tap. WindowTest
		// shows that a tap removes the small window and adds WindowBigViews, which is why the grid
		// is looked up there next.
		Fixture.touch(small, MotionEvent.ACTION_DOWN, 5, 5);
		Fixture.touch(small, MotionEvent.ACTION_UP, 5, 5);
		GridView grid = Fixture.child(Fixture.window(WindowBigViews.class), GridView.class);
		System.out.println("3. big window shows " + grid.getAdapter().getCount() + " apps");

		// A null view at position 0 taps the first ad. The download finishes off the main thread,
		// so peekNextStartedActivity polls without consuming the intent, and
		// getNextStartedActivity then takes it.
		grid.performItemClick(null, 0, 0);
		Fixture.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		System.out.println("4. downloaded and opened the installer: " + install.getData());

		// get(1) needs at least two icon ads from step 2. showPush also sends a show count, which
		// step 7 relies on.
		NotificationHelper.getInstance(app).showPush(MyWindowManager.adIconModels.get(1));
		System.out.println("5. notifications posted: " + shadowOf(app.getSystemService(android.app.NotificationManager.class))
				.getAllNotifications().size());

		Intent intent = new Intent(app, ExitMoreActivity.class);
		// The list is copied into a new ArrayList so the extra goes in as a Serializable under
		// "data", which is the key ExitMoreActivity reads.
		intent.putExtra("data", new ArrayList<>(MyWindowManager.adIconModels));
		ExitMoreActivity exit = Robolectric.buildActivity(ExitMoreActivity.class, intent).setup().get();
		// The content frame's first child is the exit screen's root view. Its first child is cast
		// to Gallery so its adapter can be counted.
		ViewGroup exitView = (ViewGroup) ((ViewGroup) exit.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("6. exit screen " + exitView.getClass().getSimpleName() + " slides "
				+ ((android.widget.Gallery) exitView.getChildAt(0)).getAdapter().getCount() + " ads");
		// The click and download counts from step 4 plus the show count from step 5 make three.
		// Waiting for at least three, not exactly three, keeps a later report from stalling the
		// wait.
		Fixture.waitUntil(() -> Fixture.log("counts.log").size() >= 3);
		System.out.println("7. counts the server got: " + Fixture.log("counts.log"));
		Fixture.stop();
	}
}
