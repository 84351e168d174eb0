package com.ZenlaVan.BLE.iReemo2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ZenlaVan.BLE.iReemo2.ui.THLApp;
import com.ZenlaVan.BLE.iReemo2.ui.UIMain;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone that Robolectric hosts the app on: BLE with Bluetooth on (unless asked for a phone
 * without), the app's sounds playable and a rotation-vector sensor. Robolectric keeps one class
 * loader for many runs, so the app's statics are set as a new process would find them.
 */
public class Phone {

	public static THLApp setUp() {
		return setUp(true);
	}

	public static THLApp setUp(boolean hasBLE) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, hasBLE);
		// Robolectric created the app before the phone's BLE was set.
		app.onCreate();
		if (hasBLE) {
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		} else {
			THLApp.DongleMgr = null;
		}
		for (int clip : new int[] { R.raw.laser_11k, R.raw.s4 }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + clip),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		ShortCut.BTDongleMgr = THLApp.getDongleManager();
		THLApp.TopActivity = null;
		THLApp.isPause = false;
		THLApp.isAppclose = false;
		UIMain.isdialogshowed = false;
		BLEReceiver.mDlg = null;
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		return (THLApp) app;
	}
}
