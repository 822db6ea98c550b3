/*
 * Exercises MainActivity through PhoneHost: the history lists and their colours, saving a history
 * reading to a user by long press, the auto-save button and its stored preference, the action-bar
 * menu and user button, the version check against a local VersionServer, exit on a second back
 * press, and tab swipes; one test covers the splash launcher. Readings and users are written
 * straight into MainActivity.database, so tests that insert rows start the main screen once before
 * inserting and again to have it read the new rows. Exits are caught by a temporary
 * SecurityManager so the JVM survives.
 */
package com.ixvenor.boomcare_thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvenor.boomcare_thermometer.host.PhoneHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Locale;

import standin.VersionServer;

/**
 * The main screen's own jobs besides taking a reading.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private PhoneHost host;
    /**
     * Default locale captured when the test object is made; a language choice changes it on the
     * next start, so tearDown puts it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        host = new PhoneHost();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * time is the part after the year and month, so TIME gets the Korean form and TIME_US the
     * dotted form of the same moment.
     */
    private static void insertReading(String temp, String time) {
        MainActivity.database.execSql("insert into TEMPERATURE(TEMP, TIME, TIME_US) values (?, ?, ?)",
                new Object[]{temp, "2026년 12월 " + time, "2026. 12. " + time});
    }

    private static void insertUser(String name) {
        MainActivity.database.execSql("insert into USER(name, age, sex) values (?, 30, 'man')", new Object[]{name});
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View actionBarButton(MainActivity main, int id) {
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private SharedPreferences pref(String name) {
        return host.application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Runs the query only to count its rows, closing the cursor before returning.
     */
    private static int count(String sql) {
        Cursor cursor = MainActivity.database.rawQuery(sql);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Runs the screen until exitApp ends the process, which a SecurityManager turns into an
     * exception here so that the test JVM lives on.
     */
    private static void expectExit(Runnable action) {
        // A local exception type, so the catch below takes only the exit and lets any other
        // SecurityException fail the test.
        class Exit extends SecurityException {
        }
        SecurityManager previous = System.getSecurityManager();
        // checkPermission does nothing so every other check, including putting the old manager
        // back, still passes; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
        try {
            action.run();
            // Reached only if the action returned without calling System.exit.
            fail("the app did not exit");
        } catch (Exit expected) {
            // exitApp reached System.exit
        } finally {
            // Restored in finally so later tests run without this manager whether or not the exit
            // happened.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void historyListsReadingsNewestFirst() {
        MainActivity first = host.startMain(null);
        // On the first start, with no stored readings, the header shows the placeholder value and
        // the prompt.
        assertEquals("--.-", text(first.getWindow().getDecorView(), R.id.text_hts_value));
        assertEquals("Measure your temperature", text(first.getWindow().getDecorView(), R.id.text_hts_text));

        // Rows go in out of order so the newest-first order must come from the time text: 38.5 has
        // the latest time and becomes row 0, 36.0 the earliest and becomes row 2.
        insertReading("36.0", "01일 (화) 08:00:00");
        insertReading("38.5", "03일 (목) 08:00:00");
        insertReading("37.7", "02일 (수) 08:00:00");
        MainActivity main = host.startMain(null);

        ListView history = main.findViewById(R.id.status);
        assertEquals(3, history.getAdapter().getCount());
        View newest = history.getAdapter().getView(0, null, history);
        assertEquals("38.5℃", text(newest, R.id.text1));
        // text2 shows the TIME_US column, not the Korean TIME.
        assertEquals("2026. 12. 03일 (목) 08:00:00", text(newest, R.id.text2));
        // The text colour depends on the value: 38.5 takes the same colour the header shows for
        // 38.6 in ReadingTest, and 36.0 a different one.
        assertEquals(Color.rgb(231, 20, 26), ((TextView) newest.findViewById(R.id.text1)).getCurrentTextColor());
        View oldest = history.getAdapter().getView(2, null, history);
        assertEquals(Color.rgb(108, 176, 255), ((TextView) oldest.findViewById(R.id.text1)).getCurrentTextColor());

        ListView explained = main.findViewById(R.id.status3);
        View middle = explained.getAdapter().getView(1, null, explained);
        // status3 uses the same order, so row 1 is 37.7, with a fever label and the not_good2
        // string as its explanation.
        assertEquals("Slight fever", text(middle, R.id.text3));
        assertEquals(main.getString(R.string.not_good2), text(middle, R.id.text3_2));
    }

    @Test
    public void longPressSavesAHistoryReadingToTheChosenUser() {
        MainActivity first = host.startMain(null);
        insertReading("37.0", "01일 (화) 08:00:00");
        MainActivity main = host.startMain(null);
        ListView history = main.findViewById(R.id.status);

        // No users: nothing is stored.
        history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, count("select * from USERONE"));

        insertUser("Ann");
        insertUser("Bob");
        history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
        // Item 1 of the user list is Bob, the second user inserted; his copy keeps the reading's
        // TEMP and its Korean TIME.
        shadowOf(dialog()).clickOnItem(1);
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, count("select * from USERONE where NAME = 'Bob' and TEMP = '37.0' and TIME = '2026년 12월 01일 (화) 08:00:00'"));
        assertEquals("Bob: reading saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoSaveIsTurnedOnForAUserAndKeptAcrossStarts() {
        host.startMain(null);
        insertUser("Ann");
        MainActivity main = host.startMain(null);
        Button auto = main.findViewById(R.id.auto_btn);
        // With Ann as the only user, confirming the picker makes her the auto-save target, shown
        // on the button and saved as auto = true in the pref file.
        auto.performClick();
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ann", auto.getText().toString());
        assertTrue(pref("pref").getBoolean("auto", false));

        // A fresh start reads the pref file and shows Ann on the button again.
        MainActivity restarted = host.startMain(null);
        Button restored = restarted.findViewById(R.id.auto_btn);
        assertEquals("Ann", restored.getText().toString());
        // A tap on an active button turns auto-save off at once, with no dialog, and clears the
        // stored name.
        restored.performClick();
        assertEquals("Auto", restored.getText().toString());
        assertFalse(pref("pref").getBoolean("auto", true));
        assertEquals("", pref("pref").getString("name", null));
    }

    @Test
    public void menuDeletesTheHistory() {
        host.startMain(null);
        insertReading("37.0", "01일 (화) 08:00:00");
        MainActivity main = host.startMain(null);
        // Menu item 0 is the delete; its confirmation empties TEMPERATURE, detaches both list
        // adapters, resets the header and broadcasts the graphD action.
        actionBarButton(main, R.id.actionbar_menu).performClick();
        shadowOf(dialog()).clickOnItem(0);
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertEquals(0, count("select * from TEMPERATURE"));
        assertNull(((ListView) main.findViewById(R.id.status)).getAdapter());
        assertNull(((ListView) main.findViewById(R.id.status3)).getAdapter());
        assertEquals(" - ", text(main.getWindow().getDecorView(), R.id.text_hts_value));
        assertTrue(shadowOf(host.application).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.example.appmaker.boom3.graphD".equals(intent.getAction())));
    }

    /**
     * Chooses the language at the given place of the menu's list and restarts, as dialog 9 asks.
     */
    private static void chooseLanguage(MainActivity main, int item) {
        // Menu item 1 opens the language list; the first confirmation stores the choice and the
        // second restarts the app, which ends the process, so it runs inside expectExit.
        actionBarButton(main, R.id.actionbar_menu).performClick();
        shadowOf(dialog()).clickOnItem(1);
        shadowOf(dialog()).clickOnItem(item);
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        expectExit(() -> PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static int firstTabPicture(MainActivity main) {
        TabHost tabs = main.findViewById(R.id.tabHost);
        ImageView icon = tabs.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
        // Gives the resource id the icon's drawable was created from, so the test can tell which
        // picture set the tab uses.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuChangesTheLanguageForTheNextStart() {
        MainActivity main = host.startMain(null);
        // Item 0 stores the language code and the restart goes through the splash launcher.
        chooseLanguage(main, 0);
        assertEquals("ko", pref("pref").getString("language", null));
        assertEquals(splash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainActivity restarted = host.startMain(null);
        // The next start applies the stored language to the default locale, and the first tab's
        // icon follows it.
        assertEquals(Locale.KOREA, Locale.getDefault());
        assertEquals(R.drawable.chart55, firstTabPicture(restarted));

        // Simplified Chinese shows the Chinese pictures.
        chooseLanguage(restarted, 2);
        // Item 2 stores a different code, and its start picks the Chinese picture for the same
        // tab.
        assertEquals("zh_cn", pref("pref").getString("language", null));
        assertEquals(R.drawable.chart55_cn, firstTabPicture(host.startMain(null)));
    }

    @Test
    public void menuOpensUpdateInfoSettingsAndUsers() {
        // version_d is shown as the current version and version_c as the newest one in the update
        // dialog.
        pref("version").edit().putString("version_d", "1.0.0").putString("version_c", "1.1.0").commit();
        MainActivity main = host.startMain(null);
        actionBarButton(main, R.id.actionbar_menu).performClick();
        // Item 2 is update info, whose positive button opens the app's store page.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("Current version: 1.0.0\nNewest version: 1.1.0", shadowOf(dialog()).getMessage().toString());
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.ixvenor.boomcare_thermometer",
                shadowOf(main).getNextStartedActivity().getDataString());

        actionBarButton(main, R.id.actionbar_menu).performClick();
        // Item 3 opens Settings, and the user button in the action bar opens User.
        shadowOf(dialog()).clickOnItem(3);
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        actionBarButton(main, R.id.actionbar_user).performClick();
        assertEquals(User.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static Path versions(String version) throws Exception {
        // A properties file mapping the app's package to the given version, for VersionServer to
        // serve.
        Path file = Files.createTempFile("versions", ".properties");
        Files.writeString(file, "com.ixvenor.boomcare_thermometer=" + version + "\n");
        return file;
    }

    /**
     * Runs the main looper until the version check's reply has been handled, for a few seconds at
     * most.
     */
    private void awaitVersionReply() throws InterruptedException {
        // At most 50 rounds of idle plus 50 ms sleep, about 2.5 seconds, ending as soon as
        // version_c appears in the version prefs.
        for (int i = 0; i < 50 && !pref("version").contains("version_c"); i++) {
            PhoneHost.idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
        // Starting the main screen runs the version check against the server on its default port;
        // the server is stopped in finally even if the start throws.
        VersionServer server = new VersionServer(VersionServer.DEFAULT_PORT, versions("1.2.0")).start();
        try {
            host.startMain(null);
            awaitVersionReply();
        } finally {
            server.stop();
        }
        assertEquals("1.2.0", pref("version").getString("version_c", null));
        // version_d holds 1.0.0 beside the newer 1.2.0, and the dialog that offers the update
        // cannot be cancelled.
        assertEquals("1.0.0", pref("version").getString("version_d", null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelable());
        assertEquals("Current version: 1.0.0\nNewest version: 1.2.0", shadowOf(update).getMessage().toString());
    }

    @Test
    public void versionReplyThatDoesNotParseChangesNothing() throws Exception {
        // The two-part reply does not parse, so version_c is never written and the wait runs all
        // 50 rounds.
        VersionServer server = new VersionServer(VersionServer.DEFAULT_PORT, versions("1.2")).start();
        try {
            host.startMain(null);
            awaitVersionReply();
        } finally {
            server.stop();
        }
        assertFalse(pref("version").contains("version_c"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceExitsTheApp() {
        MainActivity main = host.startMain(null);
        // The first back press only warns with a toast; the second exits through exitApp, which
        // finishes the activity and closes temp before reaching System.exit.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        expectExit(main::onBackPressed);
        assertTrue(main.isFinishing());
        assertTrue(main.temp.isClosed());
    }

    /**
     * A horizontal fling of dx pixels over the middle of the given view, through the window.
     */
    private static void swipe(MainActivity main, View over, float dx) {
        int[] at = new int[2];
        over.getLocationInWindow(at);
        // dx is halved on each side of the middle: for dx = -250 on a view of width w, the fling
        // starts at w/2 + 125 and ends at w/2 - 125 from the view's left edge.
        float x = at[0] + (over.getWidth() - dx) / 2;
        float y = at[1] + over.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // Down, move and up events 50 ms apart, dispatched through the activity rather than to the
        // view itself.
        main.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void swipesOverTheListsMoveBetweenTheTabs() {
        host.startMain(null);
        insertReading("37.0", "01일 (화) 08:00:00");
        MainActivity main = host.startMain(null);
        TabHost tabs = main.findViewById(R.id.tabHost);
        // A 250-pixel leftward fling over the first history row moves to tab 1 with an animation;
        // the same fling over tab 1 moves to tab 2.
        swipe(main, ((ListView) main.findViewById(R.id.status)).getChildAt(0), -250);
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(tabs.getCurrentView().getAnimation() != null);
        swipe(main, tabs.getCurrentView(), -250);
        assertEquals(2, tabs.getCurrentTab());
        PhoneHost.idle();
        View row = ((ListView) main.findViewById(R.id.status3)).getChildAt(0);
        // Too short to move: the tab stays.
        swipe(main, row, -80);
        assertEquals(2, tabs.getCurrentTab());
        // A 250-pixel rightward fling goes back one tab.
        swipe(main, row, 250);
        assertEquals(1, tabs.getCurrentTab());
    }

    @Test
    public void splashOpensTheMainScreen() {
        splash launcher = Robolectric.buildActivity(splash.class).setup().get();
        // The one-second task posted by onCreate must run before the started activity is recorded.
        PhoneHost.idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
