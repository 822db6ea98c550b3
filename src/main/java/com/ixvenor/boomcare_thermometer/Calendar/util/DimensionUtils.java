/*
 * Converts a length in density-independent pixels to screen pixels, using the display density.
 */
package com.ixvenor.boomcare_thermometer.Calendar.util;

import android.content.Context;

public class DimensionUtils {
    public static float toPx(Context context, float dp) {
        return context.getResources().getDisplayMetrics().density * dp;
    }
}
