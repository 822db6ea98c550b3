/*
 * Subclasses supply the manager, the binder, and hooks that run before each connect and after the
 * service ends. This class owns the connection lifecycle around them. A start command with an
 * address connects. The bound flag is set by onBind and onRebind and cleared by onUnbind. It
 * decides whether the connected notification shows and whether a disconnect stops the service.
 * Connection results reach the app as BROADCAST_CONNECTION_STATE, which BaseBleActivity turns into
 * its own callbacks.
 */
package com.ixvenor.boomcare_thermometer.profile.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixvenor.boomcare_thermometer.R;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.LegacyBleManager;

/**
 * Base of the services that keep the connection to a BLE device. It creates the manager of the
 * subclass, connects to the device whose address the start intent carries, tells the screen of
 * connection changes by a broadcast and, while no screen is bound to a connected device, shows a
 * notification with a Disconnect action. A device that disconnects while no screen is bound
 * stops the service.
 */
public abstract class BleService extends Service implements BleManagerCallbacks {
    public static final String EXTRA_DEVICE_ADDRESS = "com.ixvenor.boomcare_thermometer.EXTRA_DEVICE_ADDRESS";
    public static final String BROADCAST_CONNECTION_STATE = "com.ixvenor.boomcare_thermometer.BROADCAST_CONNECTION_STATE";
    /**
     * This is the key under which BaseBleActivity reads the device from the broadcast.
     */
    public static final String EXTRA_DEVICE = "no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE";
    public static final String EXTRA_CONNECTED = "com.ixvenor.boomcare_thermometer.EXTRA_CONNECTED";

    // The action that HTSService's disconnect receiver listens for.
    private static final String ACTION_DISCONNECT = "com.example.devuser.boom3.nrftoolbox.hts.ACTION_DISCONNECT";
    private static final String CHANNEL_ID = "connected_device";
    protected static final int NOTIFICATION_ID = 267;

    /**
     * Created once in onCreate, then used to connect, to disconnect through the binder, and to
     * close in onDestroy.
     */
    private LegacyBleManager<?> bleManager;
    private BluetoothDevice device;
    /**
     * Whether a screen is bound. It decides if the notification shows on unbind and if a
     * disconnect stops the service.
     */
    private boolean bound;

    /**
     * The binder handed to the bound screen.
     */
    public class BleCallback extends Binder {
        /**
         * The request is queued. Its outcome reaches the screen through onDeviceDisconnected and
         * the connection broadcast.
         */
        public void disconnect() {
            bleManager.disconnect().enqueue();
        }
    }

    protected abstract LegacyBleManager<?> createHtsManager();

    protected abstract void onServiceStopped();

    protected abstract void onBeforeConnect();

    protected abstract BleCallback getManager();

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onCreate() {
        super.onCreate();
        // The raw cast lets this service register itself as the callbacks for a manager of any
        // type.
        bleManager = createHtsManager();
        ((LegacyBleManager) bleManager).setGattCallbacks(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without an address, or with a null intent, connects nothing. START_NOT_STICKY
        // means the system does not restart the service after killing it.
        String address = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        if (address != null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
            // Bluetooth address.
            device = bluetoothManager.getAdapter().getRemoteDevice(address);
            onBeforeConnect();
            // The connect tries up to 3 more times, 100 ms apart, with a direct rather than an
            // auto connect.
            bleManager.connect(device).retry(3, 100).useAutoConnect(false).enqueue();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is called for the first binding only. Later bindings arrive in onRebind because
        // onUnbind returns true.
        bound = true;
        cancelConnectedNotification();
        return getManager();
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
        cancelConnectedNotification();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // The notification appears only while a device is connected.
        if (isConnected()) {
            showConnectedNotification();
        }
        // True asks for onRebind when a screen binds again.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // close releases the manager's connection before the subclass hook runs.
        bleManager.close();
        onServiceStopped();
    }

    protected boolean isConnected() {
        return bleManager != null && bleManager.isConnected();
    }

    protected BluetoothDevice getDevice() {
        return device;
    }

    private void showConnectedNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Limiting the broadcast to this package means only this app's receiver gets the
        // Disconnect action.
        PendingIntent disconnect = PendingIntent.getBroadcast(this, 0,
                new Intent(ACTION_DISCONNECT).setPackage(getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_action_bluetooth)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_connected))
                .addAction(0, getString(R.string.disconnect), disconnect)
                .setOngoing(true)
                .build());
    }

    private void cancelConnectedNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void sendConnectionState(BluetoothDevice device, boolean connected) {
        sendBroadcast(new Intent(BROADCAST_CONNECTION_STATE).setPackage(getPackageName())
                .putExtra(EXTRA_DEVICE, device)
                .putExtra(EXTRA_CONNECTED, connected));
        // With no screen bound, a lost connection ends the service. A bound screen keeps it
        // running, rescans, and starts it again with the next address.
        if (!connected && !bound) {
            stopSelf();
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        sendConnectionState(device, true);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        sendConnectionState(device, false);
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        // A link loss is reported exactly like a disconnect.
        sendConnectionState(device, false);
    }

    /**
     * These steps of the connection need no action here. Only connecting, disconnecting, link loss
     * and errors are handled.
     */
    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {
    }

    @Override
    public void onBonded(BluetoothDevice device) {
    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        // Errors are only logged and do not change the connection state reported to the screen.
        Log.e("BleService", message + " (" + errorCode + ")");
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
    }
}
