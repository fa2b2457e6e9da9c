/*
 * Robolectric tests that seed reminders through ReminderDB, run NotificationService once by hand,
 * then read the shadow AlarmManager to see which alarms it set. Dated reminders are expected to
 * get one RTC_WAKEUP one-shot at the start of a one-, six-, twelve- or twenty-four-hour window
 * before they are due, and indefinite ones a repeating alarm. Alarms are tied back to reminders by
 * the "string" extra of their saved intent, while the "reminder" extra carries the window title.
 * Further tests fire an alarm to check the posted notification, and long-press a row in
 * MainActivity to check deletion.
 */
package net.lanlarix.Reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * The shadow keeps every alarm set on am and drops the ones cancelled, so the tests can read
     * the current schedule back.
     */
    private final ShadowAlarmManager alarms = shadowOf(am);

    @Test
    public void schedulesEachWindowOnce() throws Exception {
        // Half an hour out is already inside the one-hour window, so the expected trigger soon -
        // HOUR lies in the past.
        long soon = addDated("Dentist", HOUR / 2);
        // Three hours out is past the one-hour window but inside the six-hour one.
        long later = addDated("Meeting", 3 * HOUR);
        // Seventy-two hours is beyond every window, so no alarm is expected for it.
        addDated("Holiday", 72 * HOUR);
        // The flags, as these tests use them, are indefinite, every minute and hourly, so this one
        // should repeat every 60,000 ms.
        ReminderDB.addReminder(app, "Stretch", true, true, false, "0", "0");
        runService();

        // Two dated one-shots plus the repeating alarm; the holiday adds none.
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertOneShot("Dentist", "One-hour Reminder", soon - HOUR);
        assertOneShot("Meeting", "Six-hour Reminder", later - 6 * HOUR);
        assertNull(alarmFor("Holiday"));
        assertEquals(60 * 1000, alarmFor("Stretch").interval);
        assertEquals(AlarmManager.RTC_WAKEUP, alarmFor("Stretch").type);

        // Clearing every alarm first means anything counted after the second run was set by that
        // run alone.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            am.cancel(alarm.operation);
        }
        runService(); // The dated windows are already notified, only the repeating alarm comes back
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("Stretch", savedIntent(alarms.getScheduledAlarms().get(0)).getStringExtra("string"));
    }

    @Test
    public void schedulesTheLaterWindowsAndHourlyRepeats() throws Exception {
        // Eleven hours out is past the six-hour window and inside the twelve-hour one.
        long twelve = addDated("Meeting", 11 * HOUR);
        // Thirteen hours out is past twelve hours, so it lands in the twenty-four-hour window.
        long twentyfour = addDated("Flight", 13 * HOUR);
        ReminderDB.addReminder(app, "Stretch", true, false, true, "0", "0");
        runService();

        assertOneShot("Meeting", "Twelve-hour Reminder", twelve - 12 * HOUR);
        assertOneShot("Flight", "Twentyfour-hour Reminder", twentyfour - 24 * HOUR);
        assertEquals(HOUR, alarmFor("Stretch").interval);
    }

    @Test
    public void indefiniteRepeatsKeepTheirOwnAlarms() throws Exception {
        ReminderDB.addReminder(app, "Stretch", true, true, true, "0", "0");
        ReminderDB.addReminder(app, "Water", true, false, false, "0", "0"); // No repeat chosen
        long soon = addDated("Dentist", HOUR / 2);
        runService();

        Map<Long, String> repeats = new HashMap<Long, String>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An interval of 0 marks a one-shot, so only repeating alarms go into the map, keyed
            // by their interval.
            if (alarm.interval > 0) {
                repeats.put(alarm.interval, savedIntent(alarm).getStringExtra("reminder"));
            }
        }
        // One dated one-shot plus one alarm for each of the two repeat intervals.
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertEquals("Every minute Reminder", repeats.get(60 * 1000L));
        assertEquals("Hourly Reminder", repeats.get(HOUR));
        assertOneShot("Dentist", "One-hour Reminder", soon - HOUR);
    }

    @Test
    public void alarmPostsTheNotification() throws Exception {
        addDated("Dentist", HOUR / 2);
        runService();
        // Sends the Dentist alarm's operation as if its time had come; idling the main looper lets
        // the work it posts run before the checks.
        alarms.fireAlarm(alarmFor("Dentist"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("One-hour Reminder", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dentist", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Index 0 is expected to be a recheck that starts NotificationService every hour.
        ScheduledAlarm recheck = alarms.getScheduledAlarms().get(0);
        assertEquals(NotificationService.class.getName(), savedIntent(recheck).getComponent().getClassName());
        assertEquals(HOUR, recheck.interval);
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60 * 1000, recheck.triggerAtTime); // 15 minutes from now, not from boot
    }

    @Test
    public void longPressDeletesTheReminder() throws Exception {
        // Seventy-two hours out gives the dated reminder no alarm, so Stretch's alarm is the only
        // one before the delete.
        addDated("Dentist", 72 * HOUR);
        ReminderDB.addReminder(app, "Stretch", true, true, true, "0", "0");
        runService();
        ViewGroup list = (ViewGroup) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.layout_dump);

        // Rows follow the order added, so row 1 is Stretch; after the long-press, its alarm and
        // database row should be gone and the row hidden rather than removed.
        list.getChildAt(1).performLongClick();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(1, ReminderDB.getReminderTimes(app).size());
        assertEquals("Dentist", ReminderDB.getReminderTimes(app).get(0)[0]);
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
    }

    private long addDated(String title, long fromNow) throws Exception { // Adds a reminder due that long from now, returns its epoch
        // Formats the due time with the same patterns the pickers write, which drops seconds.
        Date due = new Date(System.currentTimeMillis() + fromNow);
        ReminderDB.addReminder(app, title, false, false, false,
                new SimpleDateFormat("MM/dd/yyyy").format(due), new SimpleDateFormat("hh:mm a").format(due));
        // Because seconds were dropped, the due epoch is read back from the stored row (index 1)
        // rather than computed, taking the first row with this title.
        return Long.parseLong(ReminderDB.getReminderTimes(app).stream().filter(r -> r[0].equals(title)).findFirst().get()[1]);
    }

    private void runService() {
        // Calling handleIntent directly runs the service's work synchronously on the test thread,
        // so alarms can be checked right after.
        Robolectric.buildIntentService(NotificationService.class, new Intent(app, NotificationService.class)).create().handleIntent();
    }

    /**
     * A one-shot must wake the device, have interval 0, trigger at exactly triggerAt and carry the
     * expected window title.
     */
    private void assertOneShot(String title, String window, long triggerAt) {
        ScheduledAlarm alarm = alarmFor(title);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(triggerAt, alarm.triggerAtTime);
        assertEquals(0, alarm.interval);
        assertEquals(window, savedIntent(alarm).getStringExtra("reminder"));
    }

    /**
     * Returns null when no alarm carries the title, which the holiday check relies on.
     */
    private ScheduledAlarm alarmFor(String title) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (title.equals(savedIntent(alarm).getStringExtra("string"))) {
                return alarm;
            }
        }
        return null;
    }

    private static Intent savedIntent(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }
}
