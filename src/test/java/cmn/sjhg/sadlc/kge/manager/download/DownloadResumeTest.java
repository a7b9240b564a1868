/*
 * Rebuilds what an interrupted three-thread download leaves behind: a row whose threads each have
 * 100 bytes of progress, and a .tmp file holding those bytes. It then checks that
 * initResumeDownload fetches only the missing part of each range, assembles the whole APK, opens
 * the installer on it, drops the row and sends one download count.
 */
package cmn.sjhg.sadlc.kge.manager.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cmn.sjhg.sadlc.kge.Fixture;
import cmn.sjhg.sadlc.kge.entity.ComeFrom;
import cmn.sjhg.sadlc.kge.entity.Model;
import cmn.sjhg.sadlc.kge.entity.RequestApi;
import cmn.sjhg.sadlc.kge.helper.DownModelHelperManager;
import cmn.sjhg.sadlc.kge.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {

	@Test
	public void aStoppedDownloadResumesFromItsProgressAndEndsWithTheWholeFile() throws Exception {
		Application app = (Application) Fixture.start();
		byte[] served = Files.readAllBytes(new File(Fixture.data, "one.apk").toPath());
		Model model = new Model();
		model.setPkgName("com.example.ad.one");
		model.setToken("tk-one");
		model.setAdType("ts");
		model.setFileUrl(RequestApi.BASEURL + "/one.apk");

		// What a download that stopped after 100 bytes of each of its three ranges left behind.
		DownModelHelperManager store = new DownModelHelperManager(app);
		store.initAdmodel(model);
		// The file is split into three blocks of length/3. With 3000 bytes, the ranges asked for
		// are 100-999, 1100-1999 and 2100-2999. Thread 3's range runs to the last byte, so any
		// remainder of the division falls to it.
		int block = served.length / 3;
		byte[] part = new byte[served.length];
		for (int thread = 1; thread <= 3; thread++) {
			store.updataProgress(model.getPkgName(), 100, thread);
			// Copies the first 100 bytes of each block to the same offset in an otherwise zeroed
			// buffer. Only a file whose remaining bytes really come from the server can match the
			// served file at the end.
			System.arraycopy(served, (thread - 1) * block, part, (thread - 1) * block, 100);
		}
		// The partial file is named after the package with .apk.tmp, in FileUtil's download
		// directory.
		Files.write(new File(FileUtil.getDownloadDir(app), "com.example.ad.one.apk.tmp").toPath(), part);

		DownloadResume.initResumeDownload(app, model, ComeFrom.EXIT);
		DownloadResume.initResumeDownload(app, model, ComeFrom.EXIT); // already downloading: nothing
		Fixture.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		File apk = new File(shadowOf(app).getNextStartedActivity().getData().getPath());
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

		// The three threads may request in any order, so the Range lines are sorted before they
		// are compared.
		List<String> ranges = Fixture.log("access.log").stream().filter(l -> l.contains("bytes="))
				.sorted().collect(Collectors.toList());
		assertEquals(Arrays.asList("GET /one.apk bytes=100-" + (block - 1), "GET /one.apk bytes=" + (block + 100) + "-"
				+ (2 * block - 1), "GET /one.apk bytes=" + (2 * block + 100) + "-" + (served.length - 1)), ranges);
		// After completion, getModel returns an empty model, which shows the download row was
		// deleted.
		assertNull(store.getModel(model.getPkgName()).getPkgName());
		Fixture.waitUntil(() -> Fixture.log("counts.log").size() == 1);
		// Exactly one download count is sent, with ComeFrom.EXIT as source "13".
		assertTrue(Fixture.log("counts.log").get(0).contains("\"countType\":\"download\",\"source\":\"13\""));
		Fixture.stop();
	}
}
