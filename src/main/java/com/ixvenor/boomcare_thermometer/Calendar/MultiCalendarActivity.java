/*
 * Hosts the month pager and a date label, with buttons that step by day or by month. The label
 * text, in the form yyyy.MM.dd(weekday), is the only record of the selected day. The day buttons
 * parse it, compute the neighbouring date, rewrite it, and turn the pager when the month changes.
 * Every button press sends two broadcasts with no extras. When the pager reaches either end, the
 * adapter adds twelve more months.
 */
package com.ixvenor.boomcare_thermometer.Calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixvenor.boomcare_thermometer.R;

import java.util.Calendar;

public class MultiCalendarActivity extends AppCompatActivity {
    ViewPager pager;
    int currentPosition;
    private CalendarPagerAdapter calendarAdapter;
    TextView monthText;
    static String language;

    /**
     * The array is indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7, so those
     * values never reach slot 0.
     */
    public String getEnglishDayName( int day) {
        String[] days = { "Error", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
        return days[day];
    }

    public String getKoreanDayName( int day) {
        String[] days = { "오류", "일", "월", "화", "수", "목", "금", "토" };
        return days[day];
    }


    public void setupViews() {

        setContentView(R.layout.user_main);
        monthText = (TextView) findViewById(R.id.CalendarMonthTxt);

        pager = (ViewPager) findViewById(R.id.pager);
        calendarAdapter = new CalendarPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(calendarAdapter);
        // initMonths(12) builds 25 months with the current month at index 12.
        calendarAdapter.initMonths(12);
        pager.setCurrentItem(12);// Set current  dates to the middle

        // An empty or unrecognised language falls back to English day names.
        SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        language = pref.getString("language", "");

        /************** Setup Listeners **************/

        ImageButton calendar_prevdayview = (ImageButton) findViewById(R.id.btn_calendar_prevday);
        ImageButton calendar_nextdayview = (ImageButton) findViewById(R.id.btn_calendar_nextday);

        ImageButton calendar_prevmonthview = (ImageButton) findViewById(R.id.btn_calendar_prevmonth);
        ImageButton calendar_nextmonthview = (ImageButton) findViewById(R.id.btn_calendar_nextmonth);

        // currentPosition starts at 0, so adding 12 lines it up with the selected middle page;
        // onPageSelected keeps it current after that.
        currentPosition = currentPosition + 12;

        calendar_prevdayview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String date = (String.valueOf(monthText.getText()));
                // Fixed offsets read the year, month and day from the label, so the label must
                // keep a four-digit year and two-digit fields.
                String year = date.substring(0, 4);
                String month = date.substring(5, 7);
                String day = date.substring(8, 10);

                int _year = Integer.parseInt(year);
                // The month is made 0-based to match Calendar.
                int _month = Integer.parseInt(month) - 1;
                int _day = Integer.parseInt(day);

                Calendar prev_nextCal = Calendar.getInstance();

                // On the 1st, the date steps back to the last day of the previous month (January
                // goes to December of the prior year), and the pager moves back one month.
                if (_day == 1) {
                    if (_month == 0) {
                        _year = _year - 1;
                        _month = 11;
                        // Setting the 1st of the target month first makes getActualMaximum report
                        // that month's length, for example 28 or 29 when moving back into
                        // February.
                        prev_nextCal.set(_year, _month, 1);
                        _day = prev_nextCal.getActualMaximum(Calendar.DATE);//해당월의 마지막날짜
                    } else {

                        _month = _month - 1;
                        prev_nextCal.set(_year, _month, 1);
                        _day = prev_nextCal.getActualMaximum(Calendar.DATE);//해당월의 마지막날짜

                    }
                    // The page change runs before the label is written below, so the chosen day
                    // replaces the month start that onPageSelected shows.
                    pager.setCurrentItem(currentPosition - 1, true);

                } else {
                    _day = _day - 1;
                }
                prev_nextCal.set(_year, _month, _day);

                String dayOfWeek = "";

                if (language.equals("ko")) {
                    dayOfWeek = getKoreanDayName(prev_nextCal.get(Calendar.DAY_OF_WEEK));
                } else {
                    dayOfWeek = getEnglishDayName(prev_nextCal.get(Calendar.DAY_OF_WEEK));
                }


                // Month and day are zero-padded so the label keeps the fixed positions the parser
                // relies on.
                if ((1 + _month) < 10) {
                    month = "0" + String.valueOf(1 + _month);
                } else {
                    month = String.valueOf(1 + _month);
                }
                if (_day < 10) {
                    day = "0" + String.valueOf(_day);
                } else {
                    day = String.valueOf(_day);
                }

                monthText.setText(_year + "." + month + "." + day + "" + "(" + dayOfWeek + ")");

                Intent intent1 = new Intent("com.example.devuser.boom3.graph2");
                sendBroadcast(intent1);
                Intent intent2 = new Intent("com.example.ixvenor.boom3.userActivity2");
                sendBroadcast(intent2);
            }
        });


        calendar_nextdayview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String date = (String.valueOf(monthText.getText()));
                String year = date.substring(0, 4);
                String month = date.substring(5, 7);
                String day = date.substring(8, 10);

                int _year = Integer.parseInt(year);
                int _month = Integer.parseInt(month) - 1;
                int _day = Integer.parseInt(day);
                Calendar prev_nextCal = Calendar.getInstance();

                // The calendar is set to the shown day, so getActualMaximum gives the current
                // month's length to compare against.
                prev_nextCal.set(_year, _month, _day);


                // On the month's last day, the date rolls to the 1st of the next month (December
                // wraps to January of the next year), and the pager moves forward. For example,
                // day 30 of a 30-day month becomes day 1.
                if (_day == prev_nextCal.getActualMaximum(Calendar.DATE)) {

                    if (_month == 11) {
                        _year = _year + 1;
                        _month = 0;

                    } else {
                        _month = _month + 1;
                    }
                    _day = 1;
                    pager.setCurrentItem(currentPosition + 1, true);
                } else {
                    _day = _day + 1;
                }

                prev_nextCal.set(_year, _month, _day);

                String dayOfWeek = "";

                if (language.equals("ko")) {
                    dayOfWeek = getKoreanDayName(prev_nextCal.get(Calendar.DAY_OF_WEEK));
                } else {
                    dayOfWeek = getEnglishDayName(prev_nextCal.get(Calendar.DAY_OF_WEEK));
                }


                if ((1 + _month) < 10) {
                    month = "0" + String.valueOf(1 + _month);
                } else {
                    month = String.valueOf(1 + _month);
                }
                if (_day < 10) {
                    day = "0" + String.valueOf(_day);
                } else {
                    day = String.valueOf(_day);
                }

                monthText.setText(_year + "." + month + "." + day + "" + "(" + dayOfWeek + ")");

                Intent intent1 = new Intent("com.example.devuser.boom3.graph2");
                sendBroadcast(intent1);
                Intent intent2 = new Intent("com.example.ixvenor.boom3.userActivity2");
                sendBroadcast(intent2);

            }
        });


        calendar_prevmonthview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the page changes here; onPageSelected then sets the label to the new
                // month's 1st.
                pager.setCurrentItem(currentPosition - 1, true);
                Intent intent1 = new Intent("com.example.devuser.boom3.graph2");
                sendBroadcast(intent1);
                Intent intent2 = new Intent("com.example.ixvenor.boom3.userActivity2");
                sendBroadcast(intent2);
            }
        });

        calendar_nextmonthview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(currentPosition + 1, true);
                Intent intent1 = new Intent("com.example.devuser.boom3.graph2");
                sendBroadcast(intent1);
                Intent intent2 = new Intent("com.example.ixvenor.boom3.userActivity2");
                sendBroadcast(intent2);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Any page change, whether by swipe, button or jump, resets the label to that
                // month's 1st.
                monthText.setText(calendarAdapter.formatMonth(position));

                currentPosition = position;

                // Extend the month list when either end is reached
                if (position == 0) {
                    calendarAdapter.prependPastMonths();
                    // After twelve months are prepended, the month just shown sits at index 12, so
                    // this jump keeps it in view without animation.
                    pager.setCurrentItem(12, false);
                } else if (position == calendarAdapter.getCount() -1) {
                    calendarAdapter.appendFutureMonths();
                    // Appending leaves the old last entry at count - 1 - 12. For example, with 25
                    // entries, reaching index 24 grows the list to 37, and the pager stays on
                    // index 24.
                    pager.setCurrentItem(calendarAdapter.getCount() - 1 - 12, false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


    }
}
