/*
 * Checks RequestApi's reply parsing and its count posts. A reply parses only with code 100 and
 * remark, time and body all present, and the ad lists must be non-empty. Each dataCount call is
 * expected to appear as one POST whose "data" array holds the counted records, next to a "common"
 * object of shared parameters.
 */
package cmn.sjhg.sadlc.kge.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cmn.sjhg.sadlc.kge.Fixture;

import java.nio.file.Files;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestApiTest {

	/**
	 * Builds the full envelope the parsers accept. The second test drops remark or time, or
	 * changes the code to 101, to show that each of those alone turns the result into null.
	 */
	private static String reply(int code, String body) {
		return "{\"code\":" + code + ",\"remark\":\"ok\",\"time\":1,\"body\":" + body + "}";
	}

	private static Model ad(String token) {
		Model model = new Model();
		model.setToken(token);
		return model;
	}

	@Test
	public void serverRepliesBecomeModels() throws Exception {
		// The ads array is read from stubs/data/ads.json relative to the working directory and
		// wrapped as {"ads":[...]}, the body shape parseIconInfo and parseTsInfo read.
		String ads = "{\"ads\":" + new String(Files.readAllBytes(new File("stubs/data/ads.json").toPath()), "UTF-8") + "}";
		// Both list parsers are held to the same expectations on the same reply: two models in
		// file order, with fields taken over unchanged.
		for (List<Model> models : Arrays.asList(RequestApi.parseIconInfo(reply(100, ads)), RequestApi.parseTsInfo(reply(100, ads)))) {
			assertEquals(2, models.size());
			assertEquals("com.example.ad.two", models.get(1).getPkgName());
			assertEquals(101, models.get(0).getAdcodeid());
			assertEquals("ts", models.get(0).getAdType());
		}
		// parsePsInfo reads the body as a single ad object, not an ads array. The adType "ps"
		// comes from the parser, since this body has none.
		Model ps = RequestApi.parsePsInfo(reply(100, "{\"token\":\"p1\",\"appName\":\"Push\"}"));
		assertEquals("Push", ps.getAppName());
		assertEquals("ps", ps.getAdType());

		// ComeFrom.WINDOW is sent as source "14", and the version parameter is
		// RequestApi.versionCode.
		Map<String, String> params = RequestApi.getStrCommonParamsRequest(ComeFrom.WINDOW);
		assertEquals("14", params.get("source"));
		assertEquals(RequestApi.versionCode, params.get("version"));
	}

	@Test
	public void anythingButAFullCode100ReplyGivesNull() {
		String ad = "{\"ads\":[{\"token\":\"a\"}]}";
		List<String> bad = Arrays.asList(reply(101, ad), "{\"code\":100,\"time\":1,\"body\":" + ad + "}",
				"{\"code\":100,\"remark\":\"ok\",\"body\":" + ad + "}", "not json", "");
		for (String reply : bad) {
			assertNull(reply, RequestApi.parseIconInfo(reply));
			assertNull(reply, RequestApi.parseTsInfo(reply));
			assertNull(reply, RequestApi.parsePsInfo(reply));
		}
		// A well-formed code-100 reply with no ads key, or an empty ads array, also gives null
		// from the list parsers rather than an empty list.
		for (String reply : Arrays.asList(reply(100, "{}"), reply(100, "{\"ads\":[]}"))) {
			assertNull(reply, RequestApi.parseIconInfo(reply));
			assertNull(reply, RequestApi.parseTsInfo(reply));
		}
	}

	@Test
	public void countsArePostedWithTheCommonParams() throws Exception {
		Fixture.start();
		CountModel one = new CountModel();
		one.setToken("c2");
		one.setCountType("install");
		// The four-argument form stamps adType, countType and the ComeFrom's source on the record.
		// The assertion below shows EXIT becomes source "13".
		RequestApi.dataCount(ad("c1"), CountType.CLICK, Type.PS, ComeFrom.EXIT);
		RequestApi.dataCount(one);
		// convert stamps adType and countType on each model but no source, so the c3 and c4
		// records go out without one. Both are sent together in one post.
		RequestApi.dataCount(RequestApi.convert(Arrays.asList(ad("c3"), ad("c4")), CountType.SHOW, Type.TS));
		RequestApi.dataCount(Collections.singletonList(one), false);
		RequestApi.dataCount(Collections.<CountModel>emptyList());
		assertNull(RequestApi.convert(null, CountType.SHOW, Type.TS));
		// Five dataCount calls are expected to produce exactly four posts. The 300 ms sleep and
		// the second size check make sure no fifth post arrives late.
		Fixture.waitUntil(() -> Fixture.log("counts.log").size() == 4);
		String counts = String.join("\n", Fixture.log("counts.log"));
		assertTrue(counts, counts.contains("\"data\":[{\"adType\":\"ps\",\"token\":\"c1\",\"countType\":\"click\",\"source\":\"13\"}]"));
		assertTrue(counts, counts.contains("\"data\":[{\"token\":\"c2\",\"countType\":\"install\"}]"));
		assertTrue(counts, counts.contains("\"data\":[{\"adType\":\"ts\",\"token\":\"c3\",\"countType\":\"show\"},"
				+ "{\"adType\":\"ts\",\"token\":\"c4\",\"countType\":\"show\"}]"));
		// Every post carries a "common" object, and this run's version inside it is V2.2.9.
		assertTrue(counts, counts.contains("\"common\":{") && counts.contains("\"version\":\"V2.2.9\""));
		Thread.sleep(300);
		assertEquals(4, Fixture.log("counts.log").size());
		Fixture.stop();
	}
}
