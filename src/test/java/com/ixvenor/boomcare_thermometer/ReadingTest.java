/*
 * Sends temperature measurements from a Thermometer peer connected through PhoneHost and checks
 * what the app does with them: the main screen's header text and colour, the TEMPERATURE history,
 * auto-save into USERONE with the user's open screen following, readings outside the accepted
 * bands, the sound setting written to the device, the notification that disconnects after the app
 * goes home, the permission refusal path, and TemperatureFormatter's text. Tests that send a
 * reading idle the looper before asserting.
 */
package com.ixvenor.boomcare_thermometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvenor.boomcare_thermometer.BLE.hts.TemperatureFormatter;
import com.ixvenor.boomcare_thermometer.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import no.nordicsemi.android.ble.data.Data;
import standin.Thermometer;

/**
 * Readings from the thermometer reach the main screen over BLE.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private PhoneHost host;
    private Thermometer thermometer;

    @Before
    public void setUp() {
        host = new PhoneHost();
        // Every test gets a fresh peer with the same Bluetooth address.
        thermometer = new Thermometer("00:11:22:33:44:55");
    }

    /**
     * Starts the main screen, connects the peer and fails at once if the connection did not come
     * up.
     */
    private MainActivity connectedMain() {
        MainActivity main = host.startMain(null);
        host.connect(thermometer);
        assertTrue(thermometer.isConnected());
        return main;
    }

    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.text_hts_value)).getText().toString();
    }

    private static int count(String sql) {
        Cursor cursor = MainActivity.database.rawQuery(sql);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void readingsReachTheMainScreen() throws InterruptedException {
        MainActivity main = connectedMain();

        // Arguments are the value, a Fahrenheit flag, an optional time stamp and an optional type;
        // null leaves the last two out of the measurement.
        thermometer.send(36.5f, false, null, null);
        PhoneHost.idle();
        assertEquals("36.5℃", header(main));
        assertEquals(Color.rgb(155, 183, 0), ((TextView) main.findViewById(R.id.text_hts_value)).getCurrentTextColor());
        // Each reading shown in range is also stored in TEMPERATURE and added to the history list.
        assertEquals(1, count("select * from TEMPERATURE where TEMP = '36.5'"));
        assertEquals(1, ((ListView) main.findViewById(R.id.status)).getAdapter().getCount());

        // The history is ordered by its time text, to the second.
        Thread.sleep(1000);
        // The one-second pause gives this reading a later time text than the first, so the two
        // rows cannot tie.
        thermometer.send(38.6f, false, null, null);
        PhoneHost.idle();
        assertEquals("38.6℃", header(main));
        assertEquals(Color.rgb(231, 20, 26), ((TextView) main.findViewById(R.id.text_hts_value)).getCurrentTextColor());
        assertEquals(2, ((ListView) main.findViewById(R.id.status)).getAdapter().getCount());

        // 98.6 °F with a time stamp and a type arrives in Celsius.
        Thread.sleep(1000);
        thermometer.send(98.6f, true, new GregorianCalendar(2026, 11, 12, 9, 30, 0), Thermometer.TYMPANUM);
        PhoneHost.idle();
        // 98.6 °F becomes (98.6 - 32) × 5 / 9 = 37.0 °C before it is shown.
        assertEquals("37.0℃", header(main));
    }

    @Test
    public void autoSaveStoresTheReadingUnderTheUserAndTheirOpenScreenFollows() {
        MainActivity main = host.startMain(new Intent().putExtra("name", "Ann"));
        MainActivity.database.execSql("insert into USER(name, age, sex) values ('Ann', 30, 'woman')");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("name", "Ann").putExtra("id", 1)).setup().get();
        host.connect(thermometer);
        thermometer.send(37.2f, false, null, null);
        PhoneHost.idle();
        // TIME is in the Korean form, as every other stored reading, whatever the device language.
        String today = new SimpleDateFormat("yyyy년 MM월 dd일 (E)", Locale.KOREA).format(new Date());
        // Matched with like on the day alone, since the seconds of the saved time are not known
        // here.
        assertEquals(1, count("select * from USERONE where NAME = 'Ann' and TEMP = '37.2' and TIME like '" + today + "%'"));
        // The auto-saved reading is also stored once in the main history.
        assertEquals(1, count("select * from TEMPERATURE"));
        assertEquals("37.2℃", header(main));
        assertEquals("37.2℃", ((TextView) screen.findViewById(R.id.main_temp)).getText().toString());
        assertEquals(1, ((ListView) screen.findViewById(R.id.status2)).getAdapter().getCount());
    }

    @Test
    public void readingsOutsideTheBandsAreShownOrIgnoredButNotStored() {
        MainActivity main = host.startMain(null);
        // Below the band the header reads LOW and above it HIGH; 34.5 leaves the header as it was,
        // and of the four values only 35.5 is stored.
        main.onTemperatureMeasured(33.9f);
        assertEquals("LOW", header(main));
        main.onTemperatureMeasured(41.1f);
        assertEquals("HIGH", header(main));
        main.onTemperatureMeasured(34.5f);
        assertEquals("HIGH", header(main));
        main.onTemperatureMeasured(35.5f);
        assertEquals("35.5℃", header(main));
        assertEquals(1, count("select * from TEMPERATURE"));
    }

    @Test
    public void soundSettingIsWrittenToTheThermometer() {
        // The sound preference is set to false before connecting, so the connection writes 0x00.
        host.application.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("sound", false).commit();
        connectedMain();
        // Each connection writes the stored setting.
        assertArrayEquals(new byte[]{0x00}, thermometer.soundSetting());

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Switch sound = settings.findViewById(R.id.sound);
        assertFalse(sound.isChecked());
        // Each switch change is written to the peer and saved in the settings prefs at once.
        sound.setChecked(true);
        PhoneHost.idle();
        assertArrayEquals(new byte[]{0x01}, thermometer.soundSetting());
        assertTrue(host.application.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("sound", false));
        sound.setChecked(false);
        PhoneHost.idle();
        assertArrayEquals(new byte[]{0x00}, thermometer.soundSetting());
    }

    @Test
    public void notificationAfterHomeDisconnectsAndTheScreenConnectsAgainOnItsReturn() throws Exception {
        MainActivity main = connectedMain();
        NotificationManager manager = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification with id 267 exists while the app is in front.
        assertNull(shadowOf(manager).getNotification(267));

        host.home();
        Notification notification = shadowOf(manager).getNotification(267);
        assertNotNull(notification);
        // Sends the first action of the notification posted after going home.
        notification.actions[0].actionIntent.send();
        host.settle();
        // One press: the thermometer is disconnected and the service has ended with its notification.
        assertFalse(thermometer.isConnected());
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        assertNull(shadowOf(manager).getNotification(267));

        // After returning, the test connects the peer again and a new reading is shown and stored
        // as before.
        host.returnToMain();
        host.connect(thermometer);
        assertTrue(thermometer.isConnected());
        thermometer.send(37.4f, false, null, null);
        PhoneHost.idle();
        assertEquals("37.4℃", header(main));
        assertEquals(1, count("select * from TEMPERATURE where TEMP = '37.4'"));
    }

    @Test
    public void refusedPermissionOffersTheAppSettings() {
        // Both Bluetooth permissions are refused, and the result is then delivered by hand with
        // request code 1.
        shadowOf(host.application).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity main = host.startMain(null);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        shadowOf(main).getNextStartedActivity(); // the permission request
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        PhoneHost.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The dialog's positive button opens the system details page for this package.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.ixvenor.boomcare_thermometer", settings.getDataString());
    }

    @Test
    public void formatterReadsUnitTimeStampAndType() {
        // With the Fahrenheit flag, a time stamp and a type, the text is the value to two decimals
        // with its unit, then a time line and a type line; with none of them only the value and °C
        // remain.
        byte[] reading = Thermometer.encode(98.6f, true, new GregorianCalendar(2026, 0, 5, 7, 8, 9), Thermometer.ARMPIT);
        assertEquals("98.60°F\nTime: 2026-01-05 07:08:09\nType: Armpit",
                TemperatureFormatter.formatMeasurement(new Data(reading)));
        assertEquals("36.50°C", TemperatureFormatter.formatMeasurement(new Data(Thermometer.encode(36.5f, false, null, null))));
    }
}
