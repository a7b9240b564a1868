/*
 * Tests the floating windows MyWindowManager adds. The small window shows after the icon ads load
 * and can be dragged, snapping to the nearer side on release. A tap on it swaps in the big window,
 * whose grid lists the ads and downloaded APKs. The exit wall lists only downloaded APKs.
 * MyWindowManager keeps its ads, params and cached WindowManager in static fields, so setUp clears
 * them and tearDown removes all three windows to keep one test from leaking into the next.
 */
package cmn.sjhg.sadlc.kge.window;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cmn.sjhg.sadlc.kge.Fixture;
import cmn.sjhg.sadlc.kge.uninstallApp.OutView;
import cmn.sjhg.sadlc.kge.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = (Application) Fixture.start();
		// These statics keep their values from earlier tests in the same JVM, so they are reset
		// before each test.
		MyWindowManager.adIconModels = new ArrayList<>();
		MyWindowManager.smallWindowParams = null;
	}

	@After
	public void tearDown() {
		// All three windows are removed whether or not the test opened them.
		MyWindowManager.removeSmallWindow(app);
		MyWindowManager.removeBigWindow(app);
		MyWindowManager.removeOutWindow(app);
		Fixture.stop();
	}

	private WindowSmallView showSmall() throws Exception {
		MyWindowManager.cSmallWindow(app);
		// The window appears only after cSmallWindow's ad request returns, so this polls for it.
		Fixture.waitUntil(() -> Fixture.window(WindowSmallView.class) != null);
		return Fixture.window(WindowSmallView.class);
	}

	private GridView openBig() throws Exception {
		WindowSmallView small = showSmall();
		Fixture.touch(small, MotionEvent.ACTION_DOWN, 5, 5);
		Fixture.touch(small, MotionEvent.ACTION_UP, 5, 5);
		// A tap must replace the small window rather than add the big one next to it.
		assertNull(Fixture.window(WindowSmallView.class));
		return Fixture.child(Fixture.window(WindowBigViews.class), GridView.class);
	}

	private void downloaded(String apk) throws Exception {
		// Copies a fixture APK straight into the download directory, as if it had already been
		// downloaded.
		Files.copy(new File(Fixture.data, apk).toPath(), new File(FileUtil.getDownloadDir(app), apk).toPath());
	}

	private int iconWidth(GridView grid, int position) {
		// Reads the width of the bitmap in a freshly built grid cell, which tells the placeholder
		// icon (128 wide) apart from the fetched logo (48 wide).
		ImageView icon = Fixture.child(grid.getAdapter().getView(position, null, grid), ImageView.class);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void smallWindowShowsIconAdsAtRightEdgeHalfWayDown() throws Exception {
		showSmall();
		WindowManager wm = (WindowManager) app.getSystemService(WindowManager.class);
		assertEquals(2, MyWindowManager.adIconModels.size());
		String asked = Fixture.log("access.log").get(0);
		// The first request is the POST for icon ads, carrying source 14 and the common version
		// parameter.
		assertTrue(asked, asked.startsWith("POST /ts/list_icons ") && asked.contains("source=14") && asked.contains("version=V2.2.9"));
		// The window starts with x at the display width, on the right side, and y at half the
		// display height.
		assertEquals(wm.getDefaultDisplay().getWidth(), MyWindowManager.smallWindowParams.x);
		assertEquals(wm.getDefaultDisplay().getHeight() / 2, MyWindowManager.smallWindowParams.y);
		assertTrue(MyWindowManager.isWindowShowing());
		MyWindowManager.removeSmallWindow(app);
		assertFalse(MyWindowManager.isWindowShowing());
		assertNull(Fixture.window(WindowSmallView.class));
	}

	@Test
	public void dragMovesTheSmallWindowAndReleaseSnapsToTheNearerEdge() throws Exception {
		WindowSmallView small = showSmall();
		// A DOWN at (10,10) and a MOVE to (100,50) give x=90 and y=40. The window's position is
		// the touch point minus the point first pressed.
		Fixture.touch(small, MotionEvent.ACTION_DOWN, 10, 10);
		Fixture.touch(small, MotionEvent.ACTION_MOVE, 100, 50);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) small.getLayoutParams();
		assertEquals(90, params.x);
		assertEquals(40, params.y);
		// Releasing at x=90 snaps to the left side, x=0. Releasing after a drag to 250 (x=240)
		// snaps to the right side, at the display width.
		Fixture.touch(small, MotionEvent.ACTION_UP, 100, 50);
		assertEquals(0, ((WindowManager.LayoutParams) small.getLayoutParams()).x);
		Fixture.touch(small, MotionEvent.ACTION_DOWN, 10, 10);
		Fixture.touch(small, MotionEvent.ACTION_MOVE, 250, 60);
		Fixture.touch(small, MotionEvent.ACTION_UP, 250, 60);
		assertEquals(app.getSystemService(WindowManager.class).getDefaultDisplay().getWidth(),
				((WindowManager.LayoutParams) small.getLayoutParams()).x);
		assertTrue(small.isAttachedToWindow());
	}

	@Test
	public void tapOpensBigWindowOfAdsAndDownloadedApksAndItsCloseBringsBackTheSmallOne() throws Exception {
		// Two ads plus three.apk make three cells, because one.apk belongs to the first ad's
		// package and is not listed again.
		downloaded("one.apk"); // the package of the first ad: left out
		downloaded("three.apk");
		File logo = new File(Fixture.data, "logo.png");
		File away = new File(Fixture.data, "away.png");
		// With logo.png renamed, the server cannot serve it and the icons keep the placeholder.
		// The wait, sleep and looper idle let the failed fetch finish before checking that nothing
		// replaced the placeholder.
		logo.renameTo(away);
		GridView grid = openBig();
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Ad app three", Fixture.child(grid.getAdapter().getView(2, null, grid), TextView.class).getText());
		assertEquals(128, iconWidth(grid, 0)); // the placeholder while the server has no logo
		Fixture.waitUntil(() -> Fixture.log("access.log").contains("GET /logo.png"));
		Thread.sleep(200);
		shadowOf(app.getMainLooper()).idle();
		assertEquals(128, iconWidth(grid, 0));
		away.renameTo(logo);
		// Once the logo is back, cell 1 fetches it at 48 pixels wide.
		Fixture.waitUntil(() -> iconWidth(grid, 1) == 48);
		assertEquals(48, iconWidth(grid, 0)); // now from the cache

		// Since com.example.ad.one's APK is already in the download directory, the installer opens
		// on that file, and the access log shows one.apk was never requested.
		grid.performItemClick(null, 0, 0); // the ad's APK is downloaded: installed, not fetched again
		assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/one.apk"));
		assertFalse(String.join("\n", Fixture.log("access.log")).contains("GET /one.apk"));

		// The view with id 9 closes the big window. The small one comes back asynchronously, so it
		// is polled for.
		Fixture.window(WindowBigViews.class).findViewById(9).performClick();
		Fixture.waitUntil(() -> Fixture.window(WindowSmallView.class) != null);
		assertNull(Fixture.window(WindowBigViews.class));
	}

	@Test
	public void adTapDownloadsTheApkAndOpensTheInstaller() throws Exception {
		GridView grid = openBig();
		grid.performItemClick(null, 0, 0);
		// The toast is shown as soon as the download starts.
		assertEquals("正在下载中......", ShadowToast.getTextOfLatestToast());
		Fixture.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer is opened with ACTION_VIEW on the downloaded file and the APK MIME type.
		// The file is named after the ad's package and must match the served bytes exactly.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("com.example.ad.one.apk", apk.getName());
		assertArrayEquals(Files.readAllBytes(new File(Fixture.data, "one.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// A click and a download count are sent, both carrying the small window's source 14. The
		// big window is closed by the time of the check.
		Fixture.waitUntil(() -> Fixture.log("counts.log").size() == 2);
		String counts = String.join("\n", Fixture.log("counts.log"));
		assertTrue(counts, counts.contains("\"token\":\"tk-one\",\"countType\":\"click\",\"source\":\"14\""));
		assertTrue(counts, counts.contains("\"token\":\"tk-one\",\"countType\":\"download\",\"source\":\"14\""));
		assertNull(Fixture.window(WindowBigViews.class));
	}

	@Test
	public void goOpensAnInstalledApp() throws Exception {
		openBig();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.ad.one";
		// Registering the package and a launcher activity for it lets the launch intent for
		// com.example.ad.one resolve, so the view with id 11 starts com.example.ad.one.Main.
		shadowOf(app.getPackageManager()).installPackage(installed);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.ad.one";
		launcher.activityInfo.name = "com.example.ad.one.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.ad.one"), launcher);
		View go = Fixture.window(WindowBigViews.class).findViewById(11);
		go.performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.ad.one.Main", started.getComponent().getClassName());

		MyWindowManager.removeBigWindow(app);
		// With no ads, the same view only closes the big window, and the small window is brought
		// back.
		MyWindowManager.adIconModels = new ArrayList<>();
		MyWindowManager.createBigWindow(app);
		Fixture.window(WindowBigViews.class).findViewById(11).performClick(); // no ad: GO only closes
		assertFalse(MyWindowManager.BigShowNow());
		Fixture.waitUntil(() -> Fixture.window(WindowSmallView.class) != null);
	}

	@Test
	public void windowsThatCannotBeAddedAreNotTakenAsShown() throws Exception {
		WindowManager real = app.getSystemService(WindowManager.class);
		int[] denied = { 0 };
		// Swaps the private static WindowManager that MyWindowManager caches for a proxy. The
		// proxy throws BadTokenException on every addView and forwards all other calls to the real
		// manager. The old value is put back at the end so showSmall can prove that windows show
		// again.
		Field cached = MyWindowManager.class.getDeclaredField("mWindowManager");
		cached.setAccessible(true);
		Object before = cached.get(null);
		cached.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { WindowManager.class }, (proxy, method, args) -> {
			if (method.getName().equals("addView")) { // as without the overlay permission
				denied[0]++;
				throw new WindowManager.BadTokenException("permission denied for window type 2003");
			}
			return method.invoke(real, args);
		}));
		// cSmallWindow catches the failure itself: it raises no error, addView is tried exactly
		// once, and the window is not taken as showing. createBigWindow and cOutWindow pass the
		// exception on, and neither marks its window as shown.
		MyWindowManager.cSmallWindow(app);
		Fixture.waitUntil(() -> denied[0] == 1);
		assertFalse(MyWindowManager.isWindowShowing());
		assertThrows(WindowManager.BadTokenException.class, () -> MyWindowManager.createBigWindow(app));
		assertFalse(MyWindowManager.BigShowNow());
		assertThrows(WindowManager.BadTokenException.class, () -> MyWindowManager.cOutWindow(app));
		assertFalse(MyWindowManager.outShowNow());
		cached.set(null, before);
		showSmall();
	}

	@Test
	public void cSmallWindowShowsNothingWhenTheSdkIsOff() throws Exception {
		// sdkStatus 0 in the INITSP preferences makes cSmallWindow do nothing. The sleep and
		// looper idle give any request time to happen, and the access log must stay empty.
		app.getSharedPreferences("INITSP", 0).edit().putInt("sdkStatus", 0).commit();
		MyWindowManager.cSmallWindow(app);
		Thread.sleep(500);
		shadowOf(app.getMainLooper()).idle();
		assertFalse(MyWindowManager.isWindowShowing());
		assertTrue(Fixture.log("access.log").isEmpty());
	}

	@Test
	public void aFailingServerIsAskedTenTimesAndThenNoMore() throws Exception {
		// Without ads.json, the ad request fails. It is sent exactly ten times, with a one-second
		// pause before the recount to check that no eleventh arrives, and the window never shows.
		new File(Fixture.data, "ads.json").delete();
		MyWindowManager.cSmallWindow(app);
		Fixture.waitUntil(() -> Fixture.log("access.log").size() >= 10);
		Thread.sleep(1000);
		shadowOf(app.getMainLooper()).idle();
		assertEquals(10, Fixture.log("access.log").size());
		assertFalse(MyWindowManager.isWindowShowing());
	}

	@Test
	public void exitWallListsDownloadedApksInstallsOnTapAndCloses() throws Exception {
		downloaded("three.apk");
		// The exit wall is added synchronously, and its grid lists only the downloaded APK, here
		// three.apk.
		MyWindowManager.cOutWindow(app);
		OutView out = Fixture.window(OutView.class);
		assertTrue(MyWindowManager.outShowNow());
		GridView grid = Fixture.child(out, GridView.class);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/three.apk"));
		ArrayList<View> close = new ArrayList<>();
		// The close button is found by its label text. Clicking it removes the exit wall and
		// clears outShowNow.
		out.findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
		close.get(0).performClick();
		assertFalse(MyWindowManager.outShowNow());
		assertNull(Fixture.window(OutView.class));
	}
}
