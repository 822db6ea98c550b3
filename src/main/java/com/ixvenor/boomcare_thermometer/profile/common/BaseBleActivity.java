/*
 * Subclasses supply the screen's content, the service class and UUID, the binder handling and the
 * reactions to connection changes. This class calls those hooks in a fixed order and drives the
 * scan and the service around them. The scan stops at its first match, and that device's address
 * goes to the started service. The service's connection broadcasts then call onDeviceConnected or
 * onDeviceDisconnected, and a disconnect starts a new scan. Binding follows onStart and onStop,
 * while onDestroy ends the Bluetooth side through onStopBle.
 */
package com.ixvenor.boomcare_thermometer.profile.common;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixvenor.boomcare_thermometer.R;

import java.util.Collections;
import java.util.UUID;

/**
 * Base of the main screen: puts the main action bar in place, asks for the Bluetooth permissions,
 * scans for a device that offers getServiceUuid(), then starts getServiceClass() for the first one
 * found. The screen is bound to that service while it is started and hands its binder to
 * onServiceBound.
 */
public abstract class BaseBleActivity<E extends BleService.BleCallback> extends AppCompatActivity {
    /**
     * This request code is matched in onRequestPermissionsResult so that other permission requests
     * are ignored there.
     */
    private static final int REQUEST_BLE_PERMISSIONS = 1;
    /**
     * On Android 12 and later, scanning and connecting need their own permissions. Earlier
     * versions need fine location to scan.
     */
    private static final String[] BLE_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    protected ImageButton menuButton;
    protected ImageButton userButton;

    /**
     * The scanner is non-null only while a scan is running, and stopScan resets it.
     */
    private BluetoothLeScanner scanner;
    /**
     * bindRequested records whether bindService succeeded, so that onStop unbinds only in that
     * case.
     */
    private boolean bindRequested;

    protected abstract void onCreateContent(Bundle savedInstanceState);

    protected abstract void onStartBle(Bundle savedInstanceState);

    protected abstract void onStopBle();

    protected abstract Class<? extends BleService> getServiceClass();

    protected abstract UUID getServiceUuid();

    protected abstract void onServiceBound(E binder);

    public abstract void onDeviceConnected(BluetoothDevice device);

    public abstract void onDeviceDisconnected(BluetoothDevice device);

    public abstract void resetTemperatureView();

    protected abstract Dialog createDialog(int id);

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be the E type that the service returns from getManager.
            onServiceBound((E) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The scan is stopped before the service starts, so that the first result is the one
            // passed on.
            stopScan();
            // A started screen is bound already: its binding reaches the service once it runs.
            startService(new Intent(BaseBleActivity.this, getServiceClass())
                    .putExtra(BleService.EXTRA_DEVICE_ADDRESS, result.getDevice().getAddress()));
        }
    };

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BleService.EXTRA_DEVICE);
            if (intent.getBooleanExtra(BleService.EXTRA_CONNECTED, false)) {
                onDeviceConnected(device);
            } else {
                onDeviceDisconnected(device);
                // After a disconnect the screen looks for a device again. startScan returns
                // quietly if Bluetooth is off or a permission is missing.
                startScan();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        View customView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(customView);
        }
        // The custom view gets the Toolbar as its parent through setCustomView. Zeroing the
        // Toolbar's insets and padding lets the custom bar span its full width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);
        menuButton = (ImageButton) customView.findViewById(R.id.actionbar_menu);
        userButton = (ImageButton) customView.findViewById(R.id.actionbar_user);

        // The content is created before the Bluetooth start and before the receiver and scan. This
        // way views exist by the time connection callbacks arrive.
        onCreateContent(savedInstanceState);
        onStartBle(savedInstanceState);

        // The receiver is registered before any scan, so a connection broadcast from the service
        // this scan starts cannot come before it.
        ContextCompat.registerReceiver(this, connectionReceiver,
                new IntentFilter(BleService.BROADCAST_CONNECTION_STATE), ContextCompat.RECEIVER_NOT_EXPORTED);
        if (hasBlePermissions()) {
            startScan();
        } else {
            // The scan then waits for onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, BLE_PERMISSIONS, REQUEST_BLE_PERMISSIONS);
        }
    }

    private boolean hasBlePermissions() {
        for (String permission : BLE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_BLE_PERMISSIONS) {
            return;
        }
        if (hasBlePermissions()) {
            startScan();
        } else {
            // Any permission still denied shows dialog 6 from createDialog instead of scanning.
            createDialog(6).show();
        }
    }

    private void startScan() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A device without a Bluetooth adapter, with Bluetooth off, or without the permissions
        // does not scan. Nothing here retries.
        if (adapter == null || !adapter.isEnabled() || !hasBlePermissions()) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        // Only devices advertising the subclass's service UUID are reported. Low-latency mode
        // finds them fastest at the cost of power.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(getServiceUuid())).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
    }

    private void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    /**
     * Binds while the screen is started, without creating the service: to the one that kept the
     * connection while the screen was stopped, or to the one that the scan starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // With flag 0 no service is created. The binding takes effect once the scan starts the
        // service, and onServiceConnected follows then.
        bindRequested = bindService(new Intent(this, getServiceClass()), serviceConnection, 0);
    }

    /**
     * Leaving the screen (Home, another app on top) hands the connection to the service alone.
     */
    @Override
    protected void onStop() {
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The subclass's Bluetooth teardown runs first, then the receiver is removed and any
        // running scan is stopped.
        onStopBle();
        unregisterReceiver(connectionReceiver);
        stopScan();
        super.onDestroy();
    }
}
