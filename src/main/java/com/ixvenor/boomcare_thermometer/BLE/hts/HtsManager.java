/*
 * Drives the GATT side of the thermometer connection. During discovery it keeps the Health
 * Thermometer measurement characteristic, which the device must have to be accepted, and the
 * optional vendor settings characteristic. Once the connection is initialized, it subscribes to
 * measurement indications and writes the saved sound setting. Each indication is logged in
 * readable form, parsed by the library callback and passed on to the listener held in mCallbacks.
 */
package com.ixvenor.boomcare_thermometer.BLE.hts;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.LegacyBleManager;
import no.nordicsemi.android.ble.common.callback.ht.TemperatureMeasurementDataCallback;
import no.nordicsemi.android.ble.data.Data;

import java.util.Calendar;
import java.util.UUID;

/**
 * HTS manager class containing Gatt callback method that handles response for subscribing or reading from Gatt DB.
 *
 * Enables temperature measurement notifications and writes the sound setting to the device.
 */

public class HtsManager extends LegacyBleManager<HtsListener> {

    public static final UUID healthThermometerServiceUuid = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    public static final UUID settingsServiceUuid = UUID.fromString("00002523-1212-efde-2523-785feabcd123");
    private static final UUID temperatureMeasurementUuid = UUID.fromString("00002A1C-0000-1000-8000-00805f9b34fb");
    public static final UUID settingsCharacteristicUuid = UUID.fromString("00002525-1212-efde-2523-785feabcd123");
    /**
     * These are static, so the last discovered GATT and settings characteristic are shared by
     * every instance and can be reached from other classes.
     */
    public static BluetoothGatt bluetoothGatt;
    public static BluetoothGattCharacteristic settingsCharacteristic;
    private BluetoothGattCharacteristic measurementCharacteristic;
    Context context;
    public HtsManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        return new GattCallback();
    }

    /**
     * BluetoothGatt callbacks for service discovery, receiving indication, etc..
     */

    private class GattCallback extends BleManager.BleManagerGattCallback {

        @Override
        protected void onServicesInvalidated() {
            // Cleared so that a reconnect does not reuse characteristics from a stale service
            // table.
            measurementCharacteristic = null;
            settingsCharacteristic = null;
        }

        @Override
        protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
            // Fills the static settingsCharacteristic when the settings service exposes it; the
            // method returns whether that characteristic is set.
            final BluetoothGattService settingsService = gatt.getService(settingsServiceUuid);
            if(settingsService != null) {
                settingsCharacteristic = settingsService.getCharacteristic(settingsCharacteristicUuid);
            }
            return settingsCharacteristic != null;
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {

            final BluetoothGattService healthThermometerService = gatt
                    .getService(healthThermometerServiceUuid);
            // The GATT is stored even when the thermometer service is absent, but the device is
            // accepted only if the measurement characteristic was found.
            bluetoothGatt = gatt;
            if (healthThermometerService != null) {
                measurementCharacteristic = healthThermometerService
                        .getCharacteristic(temperatureMeasurementUuid);

            }


            return measurementCharacteristic != null;
        }


        /**
         * The indication callback is registered before indications are enabled, so no measurement
         * arrives without a handler. The indication request and then the optional sound write are
         * queued in that order.
         */
        @Override
        protected void initialize() {
            super.initialize();
            // Subscribe and enable measurement characteristic.
            HtsManager.this.setIndicationCallback(measurementCharacteristic)
                    .with(new TemperatureMeasurementDataCallback() {
                        @Override
                        public void onDataReceived(BluetoothDevice device, Data response) {
                            Log.e("HTSManager", "\"" + TemperatureFormatter.formatMeasurement(response) + "\" received");

                            // The parent call parses the packet and ends in
                            // onTemperatureMeasurementReceived below.
                            super.onDataReceived(device, response);
                        }

        @Override
        public void onTemperatureMeasurementReceived(BluetoothDevice device, float temp, int unit, Calendar clock, Integer
        type){
            HtsManager.this.mCallbacks.onTemperatureMeasurementReceived(device, temp, unit, clock, type);
        }
    }   );
            HtsManager.this.enableIndications(measurementCharacteristic).enqueue();

            if(settingsCharacteristic != null){

                SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                byte[]sound;
                // Sound is on unless the saved preference says otherwise, and it is sent as one
                // byte: 0x01 for on, 0x00 for off.
                if (pref.getBoolean("sound", true)){
                    sound = new byte[]{0x01};
                }else {
                    sound = new byte[]{0x00};
                }

                HtsManager.this.writeCharacteristic(settingsCharacteristic, sound).enqueue();
            }
        }
    }
}
