package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE clinical thermometer, a device that can't be had here. It plays
 * the device on Robolectric's Bluetooth shadows, which stand for the phone's radio: it advertises
 * the Health Thermometer service (0x1809) to the active scans, accepts the connection, offers
 * 0x1809 with its indicated Temperature Measurement characteristic (0x2A1C) and the settings
 * service with the writable sound characteristic, keeps what is written there, and sends
 * readings encoded as the Health Thermometer service specifies.
 */
public class Thermometer {
    public static final UUID HEALTH_THERMOMETER = uuid16(0x1809);
    public static final UUID TEMPERATURE_MEASUREMENT = uuid16(0x2A1C);
    public static final UUID SETTINGS_SERVICE = UUID.fromString("00002523-1212-efde-2523-785feabcd123");
    public static final UUID SOUND = UUID.fromString("00002525-1212-efde-2523-785feabcd123");
    private static final UUID CLIENT_CONFIGURATION = uuid16(0x2902);
    private static final String NAME = "Thermometer";

    /** Temperature types of the specification's Temperature Type field. */
    public static final int ARMPIT = 1;
    public static final int TYMPANUM = 9;

    private final String address;
    private final BluetoothDevice device;
    private final BluetoothGattService thermometerService;
    private final BluetoothGattService settingsService;
    private final BluetoothGattCharacteristic measurement;
    private final BluetoothGattCharacteristic sound;
    private BluetoothGatt gatt;

    public Thermometer(String address) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        thermometerService = new BluetoothGattService(HEALTH_THERMOMETER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = new BluetoothGattCharacteristic(TEMPERATURE_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        thermometerService.addCharacteristic(measurement);
        settingsService = new BluetoothGattService(SETTINGS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        sound = new BluetoothGattCharacteristic(SOUND, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        settingsService.addCharacteristic(sound);
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /**
     * Answers every active scan whose filters let the advertisement through; true when one did.
     */
    public boolean advertise() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x09, 0x18}, 0, 7);
        data.write(name.length + 1);
        data.write(0x09);
        data.write(name, 0, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(data.toByteArray()), -50, System.nanoTime());

        boolean answered = false;
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && matches(scan, result)) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                answered = true;
            }
        }
        return answered;
    }

    private static boolean matches(ShadowBluetoothLeScanner.ScanParams scan, ScanResult result) {
        if (scan.scanFilters().isEmpty()) {
            return true;
        }
        for (ScanFilter filter : scan.scanFilters()) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts the phone's connection request: offers the services and reports the link as up.
     * False when the phone has not asked to connect.
     */
    public boolean acceptConnection() {
        if (shadowOf(device).getBluetoothGatts().isEmpty()) {
            return false;
        }
        gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(thermometerService);
        shadowGatt.addDiscoverableService(settingsService);
        shadowGatt.allowCharacteristicNotification(measurement);
        shadowGatt.notifyConnection(address);
        return true;
    }

    /**
     * Sends one reading. The time stamp and the type are left out when null.
     */
    public void send(float value, boolean fahrenheit, Calendar time, Integer type) {
        byte[] reading = encode(value, fahrenheit, time, type);
        measurement.setValue(reading);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, reading);
    }

    /**
     * A Temperature Measurement value: flags, the temperature as an IEEE-11073 32-bit FLOAT with
     * two decimals, then the optional time stamp and temperature type.
     */
    public static byte[] encode(float value, boolean fahrenheit, Calendar time, Integer type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((fahrenheit ? 0x01 : 0) | (time != null ? 0x02 : 0) | (type != null ? 0x04 : 0));
        int mantissa = Math.round(value * 100);
        out.write(mantissa & 0xFF);
        out.write((mantissa >> 8) & 0xFF);
        out.write((mantissa >> 16) & 0xFF);
        out.write(-2 & 0xFF);
        if (time != null) {
            int year = time.get(Calendar.YEAR);
            out.write(year & 0xFF);
            out.write(year >> 8);
            out.write(time.get(Calendar.MONTH) + 1);
            out.write(time.get(Calendar.DAY_OF_MONTH));
            out.write(time.get(Calendar.HOUR_OF_DAY));
            out.write(time.get(Calendar.MINUTE));
            out.write(time.get(Calendar.SECOND));
        }
        if (type != null) {
            out.write(type);
        }
        return out.toByteArray();
    }

    /**
     * The last value written to the sound characteristic, or null.
     */
    public byte[] soundSetting() {
        return sound.getValue();
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /**
     * The thermometer drops the link, as when it is switched off.
     */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(address);
    }
}
