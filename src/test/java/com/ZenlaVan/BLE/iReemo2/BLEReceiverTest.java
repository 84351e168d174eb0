/*
 * Robolectric tests of what follows an ACTION_BOND_STATE_CHANGED broadcast for a bonded device
 * while the package PKG is installed: a "Start App ?" dialog appears unless PKG owns the top task,
 * and accepting it starts PKG with the device address in the BT_DEV_ADDR extra. An empty task list
 * is treated like another app in front.
 */
package com.ZenlaVan.BLE.iReemo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ZenlaVan.BLE.iReemo2.ui.THLApp;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BLEReceiverTest {
	static final String PKG = "com.ZenlaVan.BLE.iReemo2";
	static final String ADDR = "00:11:22:33:44:88";
	THLApp app;

	@Before
	public void setUp() {
		app = Phone.setUp();
		// PKG is installed, with an icon, as the app the dialog is expected to start.
		Host.installApp(PKG, R.drawable.ic_zenlavan);
	}

	void inFront(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The top task's activity belongs to pkg, which is all these tests set about the running
		// tasks.
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	void bond() {
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
		shadowOf(dev).setName("iReemo2-01");
		shadowOf(dev).setBondState(BluetoothDevice.BOND_BONDED);
		// The bond state is set before the broadcast so the device already reads as bonded when it
		// is handled; the 10 of idle lets the receiver's work run.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, dev));
		Host.idle(10);
	}

	@Test
	public void bondedDeviceOffersToStartItsApp() {
		inFront("com.android.launcher");
		bond();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Start App ?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PKG, started.getComponent().getPackageName());
		assertEquals(ADDR, started.getStringExtra("BT_DEV_ADDR"));
	}

	@Test
	public void emptyTaskListCountsAsNotInFront() {
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		bond();
		assertEquals("Start App ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void noDialogWhenItsAppIsInFront() {
		inFront(PKG);
		bond();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
