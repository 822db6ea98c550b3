/*
 * Builds the broadcast that AlarmReceiver handles and registers it with, or removes it from,
 * AlarmManager. Both public methods rebuild the same PendingIntent through reminder(), so the user
 * id given as request code is what links a cancel to its earlier set.
 */
package com.ixvenor.boomcare_thermometer.Alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets and cancels a user's measurement reminder. Each user has its own alarm, told apart by the
 * user's id; it fires every hour and AlarmReceiver posts the reminder.
 */
public class AlarmScheduler {
    private final Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * The system matches PendingIntents by component and request code, not by extras, so name and
     * temp carry only data. FLAG_IMMUTABLE is added to every variant.
     */
    private PendingIntent reminder(String name, float temp, int id, int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class)
                .putExtra(AlarmReceiver.EXTRA_NAME, name)
                .putExtra(AlarmReceiver.EXTRA_TEMP, temp);
        return PendingIntent.getBroadcast(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setAlarm(String name, float temp, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes about an hour after this call and then hourly, and the system may
        // shift it. Setting again for the same id replaces the alarm, and FLAG_UPDATE_CURRENT
        // replaces its extras.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
                reminder(name, temp, id, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void cancelAlarm(String name, int id) {
        // FLAG_NO_CREATE returns null when no reminder exists for this id, so the call then does
        // nothing. The temp of 0 plays no part in the match.
        PendingIntent pendingIntent = reminder(name, 0, id, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent too means a later FLAG_NO_CREATE lookup for this id
            // finds nothing.
            pendingIntent.cancel();
        }
    }
}
