/*
 * Tests ExitMoreActivity and its GFlow gallery. The activity takes an ad list from the "data"
 * extra and finishes at once when that list is empty or null. Tapping a slide downloads the APK,
 * opens the installer and sends click and download counts. The gallery advances by itself after
 * about five seconds, moves one item per fling and reports each move to its handle. While
 * dragging, it keeps horizontal moves that have an item to go to and hands every other drag to its
 * parent.
 */
package cmn.sjhg.sadlc.kge.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cmn.sjhg.sadlc.kge.Fixture;
import cmn.sjhg.sadlc.kge.entity.Model;
import cmn.sjhg.sadlc.kge.entity.RequestApi;
import cmn.sjhg.sadlc.kge.uninstallApp.ExitMoreView;
import cmn.sjhg.sadlc.kge.view.gallery.GFlow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {

	/**
	 * Builds a code-100 reply around the fixture's ads.json. Every string value that starts with
	 * "/" is pointed at BASEURL so the ad's URLs reach the test server. The list is then padded
	 * with copies of the first ad until it has n items.
	 */
	private static ArrayList<Model> ads(int n) throws Exception {
		String reply = "{\"code\":100,\"remark\":\"ok\",\"time\":1,\"body\":{\"ads\":"
				+ new String(Files.readAllBytes(new File(Fixture.data, "ads.json").toPath()), "UTF-8") + "}}";
		List<Model> models = RequestApi.parseIconInfo(reply.replace("\"/", "\"" + RequestApi.BASEURL + "/"));
		ArrayList<Model> list = new ArrayList<>(models);
		while (list.size() < n) {
			list.add(models.get(0));
		}
		return list;
	}

	/**
	 * No component is set on the intent; buildActivity supplies ExitMoreActivity.
	 */
	private static ExitMoreActivity open(ArrayList<Model> list) {
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("data", list);
		return Robolectric.buildActivity(ExitMoreActivity.class, intent).setup().get();
	}

	private static GFlow gallery(Activity activity) {
		return Fixture.child(activity.findViewById(android.R.id.content), GFlow.class);
	}

	@Test
	public void exitScreenShowsTheAdsAndATapDownloadsWithAClickCount() throws Exception {
		Application app = (Application) Fixture.start();
		ExitMoreActivity activity = open(ads(2));
		assertTrue(Fixture.child(activity.findViewById(android.R.id.content), ExitMoreView.class) != null);
		GFlow gallery = gallery(activity);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals("Ad app two", Fixture.child(gallery.getAdapter().getView(1, null, gallery), TextView.class).getText());
		// The tap goes to position 1, so the installer must open com.example.ad.two.apk. The click
		// and download counts that follow both carry source 13.
		gallery.performItemClick(null, 1, 1);
		Fixture.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/com.example.ad.two.apk"));
		Fixture.waitUntil(() -> Fixture.log("counts.log").size() == 2);
		String counts = String.join("\n", Fixture.log("counts.log"));
		assertTrue(counts, counts.contains("\"token\":\"tk-two\",\"countType\":\"click\",\"source\":\"13\""));
		assertTrue(counts, counts.contains("\"token\":\"tk-two\",\"countType\":\"download\",\"source\":\"13\""));
		Fixture.stop();
	}

	@Test
	public void exitScreenFinishesWithNoAds() {
		assertTrue(open(new ArrayList<Model>()).isFinishing());
		assertTrue(open(null).isFinishing());
	}

	@Test
	public void gallerySlidesEveryFiveSecondsAndOneItemPerFling() throws Exception {
		Fixture.serve();
		GFlow gallery = gallery(open(ads(3)));
		List<Integer> moves = new ArrayList<>();
		// Every move the gallery reports is recorded, whether it came from the timer or from a
		// fling.
		gallery.setGalleryFlowHandle(moves::add);
		long start = System.currentTimeMillis();
		// The slide timer runs on real time, so this polls with real sleeps for up to 10 s and
		// settles the main looper on each pass until the selection leaves 0. More than 4 s must
		// pass before that happens.
		while (gallery.getSelectedItemPosition() == 0 && System.currentTimeMillis() - start < 10000) {
			Thread.sleep(20);
			settle();
		}
		assertEquals(1, gallery.getSelectedItemPosition());
		assertTrue(System.currentTimeMillis() - start > 4000);
		// A fling from 200 to 50 goes left with a negative velocity and moves to the next item.
		// The fling back goes right and returns to item 1.
		fling(gallery, 200, 50);
		assertEquals(2, gallery.getSelectedItemPosition());
		fling(gallery, 50, 200);
		assertEquals(1, gallery.getSelectedItemPosition());
		// Three moves are recorded: the timed slide to 1, the fling to 2 and the fling back to 1.
		assertEquals(Arrays.asList(1, 2, 1), moves);
		Fixture.stop();
	}

	private static void fling(GFlow gallery, float fromX, float toX) {
		// Both events share one timestamp from the shadow clock. onFling is called directly with
		// the horizontal velocity set to the distance moved.
		long t = android.os.SystemClock.uptimeMillis();
		gallery.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0),
				MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 10, 0), toX - fromX, 0);
		settle();
	}

	/** Steps the clock until the gallery's scroll, which posts itself each step, and onMove have run. */
	private static void settle() {
		// Runs 100 steps of 10 ms, a full second of shadow time. Each step runs at most five
		// queued main-looper tasks, so a scroll that keeps posting itself cannot hold up the loop.
		for (int i = 0; i < 100; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int task = 0; task < 5 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	/** Records what the gallery last asked of its parent. */
	static class Parent extends FrameLayout {
		/**
		 * Stays null until the gallery first calls requestDisallowInterceptTouchEvent.
		 */
		Boolean disallow;

		Parent(Context context) {
			super(context);
		}

		@Override
		public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			disallow = disallowIntercept;
			super.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}

	@Test
	public void galleryHandsVerticalDragsAndDragsPastItsEndsToItsParent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Parent parent = new Parent(activity);
		// Counting java.util.Timer threads, which are named "Timer-" by default, before and after
		// construction shows that the constructor starts none.
		int timers = timers();
		GFlow gallery = new GFlow(activity);
		assertEquals(timers, timers()); // no timer thread until it slides
		gallery.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		parent.addView(gallery);
		activity.setContentView(parent);
		// With item 1 selected there are items on both sides, so a horizontal drag either way has
		// somewhere to go.
		gallery.setSelection(1);
		drag(gallery, -7, 0); // horizontal, with items on both sides: kept
		assertTrue(parent.disallow);
		drag(gallery, 0, 7); // vertical: handed on
		assertFalse(parent.disallow);
		gallery.setSelection(0);
		drag(gallery, 7, 0); // right on the first item: handed on
		assertFalse(parent.disallow);
		gallery.setSelection(2);
		drag(gallery, -7, 0); // left on the last item: handed on
		assertFalse(parent.disallow);
	}

	/**
	 * Counts live threads whose names start with "Timer-", across the whole JVM.
	 */
	private static int timers() {
		return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private static void drag(GFlow gallery, float dx, float dy) {
		// A DOWN at (100, 20) followed by a MOVE by dx and dy. A 7-pixel step is the size every
		// case in the test uses.
		Fixture.touch(gallery, MotionEvent.ACTION_DOWN, 100, 20);
		Fixture.touch(gallery, MotionEvent.ACTION_MOVE, 100 + dx, 20 + dy);
	}
}
