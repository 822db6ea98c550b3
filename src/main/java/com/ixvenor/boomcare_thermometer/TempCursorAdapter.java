package com.ixvenor.boomcare_thermometer;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * The readings of one user on one day, for UserActivity's cursor: 0 temp, 1 Korean time, 2 _id, 3
 * US time. TemperatureListAdapter colours the row; its US time column is 2, so the time is set
 * again from column 3 here.
 */
public class TempCursorAdapter extends TemperatureListAdapter {

    // TemperatureListAdapter's constructor already requeries on content changes.
    public TempCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        // autoRequery is not passed on.
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        super.bindView(view, context, c);
        // Any language other than "ko", including none set, shows the US time from column 3.
        if (!context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language", "").equals("ko")) {
            ((TextView) view.findViewById(R.id.text2)).setText(c.getString(3));
        }
    }
}
