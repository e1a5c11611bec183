/*
 * Tests the reminder flow: Alarm.setAlarm schedules an RTC_WAKEUP alarm per id in the system
 * AlarmManager, and cancelAlarm removes one. Alarm.onReceive, given an "ID" extra, posts a
 * notification for the saved list with that alarm id. The notification's id is the alarm id and
 * its title is the list caption. Its text lists the products that are neither struck nor deleted,
 * and tapping it opens MainActivity with that list's uid. LocalBase saves the state before any
 * alarm fires, so the receiver has lists to read.
 */
package world.easysolution.myluggagechecklist.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import world.easysolution.myluggagechecklist.MainActivity;
import world.easysolution.myluggagechecklist.grocerylist.model.GroceryListInfo;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.io.LocalBase;

/** The reminder: an alarm set for a list goes off, and shows its list's open items and opens that list. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * The alarm id is what ties this list to an alarm; products get category "Other" and start
	 * unstruck.
	 */
	private static GroceryListInfo list(String caption, int alarmId, String... names) {
		GroceryListInfo list = new GroceryListInfo();
		list.caption = caption;
		list.setAlarmId(alarmId);
		for (String name : names)
			list.products.add(new Product(name, "Other", "", false, false, 1, "pcs", 0, true, true, ""));
		return list;
	}

	/**
	 * Delivers the receiver's intent by hand, without going through AlarmManager, so an id whose
	 * alarm was cancelled can still be tried.
	 */
	private void fire(int alarmId) {
		new Alarm().onReceive(context, new Intent(context, Alarm.class).putExtra("ID", alarmId));
	}

	@Test
	public void eachListsAlarmGoesOffWithItsOpenItemsAndOpensThatList() {
		State state = new State();
		state.groceryLists.add(list("Beach", 5, "Sunscreen", "Hat", "Towel", "Flip-flops"));
		state.groceryLists.get(0).products.get(1).strikedOut = true;
		state.groceryLists.get(0).products.get(2).deleted = true;
		state.groceryLists.add(list("Ski", 7, "Gloves"));
		new LocalBase().save(context, state);

		// Beach is due an hour ahead and Ski a minute after that, even though Ski's alarm is set
		// first.
		long at = System.currentTimeMillis() + 3_600_000L;
		Alarm.setAlarm(context, 7, at + 60_000L);
		Alarm.setAlarm(context, 5, at);
		Alarm.setAlarm(context, 9, at);
		Alarm.cancelAlarm(context, 9);
		// Id 9 belongs to no saved list and its alarm was cancelled, so no notification appears.
		fire(9);
		assertEquals(0, notifications.size());

		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		// After cancelling 9, two alarms remain, and position 0 triggers at the Beach time.
		assertEquals(at, scheduled.get(0).getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
		for (ScheduledAlarm alarm : scheduled)
			alarms.fireAlarm(alarm);
		// Fired alarms reach the receiver only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, notifications.size());
		Notification beach = notifications.getNotification(5);
		assertEquals("Beach", shadowOf(beach).getContentTitle().toString());
		// Hat is struck and Towel deleted, so only the two remaining names appear, joined by ", ".
		assertEquals("Sunscreen, Flip-flops", shadowOf(beach).getContentText().toString());
		assertEquals("Ski", shadowOf(notifications.getNotification(7)).getContentTitle().toString());
		for (int i = 0; i < 2; i++) {
			// Pass 0 checks Beach (alarm 5, list 0) and pass 1 checks Ski (alarm 7, list 1).
			Intent open = shadowOf(notifications.getNotification(i == 0 ? 5 : 7).contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(state.groceryLists.get(i).getUID(), open.getStringExtra("uid"));
		}
	}
}
