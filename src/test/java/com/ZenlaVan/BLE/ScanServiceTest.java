/*
 * Robolectric tests of ScanService driven by a stub dongle's advertisements and simulated time
 * from Host.idle. With the app's process in the background, a burst of strong sightings brings up
 * a "Start Mobix" dialog; accepting starts UIMain with the dongle address, cancelling holds off
 * further offers for five minutes, and destroying the service during that pause leaves no dialog
 * after it. With the app in front, no LE scan is registered at all.
 */
package com.ZenlaVan.BLE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ZenlaVan.BLE.iReemo2.Phone;
import com.ZenlaVan.BLE.iReemo2.ui.THLApp;
import com.ZenlaVan.BLE.iReemo2.ui.UIMain;
import com.ZenlaVan.Host;
import com.ZenlaVan.stubs.Dongle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
	static final String ADDR = "00:11:22:33:44:55";
	THLApp app;
	Dongle dongle;

	@Before
	public void setUp() {
		app = Phone.setUp();
		dongle = new Dongle("Mobix-01", ADDR);
	}

	/** The app's process, in front or behind. */
	void appInFront(boolean front) {
		// The shadowed ActivityManager then reports this as the only running process, named after
		// the app's package, with foreground or background importance.
		RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		info.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}

	/** One scan window in which the dongle is seen strongly 20 times, then once more. */
	void dongleComesNear() {
		// The whole call advances Host time by 260, 80 before the sightings and 180 after.
		Host.idle(80);
		for (int i = 0; i < 20; i++) {
			dongle.advertise(-50);
		}
		dongle.advertise(-70);
		Host.idle(180);
	}

	@Test
	public void strongSightingsOfferToStartApp() {
		appInFront(false);
		Robolectric.buildService(ScanService.class).create().startCommand(0, 1);
		dongleComesNear();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Start Mobix", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the click run before the started activity is read.
		Host.idle(10);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UIMain.class.getName(), started.getComponent().getClassName());
		assertEquals(ADDR, started.getStringExtra("IREEMO2_MAC_ADDR"));
	}

	@Test
	public void offeringTheDialogKeepsOneClearingLoop() {
		appInFront(false);
		ScanService service = Robolectric.buildService(ScanService.class).create().startCommand(0, 1).get();
		dongleComesNear();
		int clears = 0;
		// Each of 21 rounds refills miReemo2s and idles 100; a list found empty counts one clear,
		// and exactly one over those 2100 shows a single clearing loop at work.
		for (int i = 0; i < 21; i++) {
			service.miReemo2s.add(new IReemo2Info(dongle.device));
			Host.idle(100);
			clears += service.miReemo2s.isEmpty() ? 1 : 0;
		}
		assertEquals(1, clears);
	}

	@Test
	public void destroyDuringCancelPauseEndsScanning() {
		appInFront(false);
		ServiceController<ScanService> controller = Robolectric.buildService(ScanService.class).create().startCommand(0, 1);
		dongleComesNear();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(10);
		// Reset so only a dialog shown after destroy can be found below.
		ShadowAlertDialog.reset();
		controller.destroy();
		// 301000 is past the 300000 pause that cancelWaitsFiveMinutes exercises.
		Host.idle(301000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cancelWaitsFiveMinutes() {
		appInFront(false);
		Robolectric.buildService(ScanService.class).create().startCommand(0, 1);
		dongleComesNear();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();
		Host.idle(60000);
		dongleComesNear();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With this idle the time since cancel reaches 300260, counting the 260 of the middle
		// sighting burst, so the pause has ended and the next burst shows the dialog again.
		Host.idle(240000);
		dongleComesNear();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void noScanWhileAppIsInFront() {
		appInFront(true);
		Robolectric.buildService(ScanService.class).create().startCommand(0, 1);
		dongleComesNear();
		assertTrue(shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
