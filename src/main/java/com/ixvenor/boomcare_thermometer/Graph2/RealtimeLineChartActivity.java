/*
 * Fills a LineChartView from queryReadings when created, then keeps it current from broadcasts.
 * The query, the filter and the broadcast handling are protected hooks that
 * RealtimeLineChartActivity2 overrides to show a single user. loadReadings is the shared path: it
 * clears the chart and replays the cursor. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.ixvenor.boomcare_thermometer.Graph2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.ixvenor.boomcare_thermometer.MainActivity;

/**
 * The main screen's graph tab: the stored readings in time order. A reading that the main screen
 * stores is added at once, and deleting the history empties the chart.
 */
public class RealtimeLineChartActivity extends Activity {
    /**
     * ACTION_GRAPH carries one reading in its temp and time extras. ACTION_GRAPH_DELETED empties
     * the chart.
     */
    static final String ACTION_GRAPH = "com.example.appmaker.boom3.graph";
    static final String ACTION_GRAPH_DELETED = "com.example.appmaker.boom3.graphD";

    LineChartView chart;

    private final BroadcastReceiver chartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChartBroadcast(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chart = new LineChartView(this);
        setContentView(chart);
        loadReadings();
        // The receiver is registered after the first load. RECEIVER_NOT_EXPORTED keeps out
        // broadcasts from other apps.
        ContextCompat.registerReceiver(this, chartReceiver, createIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(chartReceiver);
        super.onDestroy();
    }

    /**
     * Returns the readings to plot, temp in column 0 and time in column 1, oldest first.
     */
    protected Cursor queryReadings() {
        return MainActivity.database.rawQuery("select temp, time from TEMPERATURE order by _id");
    }

    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter(ACTION_GRAPH);
        filter.addAction(ACTION_GRAPH_DELETED);
        return filter;
    }

    protected void onChartBroadcast(Intent intent) {
        if (ACTION_GRAPH_DELETED.equals(intent.getAction())) {
            chart.clear();
        } else {
            // A missing temp reads as 0, which the clamp draws on the 34 ℃ line.
            chart.addPoint(intent.getFloatExtra("temp", 0), intent.getStringExtra("time"));
        }
    }

    void loadReadings() {
        // Clearing first lets loadReadings run again, as the subclass does, without doubling the
        // points.
        chart.clear();
        Cursor cursor = queryReadings();
        while (cursor.moveToNext()) {
            // Temps are parsed from text, so a value that is not a number throws
            // NumberFormatException here.
            chart.addPoint(Float.parseFloat(cursor.getString(0)), cursor.getString(1));
        }
        cursor.close();
    }
}
