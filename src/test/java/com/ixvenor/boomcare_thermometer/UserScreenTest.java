/*
 * Opens UserActivity for Ann, a user inserted in setUp after a main screen has started, and checks
 * its parts: the header's name, age, sex and figure, the list of one day's readings and deletion
 * from it, the photo picked from the album and cropped, sharing a screenshot, the reminder alarm
 * and its notification, and the calendar tab. Readings are written through UsersTest.insertRecord
 * with times relative to the moment the test runs, so the day's list and calendar cells match
 * today.
 */
package com.ixvenor.boomcare_thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvenor.boomcare_thermometer.Calendar.CalendarPagerAdapter;
import com.ixvenor.boomcare_thermometer.Calendar.widget.CalendarView;
import com.ixvenor.boomcare_thermometer.host.OtherApps;
import com.ixvenor.boomcare_thermometer.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The user screen: header, the day's readings, photo, share, reminder and calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreenTest {
    private PhoneHost host;

    @Before
    public void setUp() {
        host = new PhoneHost();
        host.startMain(null);
        MainActivity.database.execSql("insert into USER(name, age, sex, autopop) values ('Ann', 30, 'woman', 'false')");
    }

    /**
     * Stores a reading of Ann's, days before today at the given hour, with its time in both
     * forms that the app writes.
     */
    private static Calendar record(String temp, int daysAgo, int hour) {
        // The day is moved back daysAgo days and its hour set; minutes and seconds stay those of
        // the current time.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, hour);
        // TIME gets the Korean form and TIME_US the dotted US form of the same moment.
        UsersTest.insertRecord("Ann", temp,
                new SimpleDateFormat("yyyy년 MM월 dd일 (E) HH:mm:ss", Locale.KOREA).format(day.getTime()),
                new SimpleDateFormat("yyyy. MM. dd (E) HH:mm:ss", Locale.US).format(day.getTime()));
        return day;
    }

    private static UserActivity open(String name) {
        // id 1 is passed with every name; the screen is built through setup so it is laid out and
        // resumed.
        return Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("name", name).putExtra("id", 1)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View bar(UserActivity screen, int id) {
        return screen.getSupportActionBar().getCustomView().findViewById(id);
    }

    @Test
    public void headerAndTheDaysReadingsFollowADeletion() {
        record("36.0", 0, 8);
        Calendar latest = record("37.0", 0, 9);
        record("39.0", 1, 8);
        UserActivity screen = open("Ann");
        assertEquals("Name: Ann", text(screen, R.id.main_name));
        assertEquals("Age: 30", text(screen, R.id.main_age));
        assertEquals("Sex: Female", text(screen, R.id.main_sex));
        // The figure matches the mean of all Ann's readings, not only today's: (36.0 + 37.0 +
        // 39.0) / 3 ≈ 37.3.
        assertEquals("37.3℃", text(screen, R.id.main_temp));
        assertEquals(Color.rgb(155, 183, 0), ((TextView) screen.findViewById(R.id.main_temp)).getCurrentTextColor());

        ListView day = screen.findViewById(R.id.status2);
        // Only today's two readings are listed, newest first, with the TIME_US text.
        assertEquals(2, day.getAdapter().getCount());
        View newest = day.getAdapter().getView(0, null, day);
        assertEquals("37.0℃", ((TextView) newest.findViewById(R.id.text1)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy. MM. dd (E) HH:mm:ss", Locale.US).format(latest.getTime()),
                ((TextView) newest.findViewById(R.id.text2)).getText().toString());

        // A long press on the newest row and a confirmation delete it; the mean becomes (36.0 +
        // 39.0) / 2 = 37.5.
        day.getOnItemLongClickListener().onItemLongClick(day, newest, 0, 0);
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, day.getAdapter().getCount());
        assertEquals("37.5℃", text(screen, R.id.main_temp));

        MainActivity.database.execSql("insert into USER(name, age, sex, autopop) values ('Bob', 40, 'man', 'false')");
        UserActivity none = open("Bob");
        // A user with no readings gets 00.0℃ in black.
        assertEquals("00.0℃", text(none, R.id.main_temp));
        assertEquals(Color.BLACK, ((TextView) none.findViewById(R.id.main_temp)).getCurrentTextColor());
        bar(none, R.id.actionbar_userone_back).performClick();
        assertTrue(none.isFinishing());
    }

    @Test
    public void photoComesFromTheAlbumAndCanBeRemoved() throws Exception {
        UserActivity screen = open("Ann");
        // A picture with no file in the media store: nothing to crop.
        screen.findViewById(R.id.imageView2).performClick();
        // The positive button asks for the album; the reply here points at a picture with no file,
        // so no crop is started.
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(OtherApps.missingPicture(screen)));
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.imageView2).performClick();
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());

        // A real album picture leads to the crop intent, whose output file already holds the
        // picture.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(OtherApps.albumPicture(screen)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri target = crop.getParcelableExtra("output");
        assertTrue(new File(target.getPath()).length() > 0);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        // A successful crop stores the output path in USER.img.
        assertEquals(target.getPath(), UsersTest.value("select img from USER where name = 'Ann'"));

        screen.findViewById(R.id.imageView2).performClick();
        // Item 1 of the photo dialog, confirmed, removes the photo and sets img back to null.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(UsersTest.value("select img from USER where name = 'Ann'"));
    }

    @Test
    public void shareOffersAScreenshotWithAText() {
        UserActivity screen = open("Ann");
        bar(screen, R.id.actionbar_userone_share).performClick();
        // After confirmation the screen offers a chooser wrapping a SEND intent with a text, the
        // JPEG type and a non-empty screenshot file.
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Ann's temperature records", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpeg", send.getType());
        Uri screenshot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(screenshot.getPath()).length() > 0);
    }

    @Test
    public void reminderAlarmPostsANotificationThatTurnsAutoSaveOn() throws Exception {
        // Ann as the add form stores her, with the reminder column left at its default.
        MainActivity.database.execSql("delete from USER");
        // Ann is re-added through the add form, so her autopop column starts as the form leaves
        // it.
        UsersTest.fill(Robolectric.buildActivity(addUser.class).setup().get(), "Ann", "30", R.id.woman);
        record("37.2", 0, 8);
        UserActivity screen = open("Ann");
        Switch reminder = screen.findViewById(R.id.switch1);
        // The reminder switch starts off, and turning it on writes true to autopop and schedules
        // an alarm.
        assertFalse(reminder.isChecked());
        reminder.setChecked(true);
        assertEquals("true", UsersTest.value("select autopop from USER where name = 'Ann'"));
        AlarmManager alarms = (AlarmManager) host.application.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);

        // Firing the alarm's PendingIntent posts notification 777 naming Ann and her last reading.
        alarm.operation.send();
        PhoneHost.idle();
        NotificationManager notifications = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminded = shadowOf(notifications).getNotification(777);
        assertEquals("Time to measure Ann's temperature (last 37.2℃)",
                reminded.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opened = shadowOf(reminded.contentIntent).getSavedIntent();
        // Opening the notification's intent in a main screen removes the notification and makes
        // Ann the auto-save target.
        MainActivity main = host.startMain(opened);
        assertNull(shadowOf(notifications).getNotification(777));
        assertEquals("Ann", ((TextView) main.findViewById(R.id.auto_btn)).getText().toString());

        // Turning the switch off writes false and cancels the alarm.
        reminder.setChecked(false);
        assertEquals("false", UsersTest.value("select autopop from USER where name = 'Ann'"));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    private static String dateLine(Calendar day) {
        // The date line is the dotted date followed by the short weekday in brackets.
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(day.getTime())
                + "(" + new SimpleDateFormat("EEE", Locale.US).format(day.getTime()) + ")";
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the Share screenshot is looked at
    public void calendarShowsEachDaysHighestReadingAndMovesTheDate() {
        // Today has 37.0 and 38.5, yesterday 36.4.
        record("37.0", 0, 8);
        record("38.5", 0, 9);
        Calendar yesterday = record("36.4", 1, 8);
        UserActivity screen = open("Ann");
        ((TabHost) screen.findViewById(R.id.tabHost2)).setCurrentTab(2);
        PhoneHost.idle();

        ViewPager pager = screen.findViewById(R.id.pager);
        // The pager opens at item 12 for the current month.
        assertEquals(12, pager.getCurrentItem());
        CalendarView month = (CalendarView) ((CalendarPagerAdapter) pager.getAdapter()).getItem(12).getView();
        Calendar today = Calendar.getInstance();
        // Child 7 is day 1 of the month, as the tap below shows, so day d is child 6 + d; day 15,
        // for example, is child 21.
        View todayCell = month.getChildAt(6 + today.get(Calendar.DAY_OF_MONTH));
        assertTrue(ReflectionHelpers.<Boolean>getField(todayCell, "hasEvent"));
        // A day's cell holds the highest of its readings: 38.5 beats 37.0.
        assertEquals(38.5f, ReflectionHelpers.<Float>getField(todayCell, "temperature"), 0);
        // The month is as tall as its rows of cells.
        View lastDay = month.getChildAt(month.getChildCount() - 1);
        // The height may exceed the last cell's bottom by less than one cell.
        assertTrue(month.getHeight() >= lastDay.getBottom() && month.getHeight() < lastDay.getBottom() + lastDay.getHeight());

        // The previous-day button moves the date line, and the list shows that day's reading.
        screen.findViewById(R.id.btn_calendar_prevday).performClick();
        PhoneHost.idle();
        assertEquals(dateLine(yesterday), text(screen, R.id.CalendarMonthTxt));
        // The list then holds yesterday's single reading.
        assertEquals(1, ((ListView) screen.findViewById(R.id.status2)).getAdapter().getCount());

        // Tapping a day selects it.
        View firstCell = month.getChildAt(7);
        long now = SystemClock.uptimeMillis();
        firstCell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        firstCell.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // A tap stores the tapped cell as the pager's tag.
        assertEquals(firstCell, pager.getTag());
        PhoneHost.idle();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The date line moves to day 1 of the month.
        assertEquals(dateLine(first), text(screen, R.id.CalendarMonthTxt));

        // The Share screenshot draws the calendar again: the day moved to stays, and each cell's
        // content is in its cell.
        screen.findViewById(R.id.btn_calendar_nextday).performClick();
        PhoneHost.idle();
        Bitmap picture = screen.captureScreen();
        PhoneHost.idle();
        // Next day from day 1 is day 2, which must survive the redraw done by captureScreen.
        first.add(Calendar.DATE, 1);
        assertEquals(dateLine(first), text(screen, R.id.CalendarMonthTxt));
        int[] at = new int[2];
        todayCell.getLocationInWindow(at);
        int drawn = 0;
        // Counts pixels in today's cell that differ from its top-left pixel; any such pixel shows
        // the cell's content was drawn inside it.
        for (int x = at[0]; x < at[0] + todayCell.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + todayCell.getHeight(); y++) {
                drawn += picture.getPixel(x, y) != picture.getPixel(at[0], at[1]) ? 1 : 0;
            }
        }
        assertTrue(drawn > 0);

        screen.findViewById(R.id.btn_calendar_nextmonth).performClick();
        PhoneHost.idle();
        // The next-month button moves the pager to item 13.
        assertEquals(13, pager.getCurrentItem());
    }
}
