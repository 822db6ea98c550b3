package com.ixvenor.boomcare_thermometer.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixvenor.boomcare_thermometer.BLE.hts.HTSService;
import com.ixvenor.boomcare_thermometer.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Thermometer;

/**
 * Host side: plays the phone's part for the main screen and HTSService, as the system would:
 * Bluetooth on and permitted, the service created when the screen starts it and its binder handed
 * to the screen's bindService, the unbind and rebind of a screen that stops and starts again handed
 * to the service, and a service that stopped itself with no screen bound ended.
 */
public class PhoneHost {
    public final Application application = RuntimeEnvironment.getApplication();
    public ServiceController<HTSService> service;
    public ActivityController<MainActivity> main;
    private boolean serviceRunning;

    public PhoneHost() {
        // A person's phone is in touch mode, where lists select no row when they get an adapter.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // The service exists before any screen starts, so the screen's bindService gets its
        // binder.
        runService();
        // A phone's storage folders stay for the life of the app, and FileProvider keeps the roots
        // that it read from them; each test has folders of its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Creates the service and hands it the binding of the screens, which bind as soon as they
     * start.
     */
    private void runService() {
        service = Robolectric.buildService(HTSService.class).create();
        serviceRunning = true;
        // Every bindService for HTSService from now on gets this binder.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, HTSService.class), service.get().onBind(new Intent()));
    }

    public MainActivity startMain(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return main.get();
    }

    /**
     * Starts the activity that the given one asked for, as the system would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A screen other than the one asked for throws. If no screen was started at all, next is
        // null and this line throws too.
        if (!next.getComponent().getClassName().equals(type.getName())) {
            throw new IllegalStateException("started " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The thermometer answers the screen's scan; the service gets the start intent the screen sent
     * and connects.
     */
    public void connect(Thermometer thermometer) {
        if (!thermometer.advertise()) {
            throw new IllegalStateException("nothing scans for the thermometer");
        }
        // The latest start request is the screen's; binding requests are listed there too.
        List<Intent> started = shadowOf(application).getAllStartedServices();
        // A service that was ended is created again before it gets the start intent.
        if (!serviceRunning) {
            runService();
        }
        // Flags 0, start id 1.
        service.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
        idle();
        // The looper runs first, so the service has started connecting before the thermometer
        // accepts.
        thermometer.acceptConnection();
        idle();
    }

    /**
     * Home: the main screen stops; the last unbind reaches the service.
     */
    public void home() {
        main.pause().stop();
        // The service only learns of the unbind once no connection is left bound.
        if (shadowOf(application).getBoundServiceConnections().isEmpty()) {
            service.get().onUnbind(new Intent());
        }
        idle();
    }

    /**
     * Back to the main screen: it starts again and binds; a running service gets the rebind.
     */
    public void returnToMain() {
        main.restart().resume();
        // A service that was ended gets no rebind.
        if (serviceRunning) {
            service.get().onRebind(new Intent());
        }
        idle();
    }

    /**
     * Runs the main looper, then ends the service if it stopped itself with no screen bound.
     */
    public void settle() {
        idle();
        // All three must hold. A service that stopped itself but still has a screen bound keeps
        // running.
        if (serviceRunning && shadowOf(service.get()).isStoppedBySelf()
                && shadowOf(application).getBoundServiceConnections().isEmpty()) {
            service.destroy();
            serviceRunning = false;
        }
    }

    /**
     * Presses a button of the dialog shown last and lets its handler run.
     */
    public static void pressDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Runs the main looper, with the short delays that the BLE library waits between its steps.
     */
    public static void idle() {
        // Two seconds of looper time cover the BLE library's short waits between steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
