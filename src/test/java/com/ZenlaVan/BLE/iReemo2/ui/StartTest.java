/*
 * Drives the app's launch and exit under Robolectric. The launcher intent must start UIMain, and a
 * logo covers a 2500 ms splash on the main looper. After the splash, BLE support and the Bluetooth
 * state decide between a notice, an enable request and the touchpad. Each test prepares the phone
 * with Phone.setUp first, and tearDown stops any dongle link so its threads do not reach the next
 * test.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.BLE.iReemo2.Phone;
import com.ZenlaVan.Host;
import com.ZenlaVan.stubs.Dongle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() throws InterruptedException {
		Host.stopLink();
	}

	static UIMain launch() {
		// Taking the intent from the package manager makes the next assertion a check of the
		// manifest's launcher entry; setup() then runs the activity through create, start, resume
		// and visible.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(UIMain.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UIMain.class, intent).setup().get();
	}

	/** Launches with the dongle's address saved, past the link's authentication and the splash. */
	static UIMain launchLinked(Dongle dongle) {
		THLApp.Config.DongleAddress = dongle.device.getAddress();
		UIMain main = launch();
		// Three commands recorded by the Dongle mark the link as past authentication, and the
		// further 2500 ms clears the splash.
		Host.waitFor(() -> dongle.commands.size() == 3);
		Host.idle(2500);
		return main;
	}

	/** Waits for exactly these keyboard reports at the dongle, then clears them. */
	static void expectKeys(Dongle dongle, byte[]... expected) {
		// Idling 100 ms past the expected count gives any extra report time to arrive, so the
		// exact-size check catches it; the clear at the end makes each call see only new reports.
		Host.waitFor(() -> dongle.keyboardReports.size() >= expected.length);
		Host.idle(100);
		assertEquals(expected.length, dongle.keyboardReports.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals("report " + i, expected[i], dongle.keyboardReports.get(i));
		}
		dongle.keyboardReports.clear();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void launcherShowsLogoThenTouchpad() {
		Phone.setUp();
		UIMain main = launch();
		assertTrue(main.getApplication() instanceof THLApp);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_logo).getVisibility());
		idle(2500);
		assertEquals(View.GONE, main.findViewById(R.id.ll_logo).getVisibility());
		assertEquals(2, UIMain.mPager.getCurrentItem());
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.tool_touchpad)).isChecked());
	}

	@Test
	public void phoneWithoutBLEGetsNotice() {
		Phone.setUp(false);
		UIMain main = launch();
		idle(2500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bluetooth Low Engery", shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.ble_not_supported), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void bluetoothOffAsksToEnableThenOpensDeviceList() {
		Phone.setUp();
		// Phone.setUp turned the adapter on, so it is switched off here to make the app ask for
		// it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		UIMain main = launch();
		idle(2500);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// The adapter is on again before RESULT_OK arrives, as a granted request would leave it;
		// the app then opens the device list.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(UIBLEList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceDisconnectsAndFinishes() {
		Phone.setUp();
		UIMain main = launchLinked(new Dongle("Mobix-01", "00:11:22:33:44:55"));
		main.onBackPressed();
		assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertFalse(THLApp.getDongleManager().isBLEDongleConnected());
	}

	@Test
	public void backAfterThreeSecondsAsksAgain() throws InterruptedException {
		Phone.setUp(false);
		UIMain main = launch();
		idle(2500);
		// Phone.setUp(false) keeps this test free of a dongle link. The 3100 ms sleep puts the
		// next press past the window, so that press counts as a first press again and only the
		// third finishes.
		main.onBackPressed();
		// The app's own clock is real time.
		Thread.sleep(3100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
