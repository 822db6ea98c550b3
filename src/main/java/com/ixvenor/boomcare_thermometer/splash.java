/*
 * Posts a one-second delayed task on the main looper from onCreate; when it runs it starts
 * MainActivity and then calls finish(), so back from the main screen does not land on the splash.
 */
package com.ixvenor.boomcare_thermometer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Launcher: shows the splash layout briefly, then opens the main screen and finishes.
 */
public class splash extends Activity {
    private static final long SPLASH_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(splash.this, MainActivity.class));
                finish();
            }
        }, SPLASH_MILLIS);
    }
}
