package com.ixvenor.boomcare_thermometer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per user: photo, name, the mean temperature stored in USER in its band colour, and the
 * time of the latest reading. Columns as in User's query: 0 temp, 1 name, 2 img, 3 time, 5
 * time_us.
 */
public class UserCursorAdapter extends CursorAdapter {
    /**
     * Column of the US time; column 3 holds the Korean one.
     */
    protected int timeUsColumn = 5;

    public UserCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        ImageView photo = (ImageView) view.findViewById(R.id.user_photo);
        TextView name = (TextView) view.findViewById(R.id.user_name);
        TextView temp = (TextView) view.findViewById(R.id.user_temp);
        TextView time = (TextView) view.findViewById(R.id.user_time);
        // Rows are recycled, so the box is hidden on every bind; CheckableUserCursorAdapter shows
        // it again afterwards.
        view.findViewById(R.id.checkBox).setVisibility(View.GONE);

        // A user without a photo URI gets the default picture.
        if (c.getString(2) == null) {
            photo.setImageResource(R.drawable.camera_user_large);
        } else {
            photo.setImageURI(Uri.parse(c.getString(2)));
        }
        name.setText(c.getString(1));

        // A user without readings has a null temp and time.
        if (c.getString(0) == null) {
            temp.setText("");
            time.setText("");
            // Both texts are cleared because a recycled row may still show another user's values.
            return;
        }
        // temp is stored as text; a value that is not a number throws NumberFormatException.
        float temperature = Float.parseFloat(c.getString(0));
        int color;
        // Bands: 38.4 and above red, 37.6 to below 38.4 orange, 36.3 to below 37.6 green, lower
        // blue. 37.6 is orange, 36.2 blue.
        if (temperature >= 38.4F) {
            color = Color.rgb(231, 20, 26);
        } else if (temperature >= 37.6F) {
            color = Color.rgb(236, 105, 23);
        } else if (temperature >= 36.3F) {
            color = Color.rgb(155, 183, 0);
        } else {
            color = Color.rgb(108, 176, 255);
        }
        temp.setTextColor(color);
        // Shows the stored text as it is, not the parsed float.
        temp.setText(c.getString(0) + "℃");
        // "ko" picks column 3; any other language picks timeUsColumn, which is 5 here and 4 in the
        // checkable subclass.
        time.setText(c.getString(context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language", "").equals("ko") ? 3 : timeUsColumn));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.userlist_item, parent, false);
    }
}
