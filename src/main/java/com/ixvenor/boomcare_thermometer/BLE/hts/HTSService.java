/*
 * Runs as a BLE service that turns Health Thermometer readings from the connected device into
 * app-wide broadcasts. It creates an HtsManager with itself as the context. As an HtsListener it
 * takes each parsed measurement in onTemperatureMeasurementReceived, converts it to Celsius, keeps
 * it in temperature and broadcasts it together with the device. A receiver registered in onCreate
 * and removed in onDestroy handles the disconnect action fired from the notification.
 */
package com.ixvenor.boomcare_thermometer.BLE.hts;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ixvenor.boomcare_thermometer.profile.common.BleService;

import no.nordicsemi.android.ble.LegacyBleManager;
import no.nordicsemi.android.ble.common.profile.ht.TemperatureMeasurementCallback;

import java.util.Calendar;

/**
 * Service that receives Health Thermometer measurements from the connected device
 * and forwards them as broadcasts.
 */

public class HTSService extends BleService implements HtsListener {
	/**
	 * Latest reading in Celsius; null until the first measurement arrives, and null again after a
	 * disconnect.
	 */
	private Float temperature;


	private final BleCallback manager = new ServiceManager();	// Bluetooth API의 콜백 객체

	@Override
	protected LegacyBleManager<HtsListener> createHtsManager() {
		return new HtsManager(this);
	}


	@Override
	protected void onServiceStopped() {
	}

	@Override
	protected void onBeforeConnect() {
	}



	@Override
	public void onTemperatureMeasurementReceived(BluetoothDevice device, float temp, int unit, Calendar calendar, Integer type) {
		// toCelsius applies the unit flag, so a Fahrenheit reading is converted before it is
		// stored or sent.
		temperature = TemperatureMeasurementCallback.toCelsius(temp, unit);

		final Intent intent = new Intent("com.example.appmaker.boom3.nrftoolbox.hts.BROADCAST_HTS_MEASUREMENT");
		intent.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE", getDevice());
		intent.putExtra("com.example.appmaker.boom3.nrftoolbox.hts.EXTRA_TEMPERATURE", temperature);
		sendBroadcast(intent);
	}

	@Override
	public void onDeviceDisconnected(final BluetoothDevice device) {
		super.onDeviceDisconnected(device);
		temperature = null;
	}

	@Override
	protected BleCallback getManager() {
		return manager;
	}



	private final static String ACTION_DISCONNECT =
			"com.example.devuser.boom3.nrftoolbox.hts.ACTION_DISCONNECT";

	/**

	 * This broadcast receiver listens to {@link #ACTION_DISCONNECT} that may be fired by pressing Disconnect action button on the notification.
	 */
	private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.i("HTSService","[Notification] Disconnect action pressed");
			// While connected, only a disconnect is requested; the service stops itself directly
			// only when there is no connection.
			if (isConnected())
				getManager().disconnect();
			else
				stopSelf();
		}
	};



	@Override
	public void onCreate() {
		super.onCreate();

		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DISCONNECT);

		registerReceiver(disconnectReceiver, filter);
	}



	private void cancelNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);

	}



	/**
	 * Clears the notification and unregisters the receiver added in onCreate before the base class
	 * tears down.
	 */
	@Override
	public void onDestroy() {
		cancelNotification();
		unregisterReceiver(disconnectReceiver);
		super.onDestroy();
	}

	public class ServiceManager extends BleCallback{


	}

}
