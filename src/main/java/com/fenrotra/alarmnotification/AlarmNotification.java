/*
 * Exposes JavaScript methods that schedule one-shot alarms which later post a notification, and
 * that cancel them. jsmethod_setAlarm packs the notification text and options into a broadcast
 * Intent for MyReceiverSetNotification, wraps it in a PendingIntent whose request code is the
 * current mNotificationId, and hands it to AlarmManager. That counter is the shared state: each
 * scheduled alarm takes the next code and returns it as its id, cancelling rebuilds an equal
 * PendingIntent from the same code, and cancelling all resets the counter to zero.
 */
package com.fenrotra.alarmnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptProperty;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class AlarmNotification extends UZModule {
	static final int ACTIVITY_REQUEST_CODE_A = 100;
	/**
	 * Request code for the next alarm; codes 0 up to one below this value are the ones
	 * cancelAllAlarm cancels.
	 */
	private int mNotificationId = 0;

	public AlarmNotification(UZWebView webView) {
		super(webView);
	}

	@UzJavascriptMethod
	public void jsmethod_setAlarm(UZModuleContext moduleContext) {
		Context myContext = getContext();

		// 获取jsparam传来的param参数
		long interval = moduleContext.optLong("interval");
		String title = getDefaultStringOpt(moduleContext.optString("title"),
				"");
		String tickerText = moduleContext.optString("tickerText");
		String content = moduleContext.optString("content");
		Boolean isClearOldNotify = moduleContext
				.optBoolean("isClearOldNotify");
		Boolean isViberate = moduleContext.optBoolean("isViberate");
		Boolean isLed = moduleContext.optBoolean("isLed");

		// Clearing first also resets the counter, so this alarm then gets id 0.
		if (isClearOldNotify) {
			cancelAllAlarm();
		}
		// 请求alarmManager，指定在规定时间发送广播
		Intent intent = new Intent(myContext,
				MyReceiverSetNotification.class);
		intent.putExtra("title", title);// 向广播发送intent中附加的数据title
		intent.putExtra("content", content);// 向广播发送intent中附加的数据content
		intent.putExtra("tickerText", tickerText);// 向广播发送intent中附加的数据tickerText
		intent.putExtra("isViberate", isViberate);
		intent.putExtra("isLed", isLed);

		// PendingIntent matching ignores extras, so the distinct request code is what keeps this
		// alarm from replacing an earlier one; FLAG_UPDATE_CURRENT matters only when a code is
		// reused, and then writes the new extras into the existing PendingIntent.
		PendingIntent pi = PendingIntent.getBroadcast(myContext,
				mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// interval is a delay in milliseconds from now, e.g. 60000 fires about one minute after
		// this call; RTC_WAKEUP wakes the device for it.
		long when = interval + System.currentTimeMillis();

		AlarmManager am = (AlarmManager) myContext
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, when, pi);

		// The returned id is the code this alarm used, taken before the increment; callers pass it
		// to cancelOneAlarm.
		int tmpId = mNotificationId;
		mNotificationId++;
		moduleContext
				.success("{\"status\":\"success\",\"id\":\"" + tmpId + "\"}",
						true, false);
	}

	@UzJavascriptMethod
	public void jsmethod_cancelAllAlarm(UZModuleContext moduleContext) {
		cancelAllAlarm();
		moduleContext.success("{\"status\":\"success\"}", true, false);
	}

	@UzJavascriptMethod
	public void jsmethod_cancelOneAlarm(UZModuleContext moduleContext) {
		int id = moduleContext.optInt("id");
		cancelOneAlarm(id);
		moduleContext.success("{\"status\":\"success\"}", true, false);

	}

	private void cancelAllAlarm() {
		Context myContext = getContext();
		AlarmManager am = (AlarmManager) myContext
				.getSystemService(Context.ALARM_SERVICE);
		// 取消已设置的闹钟
		Intent intent = new Intent(myContext,
				MyReceiverSetNotification.class);
		// After three setAlarm calls the counter is 3, so codes 0, 1 and 2 are rebuilt and
		// cancelled.
		for (int i = 0; i < mNotificationId; i++) {
			PendingIntent pi = PendingIntent.getBroadcast(myContext, i, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
		}
		mNotificationId = 0;
	}

	private void cancelOneAlarm(int id) {
		Context myContext = getContext();
		AlarmManager am = (AlarmManager) myContext
				.getSystemService(Context.ALARM_SERVICE);
		// 取消指定id的闹钟
		Intent intent = new Intent(myContext,
				MyReceiverSetNotification.class);
		// Built with the same component and request code as in jsmethod_setAlarm, so it matches
		// that alarm's PendingIntent even without the extras.
		PendingIntent pi = PendingIntent.getBroadcast(myContext, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	@UzJavascriptProperty
	public String jsget_model() {
		return Build.MODEL;
	}

	@Override
	protected void onClean() {

	}

	private String getDefaultStringOpt(String in, String defaultResult) {
		// Null and empty input both yield the default; with "" as the default, as for title, a
		// null title becomes an empty string.
		return ((in == null) || (in.equals("")) ? defaultResult : in);
	}
}
