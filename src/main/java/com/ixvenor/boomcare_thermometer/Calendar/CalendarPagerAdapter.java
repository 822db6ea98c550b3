/*
 * Feeds the month ViewPager from a list of month-start times, one page per entry, and grows that
 * list at either end on request. Fragments are cached by position. Every getItem call resets the
 * fragment's month, because prepending shifts which month each position holds.
 */
package com.ixvenor.boomcare_thermometer.Calendar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Long> monthStarts = new ArrayList<Long>();
    private CalendarFragment.OnShownListener listener;
    private HashMap<Integer, CalendarFragment> fragmentCache;
    private int monthsRange;

    public CalendarPagerAdapter(FragmentManager fm) {
        super(fm);
        // Removes any CalendarFragments already held by the FragmentManager, so only this
        // adapter's pages remain.
        removeExistingFragments(fm);
        fragmentCache = new HashMap<Integer, CalendarFragment>();
    }

    private void removeExistingFragments(FragmentManager fm) {
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : fragmentList) {
                if (f instanceof CalendarFragment) {
                    ft.remove(f);
                }
            }
            ft.commit();
        }
    }

    @Override
    public int getCount() {
        return monthStarts.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, which is
        // needed once the list has shifted.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        CalendarFragment f = fragmentCache.size()>0?fragmentCache.get(position):null;
        if (f == null) {
            f = CalendarFragment.newInstance(position);
            f.setListener(listener);
            fragmentCache.put(position, f);
        }
        f.setDateMillis(monthStarts.get(position));
        return f;
    }

    public void appendFutureMonths() {

        // This needs a non-empty list, so initMonths must run first. Entries already fall on the
        // 1st, and adding whole months keeps them there.
        long lastMillis = monthStarts.get(monthStarts.size() - 1);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lastMillis);

        for (int i = 0; i < monthsRange; i++) {
            c.add(Calendar.MONTH, 1);
            monthStarts.add(c.getTimeInMillis());
        }
        notifyDataSetChanged();
    }

    public void prependPastMonths() {

        long firstMillis = monthStarts.get(0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(firstMillis);
        c.set(Calendar.DAY_OF_MONTH, 1);

        // Each step goes one month earlier and inserts at index 0, which leaves the list in
        // ascending order; with a range of 12, the former first entry moves to index 12.
        for (int i = monthsRange; i > 0; i--) {
            c.add(Calendar.MONTH, -1);
            monthStarts.add(0, c.getTimeInMillis());
        }
        notifyDataSetChanged();
    }

    public String formatMonth(int position) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monthStarts.get(position));
        // Entries are month starts, so the day field always reads 01.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd(E)", Locale.getDefault());
        Date date = new Date();
        date.setTime(c.getTimeInMillis());
        return sdf.format(date);
    }

    public void initMonths(int monthsRange) {
        this.monthsRange = monthsRange;

        // The list is centred on the current month: a range of 12 gives 25 entries, with this
        // month at index 12. Only the day is reset, so entries keep the current time of day.
        int n = monthsRange * 2 + 1;
        Calendar current = Calendar.getInstance();
        current.add(Calendar.MONTH, -monthsRange);
        current.set(Calendar.DAY_OF_MONTH, 1);

        for (int i = 0; i < n; i++) {
            monthStarts.add(current.getTimeInMillis());
            current.add(Calendar.MONTH, +1);
        }

        notifyDataSetChanged();

    }
}
