/*
 * Joins the temperature-measurement and BLE connection callbacks into the one listener type
 * HtsManager reports to.
 */
package com.ixvenor.boomcare_thermometer.BLE.hts;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.common.profile.ht.TemperatureMeasurementCallback;

interface HtsListener extends TemperatureMeasurementCallback,BleManagerCallbacks {

}
