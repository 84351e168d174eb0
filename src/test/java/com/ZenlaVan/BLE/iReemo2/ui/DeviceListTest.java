/*
 * Drives the device-list activity under Robolectric against a stub dongle. It covers which
 * advertised names are listed, the scan stopping after ten seconds, the scan button coming back
 * with Bluetooth, and connect success and failure after a tap. openList is the shared way in: it
 * launches the main screen, clicks the header link button and builds the list from the intent that
 * click started. Host.stopLink in tearDown ends any link a test opened.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListAdapter;

import com.ZenlaVan.BLE.iReemo2.Phone;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.Host;
import com.ZenlaVan.stubs.Dongle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	/**
	 * Address of the shared dongle, checked against list rows and toast texts.
	 */
	static final String ADDR = "00:11:22:33:44:55";
	Dongle dongle;

	@Before
	public void setUp() {
		Phone.setUp();
		dongle = new Dongle("Mobix-01", ADDR);
	}

	@After
	public void tearDown() throws InterruptedException {
		Host.stopLink();
	}

	/** The header's link button opens the list, which starts scanning. */
	static UIBLEList openList() {
		UIMain main = StartTest.launch();
		// The main screen gets 2500 ms of host time after launch before its header button is
		// clicked.
		Host.idle(2500);
		main.findViewById(R.id.header_btn_bt_link).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UIBLEList.class.getName(), intent.getComponent().getClassName());
		// The list is built from the captured intent rather than a bare one, so it gets whatever
		// the main screen put in that intent.
		UIBLEList list = Robolectric.buildActivity(UIBLEList.class, intent).setup().get();
		Host.idle(500);
		return list;
	}

	@Test
	public void scanListsSupportedNamesForTenSeconds() {
		UIBLEList list = openList();
		assertTrue(list.mIsScaningBle);
		// Of these three advertisers, the one named Keyboard and the one with no name are expected
		// to be left out of the list.
		new Dongle("Keyboard", "00:11:22:33:44:66").advertise(-60);
		new Dongle(null, "00:11:22:33:44:77").advertise(-60);
		dongle.advertise(-60);
		Host.idle(10);
		ListAdapter items = list.mListView.getAdapter();
		// Two rows means the "New Devices" header at index 0 and the dongle at index 1, so device
		// rows start at index 1.
		assertEquals(2, items.getCount());
		assertEquals("New Devices", ((ListItem) items.getItem(0)).text1);
		assertEquals(ADDR, ((ListItem) items.getItem(1)).text2);

		// After 10000 ms more, the scan flag is off and no LE scan callback is left registered
		// with the shadow adapter.
		Host.idle(10000);
		assertFalse(list.mIsScaningBle);
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void scanButtonComesBackWithBluetooth() {
		// Bluetooth is off before the activity is built, so the scan button starts disabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<UIBLEList> list = Robolectric.buildActivity(UIBLEList.class).setup();
		assertFalse(list.get().mTBtnScan.isEnabled());
		// The pause and resume around enabling Bluetooth are what let the activity see the new
		// adapter state.
		list.pause();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		list.resume();
		assertTrue(list.get().mTBtnScan.isEnabled());
	}

	@Test
	public void tapConnectsThenGoesBack() {
		UIBLEList list = openList();
		dongle.advertise(-60);
		Host.idle(10);
		// Index 1 is the dongle row, because index 0 is the header.
		shadowOf(list.mListView).performItemClick(1);
		assertTrue(list.mPDConnect.isShowing());
		// The list finishes on success, and only then are the connected toast and the manager's
		// state checked.
		Host.waitFor(() -> list.isFinishing());
		assertEquals("Connected (" + ADDR + ")", ShadowToast.getTextOfLatestToast());
		assertTrue(THLApp.getDongleManager().isBLEDongleConnected());
	}

	@Test
	public void deviceThatNeverConnectsFails() {
		// Out of range, the dongle never answers the connect, so the tap ends in the failure
		// toast.
		dongle.inRange = false;
		UIBLEList list = openList();
		dongle.advertise(-60);
		Host.idle(10);
		shadowOf(list.mListView).performItemClick(1);
		Host.waitFor(() -> ("Failed (" + ADDR + ")").equals(ShadowToast.getTextOfLatestToast()));
		// On failure the list stays open and the connect progress dialog is no longer showing.
		assertFalse(list.isFinishing());
		assertFalse(list.mPDConnect.isShowing());
	}
}
