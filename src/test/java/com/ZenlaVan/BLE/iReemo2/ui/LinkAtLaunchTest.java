/*
 * Covers linking at launch from a saved address, from an address passed in the launch intent's
 * IREEMO2_MAC_ADDR extra, and the reconnect attempts when the dongle is out of range. headerColour
 * reports which drawable the header link button's background was created from. The tests read it
 * as blue once linked, orange while reconnecting and gray once reconnecting stops.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkAtLaunchTest {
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

	static int headerColour(UIMain main) {
		View link = main.findViewById(R.id.header_btn_bt_link);
		// The comparison is by the resource id the background came from, not by pixels.
		return shadowOf(link.getBackground()).getCreatedFromResId();
	}

	@Test
	public void savedAddressConnectsAndHeaderTurnsBlue() {
		THLApp.Config.DongleAddress = ADDR;
		UIMain main = StartTest.launch();
		Host.waitFor(() -> dongle.commands.size() == 3);
		// This toast has no space before the parenthesis, unlike the device list's "Connected ("
		// toast.
		assertEquals("Connected(" + ADDR + ")", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bg_btn_bt_link_blue, headerColour(main));
	}

	@Test
	public void addressFromStarterTakesPriority() {
		// The saved address is a different one, so a link to ADDR can only come from the intent
		// extra.
		THLApp.Config.DongleAddress = "00:11:22:33:44:99";
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("IREEMO2_MAC_ADDR", ADDR);
		Robolectric.buildActivity(UIMain.class, intent).setup();
		Host.waitFor(() -> THLApp.getDongleManager().isBLEDongleConnected());
		assertEquals(ADDR, THLApp.getDongleManager().getBLEDongleAddress());
	}

	@Test
	public void reconnectShowsOrangeThenStopsGray() {
		// Out of range, every reconnect try fails.
		dongle.inRange = false;
		THLApp.Config.DongleAddress = ADDR;
		UIMain main = StartTest.launch();
		Host.idle(2500);
		// The reconnect thread's first try, after 2 s, one message at a time.
		long end = System.currentTimeMillis() + 5000;
		// Tasks are run one at a time so the brief orange state is seen before later messages turn
		// the button gray; the loop gives up after 5000 ms of wall time.
		while (headerColour(main) != R.drawable.bg_btn_bt_link_orange && System.currentTimeMillis() < end) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertEquals(R.drawable.bg_btn_bt_link_orange, headerColour(main));
		// No toast is shown while reconnecting is still going.
		assertNull(ShadowToast.getTextOfLatestToast());
		Host.waitFor(() -> "auto-connect stopped.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.bg_btn_bt_link_gray, headerColour(main));
	}
}
