/*
 * Checks, on Robolectric's shadow alarm and notification managers, what the module's script calls
 * do. setAlarm answers with a counting id and schedules an RTC_WAKEUP alarm, and the cancel calls
 * remove alarms by id or all at once. model reports Build.MODEL, and a fired alarm posts
 * notification 0, whose fields follow the call's JSON. JUnit builds a new instance per test
 * method, so each test gets its own module and registers a launcher activity before it runs.
 */
package com.fenrotra.alarmnotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.g66490477.tpj.R;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {
	/**
	 * The bare answer of calls that carry no id.
	 */
	private static final String OK = "{\"status\":\"success\"}";
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmNotification module = new AlarmNotification(new UZWebView(app));
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	/** The app's launcher activity, which the engine's app declares and a tap starts. */
	static ComponentName addLauncher(Application app) throws Exception {
		// The class name is resolved within the application's package, so the component is that
		// package plus "Main".
		ComponentName main = new ComponentName(app, "Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		// With ACTION_MAIN and CATEGORY_LAUNCHER the activity answers launcher queries, which is
		// how a tap intent can resolve to it.
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		return main;
	}

	private ComponentName launcher;

	@Before
	public void addLauncher() throws Exception {
		// Kept so that firedAlarmShowsNotificationWithVibrationAndLight can compare the tap
		// intent's component against it.
		launcher = addLauncher(app);
	}

	private String setAlarm(String json) throws Exception {
		UZModuleContext call = new UZModuleContext(json);
		module.jsmethod_setAlarm(call);
		return call.getAnswer();
	}

	private static String id(int id) {
		// For example id(1) gives {"status":"success","id":"1"}; the id is a JSON string, not a
		// number.
		return "{\"status\":\"success\",\"id\":\"" + id + "\"}";
	}

	/** Fires the next alarm and returns the notification that it shows. */
	private Notification fire() {
		// peekNextScheduledAlarm returns null when nothing is pending, so callers must have
		// scheduled an alarm first.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
	}

	private String text(Notification n, int id) {
		// Inflates the notification's RemoteViews into a throwaway parent so a TextView's text can
		// be read.
		return ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
	}

	@Test
	public void setAlarmCountsIdsAndClearsOldOnRequest() throws Exception {
		// The clock is read before and after the calls, so each trigger time must lie between
		// before+60000 and now+60000 without the exact call time being known.
		long before = System.currentTimeMillis();
		assertEquals(id(0), setAlarm("{\"interval\":60000}"));
		assertEquals(id(1), setAlarm("{\"interval\":60000}"));
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		}
		// A call with isClearOldNotify true is expected to drop the earlier alarms and restart
		// ids, so it answers id 0 and only one alarm remains.
		assertEquals(id(0), setAlarm("{\"isClearOldNotify\":true}"));
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void cancelOneAlarmCancelsOnlyThatId() throws Exception {
		setAlarm("{\"title\":\"zero\"}");
		setAlarm("{\"title\":\"one\"}");
		// An id that was never issued still answers success and leaves both alarms scheduled.
		UZModuleContext call = new UZModuleContext("{\"id\":\"9\"}");
		module.jsmethod_cancelOneAlarm(call);
		assertEquals(OK, call.getAnswer());
		assertEquals(2, alarms.getScheduledAlarms().size());
		module.jsmethod_cancelOneAlarm(new UZModuleContext("{\"id\":\"0\"}"));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// After id 0 is cancelled, the remaining alarm is the one titled "one", which is what
		// firing shows.
		assertEquals("one", text(fire(), R.id.title));
	}

	@Test
	public void cancelAllAlarmLeavesNoneAndRestartsIds() throws Exception {
		setAlarm("{}");
		setAlarm("{}");
		UZModuleContext call = new UZModuleContext("{}");
		module.jsmethod_cancelAllAlarm(call);
		assertEquals(OK, call.getAnswer());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// After cancelAllAlarm, ids start again from 0.
		assertEquals(id(0), setAlarm("{}"));
	}

	@Test
	public void modelIsTheDevicesModel() {
		assertEquals(Build.MODEL, module.jsget_model());
	}

	@Test
	public void firedAlarmShowsNotificationWithVibrationAndLight() throws Exception {
		// Keys are passed as the module spells them, isViberate included.
		setAlarm("{\"title\":\"Tea\",\"content\":\"Ready\",\"tickerText\":\"Tea time\",\"isViberate\":true,\"isLed\":true}");
		Notification n = fire();
		assertEquals("Tea time", n.tickerText);
		assertEquals("Tea", text(n, R.id.title));
		assertEquals("Ready", text(n, R.id.content));
		assertEquals(R.drawable.default_indicator_arrow, n.icon);
		assertArrayEquals(new long[] { 500, 500 }, n.vibrate);
		// The LED colour value is expected to be exactly 0xff0000ff, blinking 1000 ms on and 500
		// ms off.
		assertEquals(0xff0000ff, n.ledARGB);
		assertEquals(1000, n.ledOnMS);
		assertEquals(500, n.ledOffMS);
		// assertEquals on flags means no other flag bit may be set.
		assertEquals(Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL, n.flags);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(launcher, shadowOf(n.contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void firedAlarmWithoutFlagsOrTitleShowsNeither() throws Exception {
		setAlarm("{\"content\":\"Ready\"}");
		Notification n = fire();
		// With no title in the JSON, the title view shows an empty string.
		assertEquals("", text(n, R.id.title));
		assertNull(n.vibrate);
		// Without isLed only FLAG_AUTO_CANCEL remains, so FLAG_SHOW_LIGHTS must be absent.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
	}
}
