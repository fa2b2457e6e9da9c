/*
 * Handles a reminder alarm broadcast by re-arming a repeating alarm that restarts
 * NotificationService, then vibrating and posting a notification. The notification's title, text
 * and id come from the intent's "reminder", "string" and "id" extras, and tapping it opens
 * MainActivity.
 */
package net.lanlarix.Reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Vibration length in milliseconds, so 1000 is one second.
     */
    private final int VIBRATE_TIME = 1*1000;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Re-arm the repeating check of the notification service
        AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        Intent realarm = new Intent(context, NotificationService.class);

        // The fixed request code 6600 yields an equal PendingIntent on every broadcast, so
        // re-arming replaces the previous schedule instead of adding another.
        PendingIntent pi = PendingIntent.getService(context,6600,realarm,0);

        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_HOUR, pi); // 15 minute trigger, hourly repeat

        Intent mainintent = new Intent(context, MainActivity.class);
        // The notification id doubles as the request code, giving each reminder its own
        // PendingIntent; a missing extra falls back to 0.
        PendingIntent pimain = PendingIntent.getActivity(context, intent.getIntExtra("id",0), mainintent, 0);
        NotificationCompat.Builder notif = new NotificationCompat.Builder(context);
        notif.setSmallIcon(R.drawable.ic_launcher);
        notif.setContentTitle(intent.getStringExtra("reminder"));
        notif.setContentText(intent.getStringExtra("string"));
        notif.setContentIntent(pimain);
        notif.setAutoCancel(true);
        NotificationManager notman = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(VIBRATE_TIME);

        // The same id replaces an earlier notification rather than stacking.
        notman.notify(intent.getIntExtra("id",0), notif.build());
    }
}
