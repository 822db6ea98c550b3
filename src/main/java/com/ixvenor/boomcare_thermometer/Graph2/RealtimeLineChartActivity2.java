package com.ixvenor.boomcare_thermometer.Graph2;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.ixvenor.boomcare_thermometer.MainActivity;

/**
 * The user screen's graph tab: the readings of the user named by the extra "name" in time order.
 * It reloads when the calendar moves and adds a reading that auto-save stores for this user.
 */
public class RealtimeLineChartActivity2 extends RealtimeLineChartActivity {
    private static final String ACTION_RELOAD = "com.example.devuser.boom3.graph2";
    private static final String ACTION_USER_READING = "com.example.appmaker.boom3.gogo";

    @Override
    protected Cursor queryReadings() {
        // Ordered by the stored time value, as the database compares it.
        return MainActivity.database.rawQuery("select temp, time from USERONE where name = ? order by time",
                new String[]{getIntent().getStringExtra("name")});
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter(ACTION_RELOAD);
        filter.addAction(ACTION_USER_READING);
        return filter;
    }

    /**
     * A reading stored for this user is read back with the others, so that its time shows too.
     */
    @Override
    protected void onChartBroadcast(Intent intent) {
        // A reload action always reloads; a stored reading reloads only when its name equals this
        // screen's user.
        if (ACTION_RELOAD.equals(intent.getAction())
                || getIntent().getStringExtra("name").equals(intent.getStringExtra("name"))) {
            // Reloads the whole list instead of adding one point, so the order by time holds.
            loadReadings();
        }
    }
}
