/*
 * Runs the app once on Robolectric's Android host. A local version server starts first and is
 * stopped in a finally block, so its port is freed even when a step throws. The launcher activity
 * comes from the package manager's launch intent, and control is then followed to MainActivity.
 * After a Thermometer is connected, readings are fed in, and print reports the screen's text and
 * saves an image of it.
 */
package com.ixvenor.boomcare_thermometer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvenor.boomcare_thermometer.MainActivity;
import com.ixvenor.boomcare_thermometer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.Thermometer;
import standin.VersionServer;

/**
 * Starts the app from its launcher as a person would, with the stand-in version server and the
 * stand-in thermometer, which sends the readings given in -Dreadings (36.5,38.6 by default). Prints
 * what the main screen shows and draws it to target/main-screen.png. Not a test: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // This starts before the app does, because the main screen's version check calls this
        // port. DEFAULT_VERSIONS is a relative path, so the run must start from the project root.
        VersionServer server = new VersionServer(VersionServer.DEFAULT_PORT, VersionServer.DEFAULT_VERSIONS).start();
        try {
            PhoneHost host = new PhoneHost();
            Intent launch = host.application.getPackageManager().getLaunchIntentForPackage(host.application.getPackageName());
            // setup() runs create, start, postCreate and resume, so the launcher's startup code
            // has already run by the time idle() is called.
            Activity launcher = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            PhoneHost.idle();
            MainActivity main = PhoneHost.follow(launcher, MainActivity.class);
            // Twenty rounds of 50 ms give the reply about one second, with the main looper idled
            // after each wait.
            for (int i = 0; i < 20; i++) {
                // The version check's reply comes from another thread.
                Thread.sleep(50);
                PhoneHost.idle();
            }

            Thermometer thermometer = new Thermometer("00:11:22:33:44:55");
            host.connect(thermometer);
            // Each value is trimmed, so "36.5, 38.6" also parses. A non-number throws, which ends
            // the run but still stops the server.
            for (String reading : System.getProperty("readings", "36.5,38.6").split(",")) {
                // Celsius with no time stamp or type gives 5 bytes: flags 0, then 36.5 becomes
                // mantissa 3650 with exponent -2.
                thermometer.send(Float.parseFloat(reading.trim()), false, null, null);
                PhoneHost.idle();
                // Readings are stored with their time to the second.
                Thread.sleep(1000);
            }
            print(main);
        } finally {
            server.stop();
        }
    }

    private static void print(MainActivity main) throws Exception {
        System.out.println("Main screen: " + text(main, R.id.text_hts_value) + " " + text(main, R.id.text_hts_text));
        ListView history = main.findViewById(R.id.status);
        System.out.println("History (" + history.getAdapter().getCount() + "):");
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            View row = history.getAdapter().getView(i, null, history);
            System.out.println("  " + text(row, R.id.text1) + "  " + text(row, R.id.text2));
        }

        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    /**
     * A missing id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
