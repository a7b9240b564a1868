/*
 * Posts status-bar notifications for ad records and app-install prompts, and removes them by id.
 * Ad notifications carry the Model in a broadcast intent with ACTION_PUSH_FOR_YXSDK. The ad code
 * id is both the pending-intent request code and the notification id, so posting again for the
 * same id replaces the earlier notification. One shared instance holds the context and
 * NotificationManager taken at first use.
 */
package cmn.sjhg.sadlc.kge.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cmn.sjhg.sadlc.kge.entity.ApkInfos;
import cmn.sjhg.sadlc.kge.entity.ComeFrom;
import cmn.sjhg.sadlc.kge.entity.CountType;
import cmn.sjhg.sadlc.kge.entity.Model;
import cmn.sjhg.sadlc.kge.entity.RequestApi;
import cmn.sjhg.sadlc.kge.entity.Type;
import cmn.sjhg.sadlc.kge.utils.ColorUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {
	public static final String ACTION_PUSH_FOR_YXSDK = "action_push_for_yxsdk";
	public static final String ACTION_A_KEY_TO_INSTALL = "action_a_key_to_install";

	private static NotificationHelper single = null;
	private Context gContext;
	private AtomicInteger mSequenceGenerator = new AtomicInteger();
	private NotificationManager manager;
	private int currentFlag;
	

	/**
	 * 获得单例对象
	 * 
	 * @param context
	 * @return
	 */
	public static NotificationHelper getInstance(Context context) {
		// Not synchronized; the context from the first call is kept, and contexts passed later are
		// ignored.
		if (single == null)
			single = new NotificationHelper(context);
		return single;
	}

	private NotificationHelper(Context context) {
		this.gContext = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 显示一个Notification
	 * 
	 * @param model
	 *            通知对应的广告信息
	 */
	 @SuppressWarnings("deprecation")
	public void show(Model model) {
		Intent intent = new Intent(ACTION_PUSH_FOR_YXSDK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("model", model);
		// FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code carry
		// this new model extra instead of the old one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(gContext, model.getAdcodeid(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Uses the deprecated constructor and setLatestEventInfo, which the suppression covers;
		// desc serves as both ticker and body text.
		Notification notify = new Notification(ColorUtil.getNotificationIcon(), model.getDesc(), System.currentTimeMillis());
		// FLAG_NO_CLEAR keeps the notification when the user clears all notifications; cancel or
		// cancelAll removes it.
		notify.flags |= Notification.FLAG_NO_CLEAR;
		
		notify.setLatestEventInfo(gContext, model.getAppName(), model.getDesc(), pendingIntent);
		manager.notify(model.getAdcodeid(), notify);
	}

	@SuppressWarnings("deprecation")
	public void showPush(Model model) {
		Intent intent = new Intent(ACTION_PUSH_FOR_YXSDK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("model", model);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(gContext, model.getAdcodeid(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notify = new Notification(ColorUtil.getNotificationIcon(), model.getDesc(), System.currentTimeMillis());
		notify.flags |= Notification.FLAG_NO_CLEAR;
		notify.setLatestEventInfo(gContext, model.getAppName(), model.getDesc(), pendingIntent);

		manager.notify(model.getAdcodeid(), notify);
		// After posting, reports a SHOW count for the ad, with type and source converted from the
		// model's strings.
		RequestApi.dataCount(model, CountType.SHOW, Type.get(model.getAdType()), ComeFrom.get(model.getComefrom()));
	}

	@SuppressWarnings("deprecation")
	public void showPushs(Model model) {
		Intent intent = new Intent(ACTION_PUSH_FOR_YXSDK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("model", model);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(gContext, model.getAdcodeid(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notify = new Notification(ColorUtil.getNotificationIcon(), model.getDesc(), System.currentTimeMillis());
		// Unlike show and showPush, this notification can be cleared by the user and is removed
		// when tapped.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.setLatestEventInfo(gContext, model.getAppName(), model.getDesc(), pendingIntent);
		manager.notify(model.getAdcodeid(), notify);
	}

	/**
	 * 打开应用安装时，弹该提示
	 */
	@SuppressWarnings("deprecation")
	public void showApp(ApkInfos ad) {
		// The install intent carries no extra. ad.getId() is both request code and notification
		// id, and the app name fills ticker, title and text.
		Intent intent = new Intent(ACTION_A_KEY_TO_INSTALL);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(gContext, ad.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notify = new Notification(ColorUtil.getNotificationIcon(), ad.getAppName(), System.currentTimeMillis());
		notify.flags |= Notification.FLAG_NO_CLEAR;
		notify.setLatestEventInfo(gContext, ad.getAppName(), ad.getAppName(), pendingIntent);
		manager.notify(ad.getId(), notify);
	}

	private Model getAdModel(String pkgName) {
		ModelHelperManager modelManager = new ModelHelperManager(gContext);
		List<Model> lists = modelManager.queryAllDatas();
		if (lists != null && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				Model adModel = lists.get(i);
				// Returns the first record whose trimmed package name equals pkgName, or null if
				// none does. Each call opens a new ModelHelperManager and reads the whole table.
				if (adModel != null && adModel.getPkgName().trim().equals(pkgName)) {
					return adModel;
				}
			}
		}
		return null;
	}

	/**
	 * 取消指定的通知
	 */
	public void cancel(int id) {
		if (manager != null) {
			// id is the ad code id or ApkInfos id that was used when posting.
			manager.cancel(id);
		}
	}

	public void cancelAll() {
		if (manager != null) {
			// Removes every notification this app has posted.
			manager.cancelAll();
		}
	}

}
