/*
 * Exercises the voice and touchpad pages against a linked stub dongle. speak registers a
 * recognizer with the package manager, opens the voice page, captures the recognizer request and
 * sends matches back as its result. It returns the dialog that lists them. touch and fingers
 * dispatch one- and many-pointer MotionEvents, and mouseUntilButton empties the dongle's mouse
 * reports once the latest one carries the wanted button. A mouse report reads button, x, y, wheel.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	THLApp app;
	Dongle dongle;
	UIMain main;

	@Before
	public void setUp() {
		app = Phone.setUp();
		dongle = new Dongle("Mobix-01", "00:11:22:33:44:55");
	}

	@After
	public void tearDown() throws InterruptedException {
		Host.stopLink();
	}

	/** Speaks on the voice page, with a recognizer on the phone, and gives the matches' dialog. */
	AlertDialog speak(String... matches) {
		// Without a resolvable ACTION_RECOGNIZE_SPEECH activity, the speech button shows the
		// unsupported toast instead, as voiceWithoutRecognizerSaysSo shows.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.speech";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		main.findViewById(R.id.tool_voice).performClick();
		main.findViewById(R.id.btn_speech).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(matches)));
		// The matches come back under EXTRA_RESULTS with RESULT_OK, the shape a recognizer
		// returns.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void voiceMatchChosenIsTyped() {
		main = StartTest.launchLinked(dongle);
		// Item 1 is "go", so G, then O, then a single release are expected.
		shadowOf(speak("hello", "go")).clickOnItem(1);
		Host.waitFor(() -> dongle.keyboardReports.size() >= 3);
		assertArrayEquals(new byte[] { 0, HIDKey.KEY_G, 0 }, dongle.keyboardReports.get(0));
		assertArrayEquals(new byte[] { 0, HIDKey.KEY_O, 0 }, dongle.keyboardReports.get(1));
		assertArrayEquals(new byte[] { 0, 0, 0 }, dongle.keyboardReports.get(2));
	}

	@Test
	public void voiceMatchOnPhoneWithoutBLEIsDropped() {
		// Setup runs again with false, which the test name takes as a phone without BLE; choosing
		// a match then only closes the dialog.
		Phone.setUp(false);
		main = StartTest.launch();
		Host.idle(2500);
		AlertDialog matches = speak("hello");
		shadowOf(matches).clickOnItem(0);
		assertFalse(matches.isShowing());
	}

	@Test
	public void voiceWithoutRecognizerSaysSo() {
		main = StartTest.launchLinked(dongle);
		main.findViewById(R.id.tool_voice).performClick();
		main.findViewById(R.id.btn_speech).performClick();
		assertEquals("Your device don't support this function.", ShadowToast.getTextOfLatestToast());
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Fingers at the given x, all at y; moves come at least 20 ms apart, in real time. */
	static void fingers(View v, int action, float y, float... xs) throws InterruptedException {
		// The 25 ms sleep keeps successive calls at least 20 ms apart on the wall clock the app
		// uses.
		Thread.sleep(25);
		// Pointer i gets id i, and all pointers share the one y.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xs[i];
			at[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		// One button state of 0, x and y precision of 1, and no device, edge or source flags.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The mouse reports, waited for until the last one carries button. */
	byte[][] mouseUntilButton(int button) {
		// Reports from before the wanted button are kept, and the list is cleared so the next call
		// starts empty.
		Host.waitFor(() -> !dongle.mouseReports.isEmpty()
				&& dongle.mouseReports.get(dongle.mouseReports.size() - 1)[0] == button);
		byte[][] reports = dongle.mouseReports.toArray(new byte[0][]);
		dongle.mouseReports.clear();
		return reports;
	}

	@Test
	public void touchpadDragMovesAndTapClicks() throws InterruptedException {
		main = StartTest.launchLinked(dongle);
		View pad = main.findViewById(R.id.tp_touchpad);
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		// Moving from (100, 100) to (112, 93) should give the single report {0, 12, -7, 0}.
		touch(pad, MotionEvent.ACTION_MOVE, 112, 93);
		// The app's own clock is real time: a release after 150 ms is no tap.
		Thread.sleep(200);
		touch(pad, MotionEvent.ACTION_UP, 112, 93);
		Host.waitFor(() -> !dongle.mouseReports.isEmpty());
		Host.idle(200);
		assertArrayEquals(new byte[] { 0, 12, -7, 0 }, dongle.mouseReports.get(0));
		// Only the move report is expected, because the late release is not a tap.
		assertEquals(1, dongle.mouseReports.size());
		dongle.mouseReports.clear();

		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		// A quick release that drifts only 2 and 1 counts as a tap: a press with button 1, then a
		// release with 0, exactly two reports.
		touch(pad, MotionEvent.ACTION_UP, 102, 101);
		byte[][] click = mouseUntilButton(0);
		assertEquals(1, click[0][0]);
		assertEquals(2, click.length);
	}

	@Test
	public void oneFingerLeftAfterScrollingMovesFromWhereItIs() throws InterruptedException {
		main = StartTest.launchLinked(dongle);
		View pad = main.findViewById(R.id.tp_touchpad);
		// Puts pointer index 1 into the action, so the down and up events that follow refer to the
		// second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Two fingers scroll from y 100 to 160, then the second lifts and the first moves on to
		// 165. The y total of 5 shows the move is taken from 160, where the finger was, not from
		// the first touch at 100.
		fingers(pad, MotionEvent.ACTION_DOWN, 100, 100f);
		fingers(pad, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100f, 150f);
		fingers(pad, MotionEvent.ACTION_MOVE, 160, 100f, 150f);
		fingers(pad, MotionEvent.ACTION_POINTER_UP | second, 160, 100f, 150f);
		fingers(pad, MotionEvent.ACTION_MOVE, 165, 100f);
		Host.waitFor(() -> dongle.mouseReports.stream().anyMatch(report -> report[2] != 0));
		Host.idle(200);
		int dY = 0, wheel = 0;
		for (byte[] report : dongle.mouseReports) {
			dY += report[2];
			wheel += report[3];
		}
		assertEquals(5, dY);
		// Only the size of the wheel total is checked, so either scroll direction passes.
		assertEquals(1, Math.abs(wheel));
	}

	@Test
	public void touchpadButtonsPressAndRelease() {
		main = StartTest.launchLinked(dongle);
		// Button bytes follow the array index: 1 for the left button and 2 for the right.
		int[] ids = { R.id.tp_lbutton, R.id.tp_rbutton };
		for (int i = 0; i < ids.length; i++) {
			View button = main.findViewById(ids[i]);
			touch(button, MotionEvent.ACTION_DOWN, 5, 5);
			assertEquals(i + 1, mouseUntilButton(i + 1)[0][0]);
			touch(button, MotionEvent.ACTION_UP, 5, 5);
			// The release must produce at least one report whose button byte is back to 0.
			assertTrue(mouseUntilButton(0).length > 0);
		}
	}
}
