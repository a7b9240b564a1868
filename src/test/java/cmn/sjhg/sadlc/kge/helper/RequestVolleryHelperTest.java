/*
 * Checks that a count sent before RequestVolleryHelper.init never reaches the server, while one
 * sent after it does. The same CountModel is reused with its token changed from "early" to "late",
 * so the single logged post must carry "late". The wait for one post is followed by a 300 ms sleep
 * and a recount, which gives a delayed "early" post time to show up.
 */
package cmn.sjhg.sadlc.kge.helper;

import static org.junit.Assert.assertEquals;

import cmn.sjhg.sadlc.kge.Fixture;
import cmn.sjhg.sadlc.kge.entity.CountModel;
import cmn.sjhg.sadlc.kge.entity.RequestApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestVolleryHelperTest {

	@Test
	public void requestsBeforeInitAreDropped() throws Exception {
		Fixture.serve();
		CountModel count = new CountModel();
		count.setToken("early");
		RequestApi.dataCount(count);
		RequestVolleryHelper.init(RuntimeEnvironment.getApplication());
		count.setToken("late");
		RequestApi.dataCount(count);
		Fixture.waitUntil(() -> Fixture.log("counts.log").size() == 1);
		Thread.sleep(300);
		assertEquals(1, Fixture.log("counts.log").size());
		assertEquals(true, Fixture.log("counts.log").get(0).contains("\"token\":\"late\""));
		Fixture.stop();
	}
}
