/*
 * Shows one reading per templist row: the temperature with a ℃ suffix and its date, both tinted by
 * the same thresholds as TemperatureCursorAdapter. The date column is picked per row from the
 * saved language preference.
 */
package com.ixvenor.boomcare_thermometer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class TemperatureListAdapter extends CursorAdapter {

    public TemperatureListAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        TextView text1 = (TextView)view.findViewById(R.id.text1);
        TextView text2 = (TextView)view.findViewById(R.id.text2);

        // Column 0 holds the temperature as text; parseFloat throws on a null or non-numeric
        // value.
        Float temperature = Float.parseFloat(c.getString(0));
        // column 1 holds the Korean date format, column 2 the US one
        String date = c.getString(context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language","").equals("ko") ? 1 : 2);

        // Example: 36.5 fails 38.4 and 37.6, then passes 36.3, and shows "36.5℃" in the third
        // band's colour. Every band sets both texts, so a reused row keeps no colour from its
        // previous reading.
        if (temperature >= 38.4F) { // 매우 아픔
            text1.setTextColor(Color.rgb(231, 20, 26));
            text2.setTextColor(Color.rgb(231, 20, 26));
            text1.setText(temperature + "℃");
            text2.setText(date);
        } else if (temperature >= 37.6F) { // 아픔
            text1.setTextColor(Color.rgb(236, 105, 23));
            text2.setTextColor(Color.rgb(236, 105, 23));
            text1.setText(temperature + "℃");
            text2.setText(date);
        } else if (temperature >= 36.3F) { // 좋음
            text1.setTextColor(Color.rgb(155, 183, 0));
            text2.setTextColor(Color.rgb(155, 183, 0));
            text1.setText(temperature + "℃");
            text2.setText(date);
        } else { // 낮음
            text1.setTextColor(Color.rgb(108, 176, 255));
            text2.setTextColor(Color.rgb(108, 176, 255));
            text1.setText(temperature + "℃");
            text2.setText(date);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.templist, parent, false);
        return convertView;
    }

}
