package com.ixvenor.boomcare_thermometer;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;

/**
 * The user rows of UserCheckActivity, each with a tick box. Columns as in UserCheckActivity's
 * query, where time_us is column 4. The activity ticks a row's box itself and reports it here, so
 * that the rows keep their ticks when they are drawn again.
 */
public class CheckableUserCursorAdapter extends UserCursorAdapter {
    /**
     * Keyed by cursor position, so a tick belongs to a row position and not to a user.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();

    public CheckableUserCursorAdapter(Context context, Cursor c) {
        super(context, c);
        timeUsColumn = 4;
    }

    public void setItemChecked(int position, boolean isChecked) {
        // Does not redraw: the activity has already ticked the visible box itself.
        checked.put(position, isChecked);
    }

    public void setAllChecked(boolean isChecked) {
        for (int i = 0; i < getCount(); i++) {
            checked.put(i, isChecked);
        }
        // Redraws so that the visible rows pick up the new state.
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        super.bindView(view, context, c);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        // The base class hides the box on every bind; this shows it again afterwards.
        checkBox.setVisibility(View.VISIBLE);
        // A position never set reads as false.
        checkBox.setChecked(checked.get(c.getPosition()));
    }
}
