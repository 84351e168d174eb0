/*
 * Checks the settings screens. The info button and each settings row open their screen, the
 * auto-start box starts or stops ScanService, and switches persist to storage and change the app's
 * behaviour. saved reads a fresh THLConfig from storage on each call, so assertions see what was
 * written rather than THLApp.Config in memory. scrollDown launches linked, makes a two-finger drag
 * on the touchpad and returns the wheel byte of the first mouse report.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ZenlaVan.BLE.ScanService;
import com.ZenlaVan.BLE.iReemo2.Phone;
import com.ZenlaVan.BLE.iReemo2.THLConfig;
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


@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	THLApp app;

	@Before
	public void setUp() {
		app = Phone.setUp();
	}

	@After
	public void tearDown() throws InterruptedException {
		Host.stopLink();
	}

	THLConfig saved() {
		THLConfig config = new THLConfig(app);
		config.loadSettings();
		return config;
	}

	String next(Activity from) {
		// Takes the next started activity off the shadow's queue, so repeated calls walk the
		// starts in order.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void infoButtonOpensSettingsWhoseRowsOpenTheirScreens() {
		UIMain main = StartTest.launch();
		Host.idle(2500);
		main.findViewById(R.id.header_btn_info).performClick();
		assertEquals(UISettings.class.getName(), next(main));
		// The settings screen is built directly; only the class of the intent from the main screen
		// is checked.
		UISettings settings = Robolectric.buildActivity(UISettings.class).setup().get();
		// Rows and screens pair up by index, and each click must start exactly the matching
		// screen.
		int[] rows = { R.id.ll_air_mouse, R.id.ll_laser_point, R.id.ll_ppt_start_from, R.id.ll_purchase,
				R.id.ll_help, R.id.ll_about };
		Class<?>[] screens = { UISettingAirMouse.class, UISettingLaserPoint.class, UISettingPPTStartFrom.class,
				UISettingPurchase.class, UISettingHelp.class, UIAbout.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(settings));
		}
	}

	@Test
	public void autoStartBoxStartsAndStopsScanService() {
		UISettings settings = Robolectric.buildActivity(UISettings.class).setup().get();
		CompoundButton box = settings.findViewById(R.id.cb_auto_start_app);
		box.performClick();
		// The first click starts ScanService and saves true; the second stops it and saves false.
		assertEquals(ScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(saved().autoStartApp);
		box.performClick();
		assertEquals(ScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(saved().autoStartApp);
	}

	/**
	 * Two pointers with ids 0 and 1 sit at x 100 and 150 and share the given y.
	 */
	static MotionEvent twoFingers(int action, float y) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 100;
		coords[0].y = y;
		coords[1].x = 150;
		coords[1].y = y;
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The wheel of the first report that a two-finger drag down the touchpad sends. */
	int scrollDown(Dongle dongle) {
		UIMain main = StartTest.launch();
		Host.waitFor(() -> THLApp.getDongleManager().isBLEDongleConnected());
		View pad = main.findViewById(R.id.tp_touchpad);
		long now = SystemClock.uptimeMillis();
		// One finger goes down at y 100; after 30 ms both fingers move to y 60.
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		Host.idle(30);
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 60));
		Host.waitFor(() -> !dongle.mouseReports.isEmpty());
		// Byte 3 of the report is the wheel.
		return dongle.mouseReports.get(0)[3];
	}

	@Test
	public void scrollSwitchTurnsTouchpadScrollAround() {
		Dongle dongle = new Dongle("Mobix-01", "00:11:22:33:44:55");
		THLApp.Config.DongleAddress = "00:11:22:33:44:55";
		// The settings activity stays alive through both launches, so its switch can flip the
		// direction between the two drags.
		ActivityController<UISettings> settings = Robolectric.buildActivity(UISettings.class).setup();
		// The default direction gives a wheel of 1, and OPPOSITE_TO_HAND turns the same drag into
		// -1.
		assertEquals(1, scrollDown(dongle));
		dongle.mouseReports.clear();
		settings.get().findViewById(R.id.sw_scroll_dir).performClick();
		assertEquals(THLConfig.ScrollDir.OPPOSITE_TO_HAND, saved().scrollDir);
		assertEquals(-1, scrollDown(dongle));
	}

	@Test
	public void switchesAreSavedAndShownAgain() {
		ActivityController<UISettingAirMouse> air = Robolectric.buildActivity(UISettingAirMouse.class).setup();
		air.get().findViewById(R.id.sw_air_mouse).performClick();
		ActivityController<UISettingPPTStartFrom> from = Robolectric.buildActivity(UISettingPPTStartFrom.class).setup();
		from.get().findViewById(R.id.cb_ppt_start_from).performClick();
		THLConfig config = saved();
		assertTrue(config.enableAirMouse);
		assertEquals(THLConfig.PPTStartFrom.FIRST_PAGE, config.startPPTFrom);
		// THLApp.Config is reloaded so that the pause and resume below show the saved values on
		// both screens.
		THLApp.Config.loadSettings();
		assertTrue(((CompoundButton) air.pause().resume().get().findViewById(R.id.sw_air_mouse)).isChecked());
		assertTrue(((CompoundButton) from.pause().resume().get().findViewById(R.id.cb_ppt_start_from)).isChecked());
	}

	@Test
	public void laserPointSwitchesTurnTheScreenWithHeadsetIn() {
		// A plugged headset is what lets the rotation switch change the orientation.
		THLApp.Config.isHeadSetPlugged = true;
		UISettingLaserPoint screen = Robolectric.buildActivity(UISettingLaserPoint.class).setup().get();
		CompoundButton laser = screen.findViewById(R.id.sw_laser_point);
		CompoundButton rot = screen.findViewById(R.id.sw_lp_rot_180);
		rot.performClick();
		assertTrue(saved().isRot180Degree);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, screen.getRequestedOrientation());
		// Turning the laser point off saves false and disables the rotation switch.
		laser.performClick();
		assertFalse(saved().enableLaserPoint);
		assertFalse(rot.isEnabled());
		// The switch is enabled by hand and toggled off and back on, yet with the laser point off
		// the screen stays portrait.
		rot.setEnabled(true);
		rot.performClick();
		rot.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
	}

	@Test
	public void helpTitleAndIndicatorFollowPage() {
		UISettingHelp help = Robolectric.buildActivity(UISettingHelp.class).setup().get();
		// Page 3 sets the title, and of the nine indicator dots only index 3 uses indicator_02.
		help.mPager.setCurrentItem(3);
		assertEquals("Mobix : Presenter", ((TextView) help.findViewById(R.id.header_title)).getText().toString());
		for (int i = 0; i < 9; i++) {
			View dot = help.findViewById(help.IndResIDs[i]);
			assertEquals(i == 3 ? R.drawable.indicator_02 : R.drawable.indicator_01,
					shadowOf(dot.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void aboutShowsVersionAndOpensUpdatePage() {
		UIAbout about = Robolectric.buildActivity(UIAbout.class).setup().get();
		// The version text is "1.0", and the update row starts an ACTION_VIEW intent for the app's
		// store page.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
		about.findViewById(R.id.ll_check_for_update).performClick();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.ZenlaVan.BLE.iReemo2_Mobix&hl=en",
				view.getDataString());
	}
}
