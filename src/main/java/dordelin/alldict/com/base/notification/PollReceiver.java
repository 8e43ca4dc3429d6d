/*
 * scheduleAlarms registers an inexact daily alarm whose broadcast PendingIntent targets this
 * receiver. When it fires, onReceive posts a notification whose tap opens MainActivity with the
 * extra exercises set to "true". cancelAlarms stops the alarm by cancelling a PendingIntent built
 * the same way, which AlarmManager matches to the scheduled one.
 */
package dordelin.alldict.com.base.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import dordelin.alldict.com.base.ui.activity.MainActivity;
import dordelin.alldict.cspl.R;

import util.Settings;

import java.util.Calendar;

/** The daily reminder: an alarm at the "hours" setting posts a notification that opens the exercises. */
public class PollReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists with the same id is allowed, so doing it on every
        // alarm makes sure the channel is there before notify.
        manager.createNotificationChannel(new NotificationChannel("reminder",
                context.getString(R.string.reminder_title), NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(context, MainActivity.class).putExtra("exercises", "true")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed notification id 1 makes each reminder replace the previous one instead of
        // adding another.
        manager.notify(1, new NotificationCompat.Builder(context, "reminder")
                .setSmallIcon(R.drawable.ic_menu)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }

    /** Sets a daily alarm at the next reminder time. */
    public static void scheduleAlarms(Context context) {
        // The setting must have the form hours:minutes; a value without a colon, or with a part
        // that is not a number, throws here.
        String[] time = Settings.getInstance(context).getReminderTime().split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already passed today moves the first alarm to tomorrow: at 20:00, a reminder time
        // of 19:30 first fires at 19:30 the next day.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        context.getSystemService(AlarmManager.class).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm(context));
    }

    public static void cancelAlarms(Context context) {
        context.getSystemService(AlarmManager.class).cancel(alarm(context));
    }

    private static PendingIntent alarm(Context context) {
        // Request code 0 and a plain intent with no extras build an equal PendingIntent on every
        // call, which is what lets cancel find the alarm set earlier.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, PollReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }
}
