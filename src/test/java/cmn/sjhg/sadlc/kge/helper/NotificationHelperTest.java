/*
 * Checks how NotificationHelper posts and cancels notifications. Every ad is posted under its
 * adcodeid as the notification id. show and showPush set FLAG_NO_CLEAR, while showPushs sets
 * FLAG_AUTO_CANCEL, and every tap is delivered as a broadcast with the ad attached. showPush alone
 * sends a show count, and showApp posts under the ApkInfos id with the install action.
 */
package cmn.sjhg.sadlc.kge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import cmn.sjhg.sadlc.kge.Fixture;
import cmn.sjhg.sadlc.kge.entity.ApkInfos;
import cmn.sjhg.sadlc.kge.entity.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	/**
	 * adcodeid doubles as the notification id, so ad(7, ...) is read back with getNotification(7).
	 * comefrom "21" is what the show count below carries as its source.
	 */
	private static Model ad(int codeId, String token) {
		Model model = new Model();
		model.setAdcodeid(codeId);
		model.setToken(token);
		model.setAppName("App " + codeId);
		model.setDesc("Desc " + codeId);
		model.setAdType("ts");
		model.setComefrom("21");
		return model;
	}

	/**
	 * Asserts that the content intent is a broadcast PendingIntent, then returns the Intent it was
	 * built from so its action and extras can be checked.
	 */
	private static Intent tapIntent(Notification notification) {
		assertTrue(shadowOf(notification.contentIntent).isBroadcast());
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void notificationsArePostedUnderTheirIdsWithTheirFlagsAndCancelled() throws Exception {
		Application app = (Application) Fixture.start();
		NotificationHelper helper = NotificationHelper.getInstance(app);
		ShadowNotificationManager posted = shadowOf(app.getSystemService(NotificationManager.class));

		helper.show(ad(7, "t7"));
		Notification shown = posted.getNotification(7);
		assertEquals("App 7", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Desc 7", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Masking with both flags checks that show sets FLAG_NO_CLEAR and does not set
		// FLAG_AUTO_CANCEL.
		assertEquals(Notification.FLAG_NO_CLEAR, shown.flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL));
		Intent tap = tapIntent(shown);
		assertEquals(NotificationHelper.ACTION_PUSH_FOR_YXSDK, tap.getAction());
		assertEquals("t7", ((Model) tap.getSerializableExtra("model")).getToken());

		helper.showPushs(ad(8, "t8"));
		assertEquals(Notification.FLAG_AUTO_CANCEL,
				posted.getNotification(8).flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL));

		helper.showPush(ad(9, "t9"));
		// Only FLAG_NO_CLEAR is checked here. Unlike show and showPushs, showPush also posts a
		// show count carrying the ad's comefrom as source.
		assertEquals(Notification.FLAG_NO_CLEAR, posted.getNotification(9).flags & Notification.FLAG_NO_CLEAR);
		Fixture.waitUntil(() -> Fixture.log("counts.log").size() == 1);
		assertTrue(Fixture.log("counts.log").get(0).contains("{\"adType\":\"ts\",\"token\":\"t9\",\"countType\":\"show\",\"source\":\"21\"}"));

		ApkInfos apk = new ApkInfos();
		apk.setId(3);
		apk.setAppName("Downloaded");
		helper.showApp(apk);
		assertEquals(NotificationHelper.ACTION_A_KEY_TO_INSTALL, tapIntent(posted.getNotification(3)).getAction());

		// After cancelling 7, the notifications under ids 8, 9 and 3 are left, so the count is
		// three.
		helper.cancel(7);
		assertEquals(null, posted.getNotification(7));
		assertEquals(3, posted.size());
		helper.cancelAll();
		assertEquals(0, posted.size());
		Fixture.stop();
	}
}
