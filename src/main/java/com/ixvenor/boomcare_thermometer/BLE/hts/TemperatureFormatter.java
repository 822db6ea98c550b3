/*
 * Renders a raw Health Thermometer measurement as text: the value with its unit, then optional
 * time and type lines chosen by the flags byte.
 */
package com.ixvenor.boomcare_thermometer.BLE.hts;

import java.util.Locale;

import no.nordicsemi.android.ble.data.Data;

public class TemperatureFormatter {
    public static String formatMeasurement(Data temperatureData) {
        final int flags = temperatureData.getIntValue(Data.FORMAT_UINT8, 0x00);
        final boolean fahrenheit = (flags & 0x01) > 0;
        final boolean timeStamp = (flags & 0x02) > 0;
        final boolean type = (flags & 0x04) > 0;

        // The flags take byte 0 and the float takes bytes 1 to 4, so the optional fields start at
        // 5; a 7-byte timestamp moves the type to offset 12.
        int offset = 5;
        float temperatureValue = temperatureData.getFloatValue(Data.FORMAT_FLOAT, 1);
        String dateTime = null;
        if (timeStamp) {
            dateTime = DateTimeParser.parse(temperatureData, offset);
            offset += 7;
        }

        String typeString = null;
        if (type) {
            typeString = TemperatureTypeParser.parse(temperatureData, offset);
        }
        StringBuilder builder = new StringBuilder();
        // Locale.US keeps a dot as the decimal separator; for example, 36.5 in Celsius gives
        // 36.50°C.
        builder.append(String.format(Locale.US, "%.02f", temperatureValue) + (fahrenheit ? "°F" : "°C"));
        if (timeStamp) {
            builder.append("\nTime: ").append(dateTime);
        }
        if (type) {
            builder.append("\nType: ").append(typeString);
        }
        return builder.toString();
    }
}
