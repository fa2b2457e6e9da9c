package net.lanlarix.Reminder;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.Calendar;
import java.util.LinkedList;

/*
This class is a background service that controls the setting of alarms for reminders.
 */
public class NotificationService extends IntentService {

    // Constants to denote which section the reminder is that we are checking
    private final int ONE_HOUR = 1 * 1000 * 60 * 60;
    private final int SIX_HOUR = ONE_HOUR * 6;
    private final int TWELVE_HOUR = ONE_HOUR * 12;
    /**
     * These are int milliseconds. 24 hours is 86,400,000, far below Integer.MAX_VALUE, so these
     * products do not overflow.
     */
    private final int TWENTYFOUR_HOUR = ONE_HOUR * 24;

    public NotificationService() {
        // IntentService handles each start request on a single worker thread, one at a time, and
        // stops when none are left.
        super("NotificationService");
    }

    /**
     * Runs on every start, whether from either activity or from the repeating alarm that
     * AlarmReceiver re-arms. Each run schedules alarms for all stored reminders.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Get all reminders from the database
        LinkedList<String[]> list = ReminderDB.getReminderTimes(this.getApplicationContext());

        // Iterate through that list and set alarms for reminders within the 1, 6, 12 or 24 hour windows
        for(int i = 0; i < list.size(); i++) {
            // Fields as used here: [0] title, [1] reminder time in epoch milliseconds as text, [2]
            // indefinite "Y"/"N", [3] every-minute flag, [4] hourly flag.
            String[] data = list.get(i);

            if(data[2].equals("N")) { // If the reminder is not indefinite
                // Negative once the reminder time has passed; such reminders also take the
                // one-hour branch.
                long delta = Long.parseLong(data[1]) - System.currentTimeMillis();

                System.out.println("TIME REMAINING: "+delta);
                System.out.println("1 HOUR: " + ONE_HOUR);
                System.out.println("6 HOUR: " + SIX_HOUR);
                System.out.println("12 HOUR: " + TWELVE_HOUR);
                System.out.println("24 HOUR: " + TWENTYFOUR_HOUR);

                // The bounds are exclusive on both sides, so a delta of exactly 1, 6 or 12 hours
                // matches no branch on this pass.
                if(delta < ONE_HOUR) { // Checks for 1 hour
                    System.out.println("IN 1");
                    // Levels 1 to 4 stand for the 1, 6, 12 and 24 hour windows. Marking the level
                    // right after scheduling keeps each window to one alarm, even though this
                    // service runs repeatedly.
                    if(ReminderDB.checkNotify(this.getApplicationContext(), 1, data[0])) {
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        Intent intent1 = new Intent(this, AlarmReceiver.class);
                        intent1.putExtra("string", data[0]);
                        intent1.putExtra("reminder", "One-hour Reminder");
                        intent1.putExtra("id", Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])));
                        // The request code is "10" plus the database id, so id 42 gives 1042, and
                        // Integer.parseInt limits ids to eight digits. All four windows share this
                        // code, so a newer set replaces an alarm still pending for this reminder.
                        PendingIntent pi = PendingIntent.getBroadcast(this,Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])),intent1,PendingIntent.FLAG_ONE_SHOT);
                                                                                // Internal unique ID (for alarm manager and notification) (10 followed by actual ID in the database)
                        am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(data[1])-ONE_HOUR, pi);
                        ReminderDB.disableNotification(this.getApplicationContext(),1, data[0]);
                    }
                }
                else if(delta < SIX_HOUR && delta > ONE_HOUR) { // Check for 6 hours
                    System.out.println("IN 6");
                    if(ReminderDB.checkNotify(this.getApplicationContext(), 2, data[0])) {
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        Intent intent1 = new Intent(this, AlarmReceiver.class);
                        intent1.putExtra("string", data[0]);
                        intent1.putExtra("reminder", "Six-hour Reminder");
                        intent1.putExtra("id", Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])));
                        PendingIntent pi = PendingIntent.getBroadcast(this,Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])),intent1,PendingIntent.FLAG_ONE_SHOT);
                        // Internal unique ID (for alarm manager and notification) (10 followed by actual ID in the database)
                        am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(data[1])-SIX_HOUR, pi);
                        ReminderDB.disableNotification(this.getApplicationContext(),2, data[0]);
                    }
                }
                else if(delta < TWELVE_HOUR && delta > SIX_HOUR) { // Checks for 12 hours
                    System.out.println("IN 12");
                    if(ReminderDB.checkNotify(this.getApplicationContext(), 3, data[0])) {
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        Intent intent1 = new Intent(this, AlarmReceiver.class);
                        intent1.putExtra("string", data[0]);
                        intent1.putExtra("reminder", "Twelve-hour Reminder");
                        intent1.putExtra("id", Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])));
                        PendingIntent pi = PendingIntent.getBroadcast(this,Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])),intent1,PendingIntent.FLAG_ONE_SHOT);
                        // Internal unique ID (for alarm manager and notification) (10 followed by actual ID in the database)
                        am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(data[1])-TWELVE_HOUR, pi);
                        ReminderDB.disableNotification(this.getApplicationContext(),3, data[0]);
                    }
                }
                else if(delta < TWENTYFOUR_HOUR && delta > TWELVE_HOUR) { // Checks for 24 hours
                    System.out.println("IN 24");
                    if(ReminderDB.checkNotify(this.getApplicationContext(), 4, data[0])) {
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        Intent intent1 = new Intent(this, AlarmReceiver.class);
                        intent1.putExtra("string", data[0]);
                        intent1.putExtra("reminder", "Twentyfour-hour Reminder");
                        intent1.putExtra("id", Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])));
                        PendingIntent pi = PendingIntent.getBroadcast(this,Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])),intent1,PendingIntent.FLAG_ONE_SHOT);
                        // Internal unique ID (for alarm manager and notification) (10 followed by actual ID in the database)
                        am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(data[1])-TWENTYFOUR_HOUR, pi);
                        ReminderDB.disableNotification(this.getApplicationContext(),4, data[0]);
                    }
                }
            }
            else if(data[2].equals("Y")) { // If it is indefinite, set the appropriate alarm manager based on the indefinite level
                // "Y".equals tolerates null flags. Both flags may be set, which gives two separate
                // alarms.
                if("Y".equals(data[3])) { // Every minute
                    System.out.println("Every minute reminder");
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent intent1 = new Intent(this, AlarmReceiver.class);
                    intent1.putExtra("string", data[0]);
                    intent1.putExtra("reminder", "Every minute Reminder");
                    intent1.putExtra("id", Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])));
                    // No FLAG_ONE_SHOT here, because a repeating alarm sends the same
                    // PendingIntent every time.
                    PendingIntent pi = PendingIntent.getBroadcast(this,Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])),intent1,0);
                    Calendar c = Calendar.getInstance();
                    long time_now = c.getTimeInMillis();
                    // Fires first now, then every 60,000 ms. Each service run sets it again with
                    // the same PendingIntent, which replaces the old schedule rather than adding
                    // one.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, time_now, 1000*60, pi);
                }
                if("Y".equals(data[4])) { // Hourly
                    System.out.println("Hourly reminder");
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent intent1 = new Intent(this, AlarmReceiver.class);
                    intent1.putExtra("string", data[0]);
                    intent1.putExtra("reminder", "Hourly Reminder");
                    intent1.putExtra("id", Integer.parseInt("10"+ReminderDB.getID(this.getApplicationContext(), data[0])));
                    // The notification id stays "10" plus the id, so hourly and every-minute
                    // notifications share one slot; only the alarm request code differs.
                    PendingIntent pi = PendingIntent.getBroadcast(this,Integer.parseInt("11"+ReminderDB.getID(this.getApplicationContext(), data[0])),intent1,0);
                    // Alarm ID 11 followed by the database ID, so it doesn't replace the every minute alarm
                    Calendar c = Calendar.getInstance();
                    long time_now = c.getTimeInMillis();
                    am.setRepeating(AlarmManager.RTC_WAKEUP, time_now, ONE_HOUR, pi);
                }
            }
        }

    }

}
