/*
 * Robolectric tests for the user screens: the user list with each user's mean reading, the add and
 * edit form with its checks and its photo path through the album and crop apps, and the screen
 * that deletes ticked users. PhoneHost plays the phone for the main screen, and OtherApps plays
 * the album and crop apps whose results the tests hand back. The static helpers write rows
 * straight into MainActivity.database and read single values back. Rows must be inserted before a
 * screen is built or resumed, because the screens read the tables then.
 */
package com.ixvenor.boomcare_thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixvenor.boomcare_thermometer.Alarms.AlarmScheduler;
import com.ixvenor.boomcare_thermometer.host.OtherApps;
import com.ixvenor.boomcare_thermometer.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The user list, adding, editing and deleting users.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /**
     * Built fresh for each test: Bluetooth on and permitted, HTSService running, and
     * FileProvider's cached roots cleared.
     */
    private PhoneHost host;
    private MainActivity main;

    @Before
    public void setUp() {
        host = new PhoneHost();
        // Starting the main screen first gives the helpers MainActivity.database to write into;
        // some tests then click from it into the user list.
        main = host.startMain(null);
    }

    /**
     * Every user gets age 30 and sex 'man'; img may be null, which the list and form show as the
     * placeholder picture.
     */
    static void insertUser(String name, String img) {
        MainActivity.database.execSql("insert into USER(name, age, sex, img) values (?, 30, 'man', ?)", new Object[]{name, img});
    }

    /**
     * TIME holds the Korean date text and TIME_US the English one; the list shows TIME_US.
     */
    static void insertRecord(String name, String temp, String time, String timeUs) {
        MainActivity.database.execSql("insert into USERONE(NAME, TEMP, TIME, TIME_US) values (?, ?, ?, ?)",
                new Object[]{name, temp, time, timeUs});
    }

    /**
     * Gives "no row" when the query returns nothing, so a missing row differs from a null column:
     * Bob's empty temp gives null, not "no row".
     */
    static String value(String sql) {
        Cursor cursor = MainActivity.database.rawQuery(sql);
        String value = cursor.moveToFirst() ? cursor.getString(0) : "no row";
        cursor.close();
        return value;
    }

    /**
     * Also reads EditText fields, since EditText is a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * follow throws unless the click started the User screen, and then builds and sets that screen
     * up.
     */
    private User openUserList() {
        main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_user).performClick();
        return PhoneHost.follow(main, User.class);
    }

    @Test
    public void userListShowsEachUsersMeanAndOpensTheUser() {
        insertUser("Ann", null);
        insertUser("Bob", null);
        insertRecord("Ann", "36.5", "2026년 12월 01일 (화) 08:00:00", "2026. 12. 01 (Tue) 08:00:00");
        insertRecord("Ann", "37.0", "2026년 12월 02일 (수) 08:00:00", "2026. 12. 02 (Wed) 08:00:00");
        User list = openUserList();
        // Opening the list stores each user's mean in USER.temp: Ann's 36.5 and 37.0 average
        // 36.75, stored as "36.8".
        assertEquals("36.8", value("select temp from USER where name = 'Ann'"));
        assertNull(value("select temp from USER where name = 'Bob'"));

        ListView users = list.findViewById(R.id.userlistView);
        // A null convertView makes the adapter inflate a new row; row 0 is Ann, the first user
        // inserted.
        View ann = users.getAdapter().getView(0, null, users);
        assertEquals("Ann", text(ann, R.id.user_name));
        assertEquals("36.8℃", text(ann, R.id.user_temp));
        assertEquals(Color.rgb(155, 183, 0), ((TextView) ann.findViewById(R.id.user_temp)).getCurrentTextColor());
        // The time shown is that of Ann's later reading, taken from the TIME_US column.
        assertEquals("2026. 12. 02 (Wed) 08:00:00", text(ann, R.id.user_time));
        // Ann has no img, so her row shows the placeholder drawable.
        assertEquals(R.drawable.camera_user_large, shadowOf(((ImageView) ann.findViewById(R.id.user_photo)).getDrawable()).getCreatedFromResId());
        // Bob has no readings and no mean, so his temperature text is empty.
        assertEquals("", text(users.getAdapter().getView(1, null, users), R.id.user_temp));

        // Calls the listener directly instead of clicking the list, so no layout pass is needed.
        users.getOnItemClickListener().onItemClick(users, ann, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Ann", opened.getStringExtra("name"));
        // Ann was inserted first into a fresh table, so the test expects her row id to be 1.
        assertEquals(1, opened.getIntExtra("id", 0));

        // Back from Ann's screen, where her 36.5 was deleted, the list shows her new mean, and the
        // cursor that it showed before is closed.
        Cursor shown = list.userCursor;
        // Deletes the reading directly, as Ann's screen would, so only 37.0 is left.
        MainActivity.database.execSql("delete from USERONE where name = 'Ann' and temp = '36.5'");
        // Pause then resume is the path back to the list; the resume must reload the list and
        // close the old cursor.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertEquals("37.0℃", text(users.getAdapter().getView(0, null, users), R.id.user_temp));
        assertTrue(shown.isClosed());

        // A reading that doesn't parse ends the means; the cursor it came from is closed too.
        insertRecord("Bob", "", "2026년 12월 03일 (목) 08:00:00", "2026. 12. 03 (Thu) 08:00:00");
        // Resume alone, with no pause: Bob's reading has an empty TEMP, which cannot be parsed as
        // a number.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertTrue(list.tempCursor.isClosed());

        // Each action bar button is pressed in turn; the first two start other screens and the
        // last one closes the list.
        list.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_user_add).performClick();
        assertEquals(addUser.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_user_delete).performClick();
        assertEquals(UserCheckActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_user_back).performClick();
        assertTrue(list.isFinishing());
    }

    /**
     * Gender 0 leaves the radio buttons as they are, so a sex ticked by an earlier call on the
     * same form stays ticked.
     */
    static void fill(addUser form, String name, String age, int gender) {
        ((EditText) form.findViewById(R.id.addname2)).setText(name);
        ((EditText) form.findViewById(R.id.addage2)).setText(age);
        if (gender != 0) {
            ((RadioButton) form.findViewById(gender)).setChecked(true);
        }
        form.findViewById(R.id.save).performClick();
    }

    @Test
    public void addUserRefusesAnIncompleteOrTakenFormAndStoresAValidOne() {
        insertUser("Bob", null);
        addUser form = Robolectric.buildActivity(addUser.class).setup().get();
        // Name and age are valid, but no sex is ticked yet, so only the sex check can refuse this
        // form.
        fill(form, "Ann", "30", 0);
        assertEquals("Choose a sex", ShadowToast.getTextOfLatestToast());
        // Man is ticked from here on, so the later calls that pass 0 reach the name and age
        // checks.
        fill(form, "", "30", R.id.man);
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        fill(form, "Ann", "", 0);
        assertEquals("Enter an age", ShadowToast.getTextOfLatestToast());
        // An age of 0 gets the same refusal as an empty age.
        fill(form, "Ann", "0", 0);
        assertEquals("Enter an age", ShadowToast.getTextOfLatestToast());
        fill(form, "Bob", "30", R.id.woman);
        assertEquals("That name is already taken", ShadowToast.getTextOfLatestToast());
        // Only Bob's row is left: none of the refused forms inserted anything.
        assertEquals("1", value("select count(*) from USER"));

        // Woman replaces man, since the two radio buttons share a group.
        fill(form, "Ann", "30", R.id.woman);
        assertEquals("woman", value("select sex from USER where name = 'Ann' and age = 30"));
        assertTrue(form.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cropped picture
    public void addUserTakesAPhotoFromTheAlbumThroughTheCropApp() throws Exception {
        addUser form = Robolectric.buildActivity(addUser.class).setup().get();
        form.findViewById(R.id.imageView).performClick();
        // The positive button is the album choice; without storage permission it asks for the
        // permission first.
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Storage permission is asked first; once granted the album opens.
        assertEquals("Storage permission is needed to pick a photo", ShadowToast.getTextOfLatestToast());
        // Grants the permissions and then delivers the grant with request code 1, as the system
        // would after the prompt.
        shadowOf(form).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent album = shadowOf(form).getNextStartedActivity();
        // Skips the permission request intents that the form started before the album.
        while (!Intent.ACTION_PICK.equals(album.getAction())) {
            album = shadowOf(form).getNextStartedActivity(); // past the permission requests
        }

        // Writes an 8 by 8 red JPEG and registers the fake album provider that answers for the
        // returned URI.
        Uri picked = OtherApps.albumPicture(form);
        OtherApps.installCropApp(form, picked);
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(form).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra("output");
        // The crop writes to a file the app shares through its own FileProvider authority.
        assertEquals("com.ixvenor.boomcare_thermometer.provider", output.getAuthority());
        // The picked picture was copied to the crop's file.
        assertTrue(form.getContentResolver().openInputStream(output).read() >= 0);

        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));
        fill(form, "Ann", "30", R.id.woman);
        // The img column keeps the crop output URI as a string, not a file path.
        assertEquals(output.toString(), value("select img from USER where name = 'Ann'"));
    }

    @Test
    public void addUserOffersTheSettingsWhenStorageIsRefusedForGood() {
        addUser form = Robolectric.buildActivity(addUser.class).setup().get();
        // A denial that comes without any earlier grant ends in a dialog whose positive button
        // opens this app's settings page.
        form.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(form).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ixvenor.boomcare_thermometer", settings.getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cropped picture
    public void addUserRemovePutsThePlaceholderBack() throws Exception {
        // The edit extras name the old photo; the same intent is used again below after the row's
        // img has become null.
        Intent edit = new Intent().putExtra("name", "Ann").putExtra("age", 30).putExtra("sex", "man").putExtra("img", "/photo.jpg");
        insertUser("Ann", "/photo.jpg");
        addUser form = Robolectric.buildActivity(addUser.class, edit).setup().get();
        form.findViewById(R.id.imageView).performClick();
        // Item 1 of the photo dialog is the remove choice, and the positive button confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.camera_user_large,
                shadowOf(((ImageView) form.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        form.findViewById(R.id.save).performClick();
        // Saving after a remove writes a null img and does not keep the old path.
        assertNull(value("select img from USER where name = 'Ann'"));

        // Remove, then a new picture from the album: the new picture is stored.
        addUser again = Robolectric.buildActivity(addUser.class, edit).setup().get();
        again.findViewById(R.id.imageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        Uri picked = OtherApps.albumPicture(again);
        OtherApps.installCropApp(again, picked);
        // The new picture must replace the removed state, so a remove earlier in the same form
        // does not stick.
        shadowOf(again).receiveResult(openAlbum(again), Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(again).getNextStartedActivity();
        Uri output = crop.getParcelableExtra("output");
        shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));
        again.findViewById(R.id.save).performClick();
        assertEquals(output.toString(), value("select img from USER where name = 'Ann'"));
    }

    /**
     * Storage permitted, the photo dialog's album choice: returns the album request.
     */
    private static Intent openAlbum(addUser form) {
        shadowOf(form).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.imageView).performClick();
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void addUserGoesOnWhenAPickedPhotoCannotBeCopiedOrCropped() throws Exception {
        // No crop app: the pick is cancelled.
        addUser noCrop = Robolectric.buildActivity(addUser.class).setup().get();
        // No crop app is installed here, so the crop intent cannot resolve.
        Uri picked = OtherApps.albumPicture(noCrop);
        shadowOf(noCrop).receiveResult(openAlbum(noCrop), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("취소 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noCrop).getNextStartedActivity());

        // The photo folder can't be made: no crop, and the form still saves.
        File folder = new File(Environment.getExternalStorageDirectory(), "BoomPhoto");
        // A plain file named BoomPhoto stops the photo folder from being made as a directory.
        assertTrue(folder.createNewFile());
        addUser form = Robolectric.buildActivity(addUser.class).setup().get();
        OtherApps.installCropApp(form, picked);
        shadowOf(form).receiveResult(openAlbum(form), Activity.RESULT_OK, new Intent().setData(picked));
        // No crop is started; the form keeps no picture, so the saved img stays null.
        assertNull(shadowOf(form).getNextStartedActivity());
        fill(form, "Ann", "30", R.id.woman);
        assertNull(value("select img from USER where name = 'Ann'"));

        // The picked picture has no file in the media store: it is cropped from the album as it is.
        assertTrue(folder.delete());
        addUser missing = Robolectric.buildActivity(addUser.class).setup().get();
        // Registers the album again and returns images/2, for which the album's query gives an
        // empty cursor.
        Uri noFile = OtherApps.missingPicture(missing);
        OtherApps.installCropApp(missing, noFile);
        shadowOf(missing).receiveResult(openAlbum(missing), Activity.RESULT_OK, new Intent().setData(noFile));
        // With no file path from the media query, the crop is started on the album URI itself.
        assertEquals("com.android.camera.action.CROP", shadowOf(missing).getNextStartedActivity().getAction());
    }

    @Test
    public void editRenamesTheUserAndTheirRecords() {
        insertUser("Ann", "/photo.jpg");
        insertUser("Bob", null);
        insertRecord("Ann", "36.5", "2026년 12월 01일 (화) 08:00:00", "2026. 12. 01 (Tue) 08:00:00");
        // Id 1 is Ann's row, the first one inserted.
        UserActivity screen = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("name", "Ann").putExtra("id", 1)).setup().get();
        screen.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_userone_modi).performClick();
        Intent editIntent = shadowOf(screen).getNextStartedActivity();
        addUser form = Robolectric.buildActivity(addUser.class, editIntent).setup().get();
        assertEquals("Ann", text(form.getWindow().getDecorView(), R.id.addname2));
        // In edit mode the save button reads Modify.
        assertEquals("Modify", ((Button) form.findViewById(R.id.save)).getText().toString());

        // No radio is ticked by these calls, yet Anna is saved below, so the edit form starts with
        // the stored sex ticked.
        fill(form, "Bob", "31", 0);
        assertEquals("That name is already taken", ShadowToast.getTextOfLatestToast());
        fill(form, "Anna", "31", 0);
        assertEquals("31", value("select age from USER where name = 'Anna'"));
        // The photo is kept when the form does not change it.
        assertEquals("/photo.jpg", value("select img from USER where name = 'Anna'"));
        // Ann's readings in USERONE move to the new name as well.
        assertEquals("36.5", value("select temp from USERONE where name = 'Anna'"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Hands the form's result back to Ann's screen, which then shows the new name.
        shadowOf(screen).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("Name: Anna", text(screen.getWindow().getDecorView(), R.id.main_name));
    }

    @Test
    public void deleteUsersTicksRowsAndDeletesTheTickedOnes() {
        insertUser("Ann", null);
        insertUser("Bob", null);
        insertRecord("Ann", "36.5", "2026년 12월 01일 (화) 08:00:00", "2026. 12. 01 (Tue) 08:00:00");
        AlarmScheduler alarms = new AlarmScheduler(host.application);
        // An alarm scheduled for Ann must be cancelled when she is deleted.
        alarms.setAlarm("Ann", 36.5f, 1);
        UserCheckActivity check = Robolectric.buildActivity(UserCheckActivity.class).setup().get();
        View bar = check.getSupportActionBar().getCustomView();
        View delete = bar.findViewById(R.id.actionbar_usercheck_delete);
        CheckBox all = bar.findViewById(R.id.checkBox3);
        ListView users = check.findViewById(R.id.userlistView);
        View ann = users.getAdapter().getView(0, null, users);

        // A row click toggles its checkbox, and the delete button is visible only while some row
        // is ticked: the second click hides it again.
        users.getOnItemClickListener().onItemClick(users, ann, 0, 0);
        assertTrue(((CheckBox) ann.findViewById(R.id.checkBox)).isChecked());
        assertEquals(View.VISIBLE, delete.getVisibility());
        users.getOnItemClickListener().onItemClick(users, ann, 0, 0);
        assertEquals(View.INVISIBLE, delete.getVisibility());

        // Ticking the all box ticks every row; Bob's row view is built only afterwards and shows
        // the tick.
        all.performClick();
        View bob = users.getAdapter().getView(1, null, users);
        assertTrue(((CheckBox) bob.findViewById(R.id.checkBox)).isChecked());
        // Unticking Bob clears the all box and leaves only Ann ticked, so only Ann is deleted.
        users.getOnItemClickListener().onItemClick(users, bob, 1, 0);
        assertEquals(false, all.isChecked());

        delete.performClick();
        // Deletion waits for the confirm dialog's positive button.
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", value("select count(*) from USER where name = 'Ann'"));
        assertEquals("0", value("select count(*) from USERONE where name = 'Ann'"));
        assertEquals("1", value("select count(*) from USER where name = 'Bob'"));
        // No alarm is left for any user.
        assertNull(shadowOf((AlarmManager) host.application.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(check.isFinishing());
    }
}
