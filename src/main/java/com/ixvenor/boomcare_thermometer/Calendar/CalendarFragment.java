/*
 * Shows one month as a grid of DayViews and tags each day with the highest temperature stored for
 * the current user. The pager adapter sets the month through setDateMillis before the view is
 * created. onCreateView then inflates the layout and fills the grid, running one database query
 * per day. A listener is told when the page becomes visible.
 */
package com.ixvenor.boomcare_thermometer.Calendar;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixvenor.boomcare_thermometer.Calendar.widget.CalendarView;
import com.ixvenor.boomcare_thermometer.Calendar.widget.DayView;
import com.ixvenor.boomcare_thermometer.MainActivity;
import com.ixvenor.boomcare_thermometer.R;
import com.ixvenor.boomcare_thermometer.UserActivity;

import java.util.Calendar;

public class CalendarFragment extends Fragment {

    CalendarView cv;
    Cursor c;
    private long dateMillis;

    public interface OnShownListener {
        void onShown(View v);
    }

    private OnShownListener listener;
    private View rootView;

    /**
     * ONE of the easiest ways to send arguments to a Fragment is to use
     * setArguments(Bundle args), which requires that you call newInstance()
     * passing in whatever params you want, then retrieve them from the fragment
     * via getArguments().
     */
    public static CalendarFragment newInstance(int position) {

        // The position is kept in the arguments bundle, so it is restored along with the fragment.
        CalendarFragment f = new CalendarFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_calendar, null);
        cv = ((CalendarView) v.findViewById(R.id.calendarview));
        buildCalendar();
        rootView = v;

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // rootView is null before onCreateView, so a visibility change that comes earlier
            // notifies nobody.
            if (listener != null && rootView != null) {
                listener.onShown(rootView);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void buildCalendar() {

        Calendar nextDate = Calendar.getInstance();
        nextDate.setTimeInMillis(dateMillis);
        // Moving to the 1st makes dow the weekday the month starts on (Calendar counts Sunday as
        // 1) and dim the month's length.
        nextDate.set(Calendar.DAY_OF_MONTH, 1);
        int dow = nextDate.get(Calendar.DAY_OF_WEEK);
        int dim = nextDate.getActualMaximum(Calendar.DAY_OF_MONTH);

        cv.setFirstDayOffset(dow, dim);

        // Seven weekday header cells come first, then one cell per day, so a 30-day month adds 37
        // views. The header cells take the month's 1st as their date, since nextDate only advances
        // in the day branch.
        for (int i = 0; i < dim + 7; i++) {
            DayView dv = new DayView(getActivity().getApplicationContext());
            dv.setDate(nextDate.getTimeInMillis());
            if (i < 7) {
                dv.setDayOfWeek(i);
            } else {
                // Because the maximum starts from 0, only positive stored readings can raise it.
                float maxtemp = 0;
                int year = nextDate.get(Calendar.YEAR);
                int month = nextDate.get(Calendar.MONTH) + 1;
                int day = nextDate.get(Calendar.DAY_OF_MONTH);
                String get_month = "";
                String get_day = "";

                if (month < 10) {
                    get_month = "0" + String.valueOf(month);
                } else {
                    get_month = String.valueOf(month);
                }

                if (day < 10) {
                    get_day = "0" + String.valueOf(day);
                } else {
                    get_day = String.valueOf(day);
                }
                // Quotes in the user name are doubled so they stay inside the SQL string literal
                String escapedName = String.valueOf(UserActivity.userName).replace("'", "''");
                // The time column is matched by prefix; for month 3, day 5 the query looks for
                // rows whose time begins with the year, then "03월 ", then "05일".
                String sql = "select temp from USERONE where name = '" + escapedName + "' and time like '" + year + "년 " + get_month + "월 " + get_day + "일%' order by time desc";
                c = MainActivity.database.rawQuery(sql);
                if (c.getCount() != 0) {
                    while (c.moveToNext()) {
                        if (Float.parseFloat(c.getString(0)) > maxtemp) {
                            maxtemp = Float.parseFloat(c.getString(0));
                        }
                    }
                    // Days with no rows get no event at all, rather than an event of 0.
                    dv.setEvent(maxtemp);
                }
                // Each day's cursor is closed before the next query reuses the field.
                c.close();
                nextDate.add(Calendar.DATE, 1);
            }
            cv.addView(dv);
        }

    }

    public void setListener(OnShownListener listener) {
        this.listener = listener;
    }

    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }


}
