package com.ixvenor.boomcare_thermometer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ixvenor.boomcare_thermometer.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Thermometer;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @Test
    public void readingReachesTheMainScreen() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PhoneHost host = new PhoneHost();
        MainActivity main = host.startMain(null);
        Thermometer thermometer = new Thermometer("00:11:22:33:44:55");
        host.connect(thermometer);
        thermometer.send(36.5f, false, null, null);
        PhoneHost.idle();
        assertEquals("36.5℃", ((TextView) main.findViewById(R.id.text_hts_value)).getText().toString());
    }
}
