/*
 * Runs the two Bluetooth services under Robolectric, with looper time advanced through Host.
 * BTSrvStartApp polls every 3000 ms for a limited time, and a bonded device's name decides which
 * app a dialog offers to install or start. BTSrvConnection polls paired devices, and its exported
 * binder connects an SPP socket. setUp turns the adapter on before every test.
 */
package com.ZenlaVan.BT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.ZenlaVan.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void pollsTwentyTimesThenStops() {
		BTSrvStartApp service = Robolectric.buildService(BTSrvStartApp.class).create().get();
		// After 18 periods of 3000 ms the service has not stopped itself; one more period and it
		// has.
		Host.idle(18 * 3000);
		assertFalse(shadowOf(service).isStoppedBySelf());
		Host.idle(3000);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * Names the device, marks it bonded and broadcasts the bond change with it; the 10 ms idle
	 * lets the receiver show its dialog, and the latest dialog shown is returned.
	 */
	AlertDialog bond(String name) {
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Spp.ADDR);
		shadowOf(dev).setName(name);
		shadowOf(dev).setBondState(BluetoothDevice.BOND_BONDED);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, dev));
		Host.idle(10);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	Intent press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		// The click's effect is read as the next activity the application started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bondedDeviceGetsInstallThenStartPrompt() {
		// Creating the service is enough for it to react to the bond broadcasts below.
		Robolectric.buildService(BTSrvStartApp.class).create();
		AlertDialog install = bond("iReemo 7");
		assertEquals("App : iReemo doesn't exist !!", shadowOf(install).getTitle().toString());
		Intent market = press(install);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.ZenlaVan.ireemo", market.getDataString());

		// Once a package of that name is installed with a launcher activity, the same bond offers
		// to start the app, and the button launches that activity.
		ComponentName launcher = Host.installApp("com.ZenlaVan.ireemo", 0);
		AlertDialog start = bond("iReemo 7");
		assertEquals("Start iReemo", shadowOf(start).getTitle().toString());
		assertEquals(launcher, press(start).getComponent());

		// A device name beginning with the longer word asks for a different app.
		assertEquals("App : iReemoPad doesn't exist !!", shadowOf(bond("iReemoPad 1")).getTitle().toString());
	}

	@Test
	public void pollOffersPromptForPairedDeviceOnce() {
		BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Spp.ADDR);
		shadowOf(pad).setName("iReemoPad 1");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pad));
		Robolectric.buildService(BTSrvConnection.class).create();
		// Ten polling periods pass with the device paired, yet only one dialog is shown.
		Host.idle(10 * 3000);
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals("App : iReemoPad doesn't exist !!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void connectionBinderConnectsSpp() throws RemoteException, IOException, PackageManager.NameNotFoundException {
		assertTrue(app.getPackageManager().getServiceInfo(new ComponentName(app, BTSrvConnection.class), 0).exported);
		BTSrvConnection service = Robolectric.buildService(BTSrvConnection.class).create().get();
		IBTSrvConnection.Stub.asInterface(service.onBind(new Intent(app, BTSrvConnection.class))).connectBT(Spp.ADDR);
		// The effect of connectBT is watched from the socket side; an IOException from
		// Spp.socket() counts as not yet connected.
		Host.waitFor(() -> {
			try {
				return Spp.socket().isConnected();
			} catch (IOException e) {
				return false;
			}
		});
	}
}
