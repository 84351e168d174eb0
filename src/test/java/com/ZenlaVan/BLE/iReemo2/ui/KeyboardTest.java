/*
 * Types on the keyboard page and checks both the keyboard reports that reach the stub dongle and
 * the text echoed on screen. setUp saves the dongle address so launch links by itself, waits until
 * the dongle has seen three commands, then opens the keyboard page. key finds a view in the page's
 * fixed view first and then in each pager page, and touch and type dispatch real MotionEvents with
 * 10 ms of idle after each. A report is three bytes: modifier, key, zero.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ZenlaVan.BLE.iReemo2.Phone;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.BT.Dongle.HIDKey;
import com.ZenlaVan.Host;
import com.ZenlaVan.stubs.Dongle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
	static final byte SHIFT = HIDKey.KEY_MODIFIER_LSHIFT;
	/**
	 * The all-zero report that follows each key.
	 */
	static final byte[] RELEASE = { 0, 0, 0 };
	Dongle dongle;
	UIMain main;
	PageKeyboard keyboard;

	@Before
	public void setUp() {
		Phone.setUp();
		dongle = new Dongle("Mobix-01", "00:11:22:33:44:55");
		THLApp.Config.DongleAddress = "00:11:22:33:44:55";
		main = StartTest.launch();
		// Typing starts only after the dongle has received three commands from the launch.
		Host.waitFor(() -> dongle.commands.size() == 3);
		main.findViewById(R.id.tool_keyboard).performClick();
		keyboard = main.mPageKeyboard;
	}

	@After
	public void tearDown() throws InterruptedException {
		Host.stopLink();
	}

	View key(int id) {
		// Ids in the fixed part of the page are found first; otherwise each view held by the
		// pager's adapter is searched. When nothing matches, null comes back and touch then fails
		// on it.
		View row = keyboard.mView.findViewById(id);
		if (row != null) {
			return row;
		}
		for (View page : ((RMViewPagerAdapter) keyboard.mKBPager.getAdapter()).mViews) {
			if (page.findViewById(id) != null) {
				return page.findViewById(id);
			}
		}
		return null;
	}

	static void touch(View key, int action) {
		long now = SystemClock.uptimeMillis();
		// Every touch lands at (5, 5) inside the key, with no meta state.
		key.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
		Host.idle(10);
	}

	void type(int... ids) {
		for (int id : ids) {
			touch(key(id), MotionEvent.ACTION_DOWN);
			touch(key(id), MotionEvent.ACTION_UP);
		}
	}

	@Test
	public void keysTypeToComputerAndEcho() {
		// Backspace removes the echoed space and enter adds nothing, which leaves "hi", yet every
		// key still reaches the computer with its own release.
		type(R.id.key_h, R.id.key_i, R.id.key_space, R.id.key_backspace, R.id.key_enter);
		StartTest.expectKeys(dongle, new byte[] { 0, HIDKey.KEY_H, 0 }, RELEASE, new byte[] { 0, HIDKey.KEY_I, 0 }, RELEASE,
				new byte[] { 0, HIDKey.KEY_SPACE, 0 }, RELEASE, new byte[] { 0, HIDKey.KEY_BACKSPACE, 0 }, RELEASE,
				new byte[] { 0, HIDKey.KEY_ENTER, 0 }, RELEASE);
		assertEquals("hi", keyboard.mETText.getText().toString());
	}

	@Test
	public void capsLockAndCtrlAddTheirModifiers() {
		// Caps lock wraps only b, so only that report carries SHIFT; ctrl adds LCTRL to the next
		// key, while the echo keeps a plain c.
		type(R.id.key_capslock, R.id.key_b, R.id.key_capslock, R.id.key_ctrl, R.id.key_c);
		StartTest.expectKeys(dongle, new byte[] { SHIFT, HIDKey.KEY_B, 0 }, RELEASE,
				new byte[] { HIDKey.KEY_MODIFIER_LCTRL, HIDKey.KEY_C, 0 }, RELEASE);
		assertEquals("Bc", keyboard.mETText.getText().toString());
	}

	@Test
	public void heldKeyIsReleasedOnUp() {
		// A held key sends one report and no repeats during 500 ms, and the release comes only
		// with ACTION_UP.
		touch(key(R.id.key_left), MotionEvent.ACTION_DOWN);
		Host.waitFor(() -> dongle.keyboardReports.size() == 1);
		Host.idle(500);
		assertEquals(1, dongle.keyboardReports.size());
		touch(key(R.id.key_left), MotionEvent.ACTION_UP);
		StartTest.expectKeys(dongle, new byte[] { 0, HIDKey.KEY_LEFT, 0 }, RELEASE);
	}

	@Test
	public void pageSwitchSendsNothingAndSymbolsTakeShift() {
		// The number and symbol keys only switch pager pages, to 1 and then 2, and send no report.
		type(R.id.key_number);
		assertEquals(1, keyboard.mKBPager.getCurrentItem());
		type(R.id.key_exclamationpoint, R.id.key_symbol);
		assertEquals(2, keyboard.mKBPager.getCurrentItem());
		type(R.id.key_plus);
		// Both symbols go out as SHIFT plus a base key: 1 for "!" and EQUAL for "+".
		StartTest.expectKeys(dongle, new byte[] { SHIFT, HIDKey.KEY_1, 0 }, RELEASE, new byte[] { SHIFT, HIDKey.KEY_EQUAL, 0 }, RELEASE);
		assertEquals("!+", keyboard.mETText.getText().toString());
	}

	@Test
	public void dotcomTypesItsText() {
		type(R.id.key_dotcom);
		// The dotcom key sends its four characters back to back and then a single release, not one
		// release per character.
		StartTest.expectKeys(dongle, new byte[] { 0, HIDKey.KEY_DOT, 0 }, new byte[] { 0, HIDKey.KEY_C, 0 },
				new byte[] { 0, HIDKey.KEY_O, 0 }, new byte[] { 0, HIDKey.KEY_M, 0 }, RELEASE);
		assertEquals(".com", keyboard.mETText.getText().toString());
	}

	@Test
	public void switchingToKeyboardPageClearsText() {
		type(R.id.key_a);
		// Leaving the keyboard page and coming back empties the echoed text.
		main.findViewById(R.id.tool_touchpad).performClick();
		main.findViewById(R.id.tool_keyboard).performClick();
		assertTrue(keyboard.mETText.getText().toString().isEmpty());
	}
}
