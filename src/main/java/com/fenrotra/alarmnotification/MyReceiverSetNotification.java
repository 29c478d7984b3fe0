/*
 * Handles the alarm broadcast by turning the extras set in jsmethod_setAlarm into a status-bar
 * notification. It fills a custom RemoteViews layout with the icon, title and content, attaches a
 * tap action that opens the app's launcher activity, applies sound plus the optional vibration and
 * LED settings, and posts the result.
 */
package com.fenrotra.alarmnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

public class MyReceiverSetNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context myContext, Intent intent) {

		// 取出intent中附加的数据
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String tickerText = intent.getStringExtra("tickerText");
		// Both flags default to false when the extra is absent.
		boolean isViberate = intent.getBooleanExtra("isViberate", false);
		boolean isLed = intent.getBooleanExtra("isLed", false);
		// 指定通知栏的图标，内容，时间等属性
		Notification notification = new Notification();
		notification.icon = com.g66490477.tpj.R.drawable.default_indicator_arrow;
		notification.tickerText = tickerText;
		notification.when = System.currentTimeMillis();

		// 通知栏显示所用到的布局文件
		RemoteViews contentView = new RemoteViews(myContext.getPackageName(),
				com.g66490477.tpj.R.layout.layout_uigraph_popupwin);
		contentView.setImageViewResource(
				com.g66490477.tpj.R.id.icon,
				com.g66490477.tpj.R.drawable.default_indicator_arrow);
		contentView
				.setTextViewText(
						com.g66490477.tpj.R.id.title,
						title);
		contentView
				.setTextViewText(
						com.g66490477.tpj.R.id.content,
						content);
		notification.contentView = contentView;
		
		// Tapping starts the app's launcher activity, in a new task because a receiver has no
		// activity to start from.
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setComponent(myContext.getPackageManager()
				.getLaunchIntentForPackage(myContext.getPackageName()).getComponent());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		// With request code 0 and no flags, an already existing matching PendingIntent is returned
		// as it is.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				myContext, 0, notificationIntent, 0);
		notification.contentIntent = pendingIntent;
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		if (isViberate) {
			// The pattern is a 500 ms wait, then 500 ms of vibration.
			notification.vibrate = new long[] { 500L, 500L };
		}
		if (isLed) {
			// The blue light cycles on for 1000 ms and off for 500 ms.
			notification.ledARGB = Color.BLUE;
			notification.ledOffMS = 500;
			notification.ledOnMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
		NotificationManager manager = (NotificationManager) myContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every alarm posts under id 0, so a new notification replaces one that is still showing.
		manager.notify(0, notification);// 第一个参数为通知的id，用来对通知进行区分或取消
	}
}
