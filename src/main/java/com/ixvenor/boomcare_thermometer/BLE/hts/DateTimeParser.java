package com.ixvenor.boomcare_thermometer.BLE.hts;

import java.util.Locale;

import no.nordicsemi.android.ble.data.Data;

/**
 * Reads the 7-byte Date Time field of a Health Thermometer measurement: year (uint16, little
 * endian), month, day, hours, minutes and seconds.
 */
public class DateTimeParser {
    /**
     * Needs 7 bytes from offset. Values are printed zero-padded and unchecked, so a year of 0
     * prints as "0000".
     */
    public static String parse(Data data, int offset) {
        final int year = data.getIntValue(Data.FORMAT_UINT16_LE, offset);
        final int month = data.getIntValue(Data.FORMAT_UINT8, offset + 2);
        final int day = data.getIntValue(Data.FORMAT_UINT8, offset + 3);
        final int hours = data.getIntValue(Data.FORMAT_UINT8, offset + 4);
        final int minutes = data.getIntValue(Data.FORMAT_UINT8, offset + 5);
        final int seconds = data.getIntValue(Data.FORMAT_UINT8, offset + 6);
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hours, minutes, seconds);
    }
}
