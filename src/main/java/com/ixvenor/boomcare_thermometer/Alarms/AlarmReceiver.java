/*
 * Turns the broadcast that AlarmScheduler sets up into a notification. The broadcast's name and
 * temp extras fill the reminder text, and the same name goes into the intent that a tap opens.
 * Because every reminder uses one notification id, a newer reminder replaces the one still shown.
 */
package com.ixvenor.boomcare_thermometer.Alarms;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixvenor.boomcare_thermometer.MainActivity;
import com.ixvenor.boomcare_thermometer.R;

/**
 * Posts notification 777, the reminder to measure a user; tapping it opens the main screen with
 * the user's name, which turns auto-save on for that user.
 */
public class AlarmReceiver extends BroadcastReceiver {
    static final String EXTRA_NAME = "name";
    static final String EXTRA_TEMP = "temp";
    private static final String CHANNEL_ID = "measurement_reminder";
    private static final int NOTIFICATION_ID = 777;

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra(EXTRA_NAME);
        // A missing temp reads as 0, and that 0 then appears in the reminder text.
        float temp = intent.getFloatExtra(EXTRA_TEMP, 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8. Creating a channel whose id already
        // exists keeps the existing channel, so this can run on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver's
        // context rather than from an activity.
        Intent open = new Intent(context, MainActivity.class).putExtra("name", name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras don't tell PendingIntents apart, so with request code 0 every reminder shares one
        // PendingIntent. FLAG_UPDATE_CURRENT writes the latest name into it.
        PendingIntent content = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_action_bluetooth)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text, name, temp))
                .setContentIntent(content)
                .setAutoCancel(true)
                .build());
    }
}
