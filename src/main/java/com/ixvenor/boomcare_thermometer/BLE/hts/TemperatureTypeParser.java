/*
 * Maps the byte at offset to a name from TYPES.
 */
package com.ixvenor.boomcare_thermometer.BLE.hts;

import no.nordicsemi.android.ble.data.Data;

/**
 * Names the Temperature Type byte of a Health Thermometer measurement (1 armpit ... 9 tympanum).
 */
public class TemperatureTypeParser {
    private static final String[] TYPES = {"Armpit", "Body (general)", "Ear (usually ear lobe)", "Finger",
            "Gastro-intestinal Tract", "Mouth", "Rectum", "Toe", "Tympanum (ear drum)"};

    public static String parse(Data data, int offset) {
        final int type = data.getIntValue(Data.FORMAT_UINT8, offset);
        // For example, type 2 gives TYPES[1], "Body (general)". Type 0, or anything above 9, gives
        // the reserved text with its number.
        return type >= 1 && type <= TYPES.length ? TYPES[type - 1] : "Reserved value (" + type + ")";
    }
}
