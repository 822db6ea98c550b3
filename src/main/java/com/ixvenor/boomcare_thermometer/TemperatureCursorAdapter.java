/*
 * Binds each cursor row to a temp_explain row view that shows a status text, a second message and
 * an image, all chosen from the temperature in column 0. newView inflates the layout and bindView
 * fills it. The list reuses inflated views, so bindView sets every field on each call.
 */
package com.ixvenor.boomcare_thermometer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class TemperatureCursorAdapter extends CursorAdapter{

    public TemperatureCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        ImageView image = (ImageView)view.findViewById(R.id.image3);
        TextView infoTextView = (TextView)view.findViewById(R.id.text3);
        TextView userTextView = (TextView)view.findViewById(R.id.text3_2);

        // Column 0 must hold a numeric string; a null or non-numeric value makes parseFloat throw.
        Float temperature = Float.parseFloat(cursor.getString(0));

        // Bands are tested from the highest threshold down, so the first match wins. For example,
        // 37.8 fails the 38.4 test and passes 37.6, giving the not_good band. 38.4 itself lands in
        // the top band because both sides parse to the same float.
        if (temperature >= 38.4F) {
            infoTextView.setTextColor(Color.rgb(231, 20, 26)); infoTextView.setText(R.string.bad);
            userTextView.setTextColor(Color.rgb(231, 20, 26));
            image.setImageResource(R.drawable.verybad);
            userTextView.setText(R.string.bad2);
        } else if (temperature >= 37.6F){
            infoTextView.setTextColor(Color.rgb(236, 105, 23)); infoTextView.setText(R.string.not_good);
            userTextView.setTextColor(Color.rgb(236, 105, 23));
            image.setImageResource(R.drawable.notgood);
            userTextView.setText(R.string.not_good2);
        } else if (temperature >= 36.3F){
            infoTextView.setTextColor(Color.rgb(155, 183, 0)); infoTextView.setText(R.string.good);
            userTextView.setTextColor(Color.rgb(155, 183, 0));
            image.setImageResource(R.drawable.good);
            userTextView.setText(R.string.good2);
        }else{
            infoTextView.setTextColor(Color.rgb(108, 176, 255)); infoTextView.setText(R.string.cold);
            userTextView.setTextColor(Color.rgb(108, 176, 255));
            image.setImageResource(R.drawable.cold);
            userTextView.setText(R.string.cold2);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // false leaves the inflated view unattached; the adapter's list adds it to the parent
        // itself.
        return inflater.inflate(R.layout.temp_explain, parent, false);

    }
}
