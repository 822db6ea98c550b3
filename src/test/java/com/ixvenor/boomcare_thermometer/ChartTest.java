/*
 * Checks the line chart that a screen's second tab holds. On the main screen it gains each new
 * measurement and empties when the menu deletes the history. On a user's screen it shows only that
 * user's readings in time order, takes in a reading auto-saved for them from another main screen,
 * and reloads when the calendar moves. Each test starts a main screen in setUp before anything
 * else.
 */
package com.ixvenor.boomcare_thermometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.ixvenor.boomcare_thermometer.Graph2.LineChartView;
import com.ixvenor.boomcare_thermometer.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The graph tabs of the main screen and of the user screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private PhoneHost host;
    private MainActivity main;

    @Before
    public void setUp() {
        host = new PhoneHost();
        main = host.startMain(null);
    }

    /**
     * Tab 1 is made current and the looper idled so its content exists; the first child of that
     * tab's content frame is then cast to LineChartView, and the cast fails if the tab holds
     * anything else.
     */
    private static LineChartView showChart(TabHost tabs) {
        tabs.setCurrentTab(1);
        PhoneHost.idle();
        ViewGroup content = tabs.getCurrentView().findViewById(android.R.id.content);
        return (LineChartView) content.getChildAt(0);
    }

    @Test
    public void mainGraphFollowsStoredAndDeletedReadings() {
        main.onTemperatureMeasured(36.6f);
        LineChartView chart = showChart(main.findViewById(R.id.tabHost));
        assertEquals(Arrays.asList(36.6f), chart.getValues());

        main.onTemperatureMeasured(37.1f);
        PhoneHost.idle();
        assertEquals(Arrays.asList(36.6f, 37.1f), chart.getValues());

        main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu).performClick();
        // Menu item 0 is the history deletion, which the positive button confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, chart.getValues().size());
    }

    @Test
    public void userGraphShowsTheUsersReadingsAndFollowsTheirChanges() {
        UsersTest.insertUser("Ann", null);
        // Ann's rows go in newest first, yet the chart lists 36.5 before 37.5, so it orders by
        // time rather than by insert order; Bob's 39.0 must stay off Ann's graph.
        UsersTest.insertRecord("Ann", "37.5", "2026년 12월 02일 (수) 08:00:00", "2026. 12. 02 (Wed) 08:00:00");
        UsersTest.insertRecord("Ann", "36.5", "2026년 12월 01일 (화) 08:00:00", "2026. 12. 01 (Tue) 08:00:00");
        UsersTest.insertRecord("Bob", "39.0", "2026년 12월 01일 (화) 09:00:00", "2026. 12. 01 (Tue) 09:00:00");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("name", "Ann").putExtra("id", 1)).setup().get();
        LineChartView chart = showChart(screen.findViewById(R.id.tabHost2));
        assertEquals(Arrays.asList(36.5f, 37.5f), chart.getValues());

        // A reading auto-saved for Ann joins her graph with its time under it.
        host.startMain(new Intent().putExtra("name", "Ann")).onTemperatureMeasured(38.0f);
        PhoneHost.idle();
        assertEquals(Arrays.asList(36.5f, 37.5f, 38.0f), chart.getValues());
        // times is a private field of the chart, read by reflection; its third entry has to equal
        // the TIME text stored for the 38.0 row in USERONE.
        List<String> times = ReflectionHelpers.getField(chart, "times");
        assertEquals(UsersTest.value("select time from USERONE where temp = '38.0'"), times.get(2));

        // Moving the calendar reloads the user's stored readings.
        UsersTest.insertRecord("Ann", "36.9", "2026년 12월 03일 (목) 08:00:00", "2026. 12. 03 (Thu) 08:00:00");
        screen.findViewById(R.id.btn_calendar_nextmonth).performClick();
        PhoneHost.idle();
        // After the reload 36.9 sits between 37.5 and 38.0, in the order of the stored times.
        assertEquals(Arrays.asList(36.5f, 37.5f, 36.9f, 38.0f), chart.getValues());
    }
}
