/*
 * Tests BLEDongleManager against a stub dongle over a simulated link. Connecting sends commands
 * 0x10 and 0x11, then a one-byte 0x02, and saves the address; a wrong answer stops after the first
 * command; retries close the GATT client they replace, and disconnecting ends the send loop. The
 * other tests check the HID reports the dongle gets: each key, media key or string ends with an
 * all-zero release, mouse motion is queued in byte-sized parts, and non-ASCII text is typed as Alt
 * plus keypad digits or as a hex code.
 */
package com.ZenlaVan.BLE.iReemo2;

import static com.ZenlaVan.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.ZenlaVan.BLE.iReemo2.ui.THLApp;
import com.ZenlaVan.BT.Dongle.HIDKey;
import com.ZenlaVan.Host;
import com.ZenlaVan.stubs.Dongle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DongleLinkTest {
	static final String ADDR = "00:11:22:33:44:55";

	THLApp App;
	Dongle dongle;
	BLEDongleManager mgr;

	@Before
	public void setUp() {
		App = Phone.setUp();
		dongle = new Dongle("Mobix-01", ADDR);
		mgr = THLApp.getDongleManager();
	}

	@After
	public void tearDown() throws InterruptedException {
		Host.stopLink();
	}

	void connect() {
		mgr.connectBLEDongle(ADDR, 1);
		// Waits for the keyboard characteristic too, not only the connection.
		waitFor(() -> mgr.isBLEDongleConnected() && mgr.mBLEKbdChar != null);
	}

	/** Waits until the dongle holds count reports, and gives them as the computer got them. */
	static List<byte[]> reports(List<byte[]> list, int count) {
		// The list returned is the dongle's own live list, holding at least count reports and
		// possibly more.
		waitFor(() -> list.size() >= count);
		return list;
	}

	@Test
	public void linkAuthenticatesThenAsksInfoAndSavesAddress() {
		connect();
		waitFor(() -> dongle.commands.size() == 3);
		assertEquals(0x10, dongle.commands.get(0)[0]);
		assertEquals(0x11, dongle.commands.get(1)[0]);
		assertArrayEquals(new byte[] { 0x02 }, dongle.commands.get(2));
		assertTrue(mgr.VerifySuccess);
		// The one-byte GET_INFO write completes like any other.
		assertTrue(ShadowLog.getLogsForTag("Dongle").isEmpty());
		// A new THLConfig loading from storage shows the address was saved, not only held in
		// memory.
		THLConfig saved = new THLConfig(App);
		saved.loadSettings();
		assertEquals(ADDR, saved.DongleAddress);
	}

	@Test
	public void wrongAnswerLeavesLinkUnverified() {
		dongle.wrongAnswers = true;
		connect();
		waitFor(() -> dongle.commands.size() == 1);
		// The extra 100 of idle shows nothing more is sent after the wrong answer.
		Host.idle(100);
		assertEquals(1, dongle.commands.size());
		assertFalse(mgr.VerifySuccess);
	}

	@Test
	public void retriesCloseTheAttemptTheyReplace() {
		dongle.inRange = false;
		mgr.connectBLEDongle(ADDR, 3);
		List<BluetoothGatt> clients = shadowOf(dongle.device).getBluetoothGatts();
		// With the dongle out of range and three attempts allowed, a second GATT client appears
		// once the first attempt fails, and by then the first must be closed.
		waitFor(() -> clients.size() >= 2);
		assertTrue(shadowOf(clients.get(0)).isClosed());
	}

	@Test
	public void keyAwaitingItsWriteEndsWithTheLink() throws InterruptedException {
		connect();
		waitFor(() -> dongle.commands.size() == 3);
		// No keyboard characteristic: the write never completes.
		mgr.mBLEKbdChar = null;
		mgr.cmdKey((byte) 0, HIDKey.KEY_A);
		waitFor(() -> mgr.mCmdKeyList.isEmpty() && !mgr.isAck);
		Thread loop = mgr.mThreadLoop;
		mgr.disconnectBLEDongle();
		// The loop thread must end within a second of disconnectBLEDongle even with that key still
		// pending.
		loop.join(1000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void defaultServiceTakesKeysWithoutAuthentication() {
		dongle.mobixService = false;
		connect();
		ShortCut.enterKey();
		List<byte[]> keys = reports(dongle.keyboardReports, 2);
		// Reports are three bytes, modifier then key code then 0; Enter is pressed, then released
		// with zeros.
		assertArrayEquals(new byte[] { 0, HIDKey.KEY_ENTER, 0 }, keys.get(0));
		assertArrayEquals(new byte[] { 0, 0, 0 }, keys.get(1));
		assertTrue(dongle.commands.isEmpty());
	}

	@Test
	public void keyReachesDongleFollowedByRelease() {
		connect();
		ShortCut.enterKey();
		List<byte[]> keys = reports(dongle.keyboardReports, 2);
		assertArrayEquals(new byte[] { 0, HIDKey.KEY_ENTER, 0 }, keys.get(0));
		assertArrayEquals(new byte[] { 0, 0, 0 }, keys.get(1));
	}

	@Test
	public void mouseMotionAndButtonsReachDongle() {
		connect();
		mgr.cmdMouseMove((byte) 10, (byte) -5, (byte) 0);
		mgr.cmdMouseButton((byte) 1);
		mgr.cmdMouseButton((byte) 0);
		// The motion goes out alone or with the press.
		waitFor(() -> dongle.mouseReports.size() >= 2
				&& dongle.mouseReports.get(dongle.mouseReports.size() - 1)[0] == 0);
		List<byte[]> mouse = dongle.mouseReports;
		// Motion is summed over all reports because it may arrive alone or merged with the press,
		// so only the sums, 10 and -5, are fixed.
		int dX = 0, dY = 0;
		for (byte[] r : mouse) {
			dX += r[1];
			dY += r[2];
		}
		assertEquals(10, dX);
		assertEquals(-5, dY);
		assertEquals(1, mouse.get(mouse.size() - 2)[0]);
		assertEquals(0, mouse.get(mouse.size() - 1)[0]);
	}

	@Test
	public void motionPastAByteIsSplitIntoReports() {
		// Connected, with no loop yet sending: what the manager queues.
		mgr.mBLEConnectState = BluetoothProfile.STATE_CONNECTED;
		// Example: 100 then 100 more is 200, past a byte's 127, so one report of 127 is queued and
		// 73 stays in mMouse; dY of -128 still fits a byte and is queued whole.
		mgr.cmdMouseMove((byte) 100, (byte) 0, (byte) 0);
		mgr.cmdMouseMove((byte) 100, (byte) -128, (byte) 0);
		assertEquals(1, mgr.mCmdMouseList.size());
		assertEquals(127, mgr.mCmdMouseList.get(0).dX);
		assertEquals(-128, mgr.mCmdMouseList.get(0).dY);
		assertEquals(73, mgr.mMouse.dX);
		assertEquals(0, mgr.mMouse.dY);
		// Put back so the manager is left disconnected.
		mgr.mBLEConnectState = BluetoothProfile.STATE_DISCONNECTED;
	}

	@Test
	public void mediaKeyIsFollowedByRelease() {
		connect();
		mgr.cmdMediaKey(HIDKey.MEDIA_VOLUP);
		List<byte[]> keys = reports(dongle.keyboardReports, 2);
		assertArrayEquals(HIDKey.MEDIA_VOLUP, keys.get(0));
		assertArrayEquals(HIDKey.MEDIA_NONE, keys.get(1));
	}

	@Test
	public void repeatedLetterGetsReleaseBetween() {
		connect();
		mgr.cmdEngString((byte) 0, "oO!");
		mgr.cmdEngString((byte) 0, "pp");
		List<byte[]> keys = reports(dongle.keyboardReports, 8);
		byte shift = HIDKey.KEY_MODIFIER_LSHIFT;
		// 'o' then 'O' share a key code but differ by Shift, and '!' is Shift+1, so no release
		// comes between them; the string ends with a release, and the two identical 'p' presses
		// get one between.
		byte[][] expected = { { 0, HIDKey.KEY_O, 0 }, { shift, HIDKey.KEY_O, 0 }, { shift, HIDKey.KEY_1, 0 },
				{ 0, 0, 0 }, { 0, HIDKey.KEY_P, 0 }, { 0, 0, 0 }, { 0, HIDKey.KEY_P, 0 }, { 0, 0, 0 } };
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals("report " + i, expected[i], keys.get(i));
		}
	}

	@Test
	public void nonAsciiIsTypedAsKeypadDigitsOrHexCode() {
		connect();
		// Big5 encodes this character as A4 40: 42048 on the keypad, under Alt.
		mgr.cmdString("\u4e00", "big5");
		List<byte[]> keys = reports(dongle.keyboardReports, 11);
		String digits = "";
		// Each keypad digit is pressed with modifier 0x04 and released to {0x04, 0, 0}, keeping
		// that modifier held; the last report, all zeros, lifts it after the fifth digit.
		for (int i = 0; i < 10; i += 2) {
			assertEquals(0x04, keys.get(i)[0]);
			digits += keys.get(i)[1] == HIDKey.KEY_KP0 ? "0" : String.valueOf(keys.get(i)[1] - HIDKey.KEY_KP1 + 1);
			assertArrayEquals(new byte[] { 0x04, 0, 0 }, keys.get(i + 1));
		}
		assertEquals("42048", digits);
		assertArrayEquals(new byte[] { 0, 0, 0 }, keys.get(10));

		dongle.keyboardReports.clear();
		// Hex code 4e00, then Alt+X.
		mgr.cmdWordString("\u4e00");
		keys = reports(dongle.keyboardReports, 8);
		// The two 0 digits are identical presses, so a release goes between them, as with "pp"
		// above.
		byte[][] expected = { { 0, HIDKey.KEY_4, 0 }, { 0, HIDKey.KEY_E, 0 }, { 0, HIDKey.KEY_0, 0 }, { 0, 0, 0 },
				{ 0, HIDKey.KEY_0, 0 }, { 0, 0, 0 }, { 0x04, 0x1B, 0 }, { 0, 0, 0 } };
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals("report " + i, expected[i], keys.get(i));
		}

		dongle.keyboardReports.clear();
		// The shortcut types the same hex code, each digit released.
		ShortCut.sendWordString("\u4e00");
		keys = reports(dongle.keyboardReports, 10);
		byte[] hex = { HIDKey.KEY_4, HIDKey.KEY_E, HIDKey.KEY_0, HIDKey.KEY_0 };
		for (int i = 0; i < 4; i++) {
			assertArrayEquals("report " + 2 * i, new byte[] { 0, hex[i], 0 }, keys.get(2 * i));
			assertArrayEquals(new byte[] { 0, 0, 0 }, keys.get(2 * i + 1));
		}
		// Eight reports of digits and releases come first, then Alt+X at index 8.
		assertArrayEquals(new byte[] { 0x04, 0x1B, 0 }, keys.get(8));
	}
}
