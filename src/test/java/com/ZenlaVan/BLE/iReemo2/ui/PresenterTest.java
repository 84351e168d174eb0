/*
 * Drives the presenter page of a linked main screen. It covers swipes and buttons that send fixed
 * key reports, the play button's dependence on the start setting and the saved selection, and the
 * countdown with its vibrations. It also covers the laser sound, the air mouse fed by
 * rotation-vector events, page locking and the two warning dialogs. openPresenter launches linked,
 * clicks the presenter tool and idles 10 ms. touch always uses y 100, so a swipe differs only in
 * x, with 100 ms of host time between its down and up.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.ZenlaVan.BLE.iReemo2.Phone;
import com.ZenlaVan.BLE.iReemo2.THLConfig;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.Host;
import com.ZenlaVan.stubs.Dongle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PresenterTest {
	static final byte[] RELEASE = { 0, 0, 0 };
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

	void openPresenter() {
		main = StartTest.launchLinked(dongle);
		main.findViewById(R.id.tool_presenter).performClick();
		Host.idle(10);
	}

	static void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
	}

	void swipe(float from, float to) {
		View panel = main.findViewById(R.id.iv_air_mouse);
		touch(panel, MotionEvent.ACTION_DOWN, from);
		Host.idle(100);
		touch(panel, MotionEvent.ACTION_UP, to);
	}

	@Test
	public void swipesTurnSlidesAndEscEnds() {
		openPresenter();
		// A swipe to the right and a swipe to the left each send their own single key code,
		// checked here as raw bytes.
		swipe(100, 300);
		StartTest.expectKeys(dongle, new byte[] { 0, 0x51, 0 }, RELEASE);
		swipe(300, 100);
		StartTest.expectKeys(dongle, new byte[] { 0, 0x52, 0 }, RELEASE);
		main.findViewById(R.id.btn_ppt_esc).performClick();
		StartTest.expectKeys(dongle, new byte[] { 0, 0x29, 0 }, RELEASE);
	}

	@Test
	public void playFollowsSelectionAndStartSetting() {
		openPresenter();
		View play = main.findViewById(R.id.btn_ppt_play);
		play.performClick();
		// With the default start setting, play sends modifier 0x02 with 0x3E; after FIRST_PAGE it
		// sends 0x3E alone.
		StartTest.expectKeys(dongle, new byte[] { 0x02, 0x3E, 0 }, RELEASE);
		THLApp.Config.startPPTFrom = THLConfig.PPTStartFrom.FIRST_PAGE;
		play.performClick();
		StartTest.expectKeys(dongle, new byte[] { 0, 0x3E, 0 }, RELEASE);

		// Each selection uses a pair of modifier and key: selection s takes entries 2s-2 and 2s-1,
		// so selection 2 gives 0x0C with 0x13.
		int[] macKeys = { 0x08, 0x28, 0x0C, 0x13 };
		for (int select = 1; select <= 2; select++) {
			main.findViewById(R.id.btn_ppt_sel_ppt).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dialog).clickOnItem(select);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.idle(10);
			// A fresh THLConfig reads from storage, so the check proves the choice was saved and
			// not only held in memory.
			THLConfig saved = new THLConfig(app);
			saved.loadSettings();
			assertEquals(select, saved.pptSelect);
			play.performClick();
			StartTest.expectKeys(dongle, new byte[] { (byte) macKeys[2 * select - 2], (byte) macKeys[2 * select - 1], 0 }, RELEASE);
		}
	}

	@Test
	public void countdownRunsVibratesAndResets() {
		openPresenter();
		Button time = main.findViewById(R.id.btn_ppt_time);
		time.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) dialog.findViewById(R.id.np_minute)).setValue(1);
		((NumberPicker) dialog.findViewById(R.id.np_second)).setValue(2);
		dialog.findViewById(R.id.btn_ok).performClick();
		Host.idle(10);
		assertEquals("01:02", time.getText().toString());
		assertEquals(Color.RED, time.getCurrentTextColor());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Two seconds later it reads 01:00 with a 150 ms vibration; after another minute it reads
		// 00:00 with a 500 ms one.
		Host.idle(2000);
		assertEquals("01:00", time.getText().toString());
		assertEquals(150, shadowOf(vibrator).getMilliseconds());
		Host.idle(60000);
		assertEquals("00:00", time.getText().toString());
		assertEquals(500, shadowOf(vibrator).getMilliseconds());

		// The countdown restarts from the dialog's current values and runs 3 s. A click then stops
		// it, dark gray, with the shown time frozen.
		time.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		Host.idle(3000);
		time.performClick();
		Host.idle(10);
		assertEquals(Color.DKGRAY, time.getCurrentTextColor());
		String stopped = time.getText().toString();
		Host.idle(3000);
		assertEquals(stopped, time.getText().toString());
		// A long click resets the display to 05:00.
		time.performLongClick();
		assertEquals("05:00", time.getText().toString());
	}

	@Test
	public void laserButtonPlaysWithHeadsetIn() {
		openPresenter();
		Button laser = main.findViewById(R.id.btn_laser);
		// Without a headset, pressing the laser button plays nothing; with one, it plays on down
		// and stops on up.
		touch(laser, MotionEvent.ACTION_DOWN, 5);
		assertFalse(main.mPagePresenter.mPlayer.isPlaying());
		THLApp.Config.isHeadSetPlugged = true;
		touch(laser, MotionEvent.ACTION_DOWN, 5);
		assertTrue(main.mPagePresenter.mPlayer.isPlaying());
		touch(laser, MotionEvent.ACTION_UP, 5);
		assertFalse(main.mPagePresenter.mPlayer.isPlaying());
	}

	@Test
	public void airMouseMovesWhilePanelIsTouched() throws InterruptedException {
		// The air mouse must be on before the page opens.
		THLApp.Config.enableAirMouse = true;
		openPresenter();
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		View panel = main.findViewById(R.id.iv_air_mouse);
		touch(panel, MotionEvent.ACTION_DOWN, 100);
		// The app's own clock is real time: samples in the first 350 ms of a touch are dropped.
		Thread.sleep(400);
		for (double degrees : new double[] { 10, 12 }) {
			// A rotation of d degrees about z has quaternion z of sin(d/2). Samples at 10 and then
			// 12 degrees are a 2 degree turn, expected as about 35 in x (within 1) and 0 in y.
			float half = (float) Math.sin(Math.toRadians(degrees) / 2);
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[] { 0, 0, half }).build());
		}
		Host.waitFor(() -> !dongle.mouseReports.isEmpty());
		byte[] report = dongle.mouseReports.get(0);
		assertEquals(35, Math.abs(report[1]), 1);
		assertEquals(0, report[2]);

		// Once the finger is up, a further rotation sample must send no mouse report.
		touch(panel, MotionEvent.ACTION_UP, 100);
		dongle.mouseReports.clear();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[] { 0, 0, 0.5f }).build());
		Host.idle(100);
		assertTrue(dongle.mouseReports.isEmpty());
	}

	@Test
	public void longPressLocksOtherPages() {
		openPresenter();
		View presenter = main.findViewById(R.id.tool_presenter);
		// The first long click disables the other tools, and a second enables them again.
		presenter.performLongClick();
		assertFalse(main.findViewById(R.id.tool_keyboard).isEnabled());
		assertFalse(main.findViewById(R.id.tool_touchpad).isEnabled());
		presenter.performLongClick();
		assertTrue(main.findViewById(R.id.tool_voice).isEnabled());
	}

	@Test
	public void warningsShowUntilNoMoreRemind() {
		THLApp.Config.isHeadSetPlugged = true;
		openPresenter();
		Dialog headset = ShadowDialog.getLatestDialog();
		assertNotNull(headset.findViewById(R.id.cb_no_more_remind));
		((CheckBox) headset.findViewById(R.id.cb_no_more_remind)).setChecked(true);
		headset.findViewById(R.id.btn_cancel).performClick();
		// The fly warning is the second-to-last dialog shown, because the headset warning was
		// shown after it.
		Dialog fly = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		((CheckBox) fly.findViewById(R.id.cb_no_more_remind_fly)).setChecked(true);
		fly.findViewById(R.id.btn_cancel_fly).performClick();
		THLConfig saved = new THLConfig(app);
		saved.loadSettings();
		// Ticking each box before cancelling saves both warning flags to storage.
		assertTrue(saved.isHeadsetWarningChecked);
		assertTrue(saved.isflyWarningChecked);
	}
}
