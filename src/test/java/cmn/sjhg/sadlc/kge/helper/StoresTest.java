/*
 * Exercises the three local stores. DBHelperManager keeps count records unique by token and
 * source. ModelHelperManager keeps ad models by package name, and its updata changes only the
 * install fields. DownModelHelperManager keeps one download row per package with the progress of
 * three threads. Each test builds its own store on the Robolectric application context.
 */
package cmn.sjhg.sadlc.kge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import cmn.sjhg.sadlc.kge.entity.CountModel;
import cmn.sjhg.sadlc.kge.entity.Model;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	/**
	 * Each test gets a fresh Robolectric application.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static CountModel count(String token, String source) {
		CountModel count = new CountModel();
		count.setToken(token);
		count.setSource(source);
		count.setCountType("click");
		count.setAdType("ts");
		return count;
	}

	private static Model ad(String pkg, int codeId) {
		Model model = new Model();
		model.setPkgName(pkg);
		model.setAdcodeid(codeId);
		model.setToken("tk-" + pkg);
		model.setAppName("App " + pkg);
		model.setAdType("ts");
		model.setComefrom("13");
		model.setFileUrl("http://127.0.0.1/" + pkg + ".apk");
		model.setIsInstall("0");
		model.setInstallTime("t0");
		return model;
	}

	@Test
	public void countRecordsAreAddedOncePerTokenAndComefrom() {
		// Records are keyed by token plus source. Adding a/13 twice stores one row, and the list
		// a/14, b/13, b/13 adds two more, so three rows remain.
		DBHelperManager db = new DBHelperManager(context);
		db.addAdCountModel(count("a", "13"));
		db.addAdCountModel(count("a", "13"));
		db.addListAdCountModel(java.util.Arrays.asList(count("a", "14"), count("b", "13"), count("b", "13")));
		assertEquals(3, db.getAllAdCountModel().size());
		// The lookup uses the token and source of the record passed in. All four stored fields
		// come back.
		CountModel read = db.getAdCountModel(count("a", "14"));
		assertEquals("a", read.getToken());
		assertEquals("14", read.getSource());
		assertEquals("click", read.getCountType());
		assertEquals("ts", read.getAdType());
		assertTrue(db.isExit(count("b", "13")));
		db.delete();
		assertTrue(db.getAllAdCountModel().isEmpty());
		// After delete, getAdCountModel still returns a model, not null, but every field is empty.
		// That is why the token is checked for null instead of the model.
		assertNull(db.getAdCountModel(count("a", "13")).getToken());
	}

	@Test
	public void adModelsAreStoredUpdatedAndDeletedByPackage() {
		ModelHelperManager store = new ModelHelperManager(context);
		store.addAdmodel(ad("p.one", 5));
		store.addAdmodel(ad("p.one", 6));
		store.addAdmodel(ad("p.two", 7));
		assertTrue(store.isExit("p.one"));
		assertFalse(store.isExit("p.none"));
		Model read = store.getAdModel("p.two");
		assertEquals(7, read.getAdcodeid());
		assertEquals("tk-p.two", read.getToken());
		assertEquals("13", read.getComefrom());

		Model changed = ad("p.two", 99);
		changed.setToken("other");
		changed.setIsInstall("1");
		changed.setInstallTime("t1");
		// updata matches on package name and writes only isInstall and installTime. The token
		// "other" and the adcodeid 99 in the changed model are ignored, so 7 and tk-p.two stay.
		store.updata(changed);
		read = store.getAdModel("p.two");
		assertEquals("1", read.getIsInstall());
		assertEquals("t1", read.getInstallTime());
		assertEquals("tk-p.two", read.getToken());
		assertEquals(7, read.getAdcodeid());

		// Deleting by package leaves only p.two, so whatever rows p.one had are all gone.
		store.deleteAdmodel("p.one");
		List<Model> all = store.queryAllDatas();
		assertEquals(1, all.size());
		assertEquals("p.two", all.get(0).getPkgName());
	}

	@Test
	public void downloadInfoKeepsOneRowPerPackageAndEachThreadsProgress() {
		DownModelHelperManager store = new DownModelHelperManager(context);
		// initAdmodel creates the package's row. A second addAdModel for the same package throws a
		// RuntimeException, so each package has at most one row.
		store.initAdmodel(ad("d.one", 11));
		try {
			store.addAdModel(ad("d.one", 12));
			fail("a second row for a package");
		} catch (RuntimeException expected) {
		}
		store.addAdModel(ad("d.two", 13));
		// The CloseGuard errors are reset just before the query so that only a cursor left open by
		// queryThreadNumber could show up. A new row reports 3 threads.
		ShadowCloseGuard.reset();
		assertEquals(3, store.queryThreadNumber("d.one"));
		assertTrue(ShadowCloseGuard.getErrors().isEmpty()); // its cursor is closed
		// updataProgress(pkg, 120, 2) sets only thread 2's progress, so threads 1 and 3 stay at 0.
		// updataThreadNumber overwrites the count without touching the progress.
		store.updataProgress("d.one", 120, 2);
		store.updataThreadNumber("d.one", 1);
		Model read = store.getModel("d.one");
		assertEquals(0, read.getDownProgress1());
		assertEquals(120, read.getDownProgress2());
		assertEquals(0, read.getDownProgress3());
		assertEquals(1, read.getThreadNumber());
		assertEquals(11, read.getAdcodeid());
		assertEquals("http://127.0.0.1/d.one.apk", read.getFileUrl());
		// A package with no row gives an empty Model, not null.
		assertNull(store.getModel("d.none").getPkgName());
		assertEquals(2, store.queryAllDatas().size());
		store.deleteAdModel("d.one");
		// Once the row is gone, queryThreadNumber gives 0. isDownInfo is still true because
		// d.two's row remains.
		assertEquals(0, store.queryThreadNumber("d.one"));
		assertEquals(1, store.queryAllDatas().size());
		assertTrue(store.isDownInfo());
	}
}
