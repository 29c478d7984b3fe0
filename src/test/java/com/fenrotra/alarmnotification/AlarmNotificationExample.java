/*
 * Drives the module the way the engine would, reading the file named by the calls system property
 * one line at a time. A bare property name is read by reflection through its jsget_ method and
 * printed after " = ". A name followed by JSON is wrapped in a call context and passed to the
 * matching jsmethod_ method, and the answer is printed after " -> ". Every alarm still scheduled
 * is then fired in turn, and notification 0 is rendered and summed up on one line.
 */
package com.fenrotra.alarmnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.g66490477.tpj.R;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The engine's part: runs the script calls of the file -Dcalls names ("name {json}" calls
 * jsmethod_name, a bare "name" reads jsget_name), then fires the alarms left, in time order.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the same launcher activity the unit tests use; each summary ends with the
		// component that the notification's tap intent targets.
		AlarmNotificationTest.addLauncher(app);
		AlarmNotification module = new AlarmNotification(new UZWebView(app));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			// Splits only at the first whitespace run, so JSON with spaces stays whole in call[1];
			// a blank line yields one empty element and looks up jsget_ with no name, which throws
			// NoSuchMethodException.
			String[] call = line.trim().split("\\s+", 2);
			if (call.length == 1) {
				System.out.println(line + " = " + module.getClass().getMethod("jsget_" + call[0]).invoke(module));
			} else {
				UZModuleContext context = new UZModuleContext(call[1]);
				// getMethod finds only public methods taking exactly one UZModuleContext; the
				// return value is ignored and the printed answer is whatever the module passed to
				// success(), or null if it never called it.
				module.getClass().getMethod("jsmethod_" + call[0], UZModuleContext.class).invoke(module, context);
				System.out.println(line + " -> " + context.getAnswer());
			}
		}
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// Takes whatever peekNextScheduledAlarm gives each time and stops once it returns null.
		for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.peekNextScheduledAlarm()) != null;) {
			alarms.fireAlarm(alarm);
			// The fired alarm's broadcast is handled on the main looper, so the looper is idled
			// before the notification is looked up.
			shadowOf(Looper.getMainLooper()).idle();
			// Only notification id 0 is read.
			Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
			View view = n.contentView.apply(app, new FrameLayout(app));
			System.out.println("notification: " + n.tickerText
					+ " | " + ((TextView) view.findViewById(R.id.title)).getText()
					+ " | " + ((TextView) view.findViewById(R.id.content)).getText()
					+ " | vibrate " + (n.vibrate == null ? "none" : Arrays.toString(n.vibrate))
					+ " | light " + ((n.flags & Notification.FLAG_SHOW_LIGHTS) == 0 ? "none" : Integer.toHexString(n.ledARGB))
					+ " | tap " + shadowOf(n.contentIntent).getSavedIntent().getComponent().flattenToShortString());
		}
	}
}
