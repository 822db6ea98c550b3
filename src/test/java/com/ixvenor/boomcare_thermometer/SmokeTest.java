package com.ixvenor.boomcare_thermometer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void mainComesUp() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.onTemperatureMeasured(36.5f);
        assertEquals("36.5℃", ((TextView) a.findViewById(R.id.text_hts_value)).getText().toString());
    }
}
