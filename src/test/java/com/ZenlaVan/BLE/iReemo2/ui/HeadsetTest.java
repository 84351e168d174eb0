/*
 * Checks how the main screen reacts to ACTION_HEADSET_PLUG broadcasts. It looks at the plugged
 * flag in THLApp.Config and the requested orientation, and on the presenter page at the panel
 * drawable, the laser button and the headset warning dialog. setUp launches the main screen and
 * gives it 2500 ms; plug sends the broadcast through the application and idles 10 ms so receivers
 * run.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.ZenlaVan.BLE.iReemo2.Phone;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {
	THLApp app;
	UIMain main;

	@Before
	public void setUp() {
		app = Phone.setUp();
		main = StartTest.launch();
		Host.idle(2500);
	}

	void plug(int state) {
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		Host.idle(10);
	}

	/**
	 * Shown dialogs that contain cb_no_more_remind are counted as headset warnings, so repeats
	 * show up as a count above one.
	 */
	int headsetWarnings() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.cb_no_more_remind) != null) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void plugSetsStateAndTurnsScreenPerLaserSettings() {
		// Rotation is set before plugging, so plugging asks for reverse portrait and unplugging
		// goes back to portrait.
		THLApp.Config.isRot180Degree = true;
		plug(1);
		assertTrue(THLApp.Config.isHeadSetPlugged);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, main.getRequestedOrientation());
		plug(0);
		assertFalse(THLApp.Config.isHeadSetPlugged);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
	}

	@Test
	public void presenterShowsLaserLookAndWarningOnce() {
		main.findViewById(R.id.tool_presenter).performClick();
		View panel = main.findViewById(R.id.iv_air_mouse);
		plug(1);
		assertEquals(R.drawable.presentlaser, shadowOf(panel.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_laser).getVisibility());
		assertEquals(1, headsetWarnings());
		plug(0);
		assertEquals(R.drawable.panel_air_mouse_001, shadowOf(panel.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, main.findViewById(R.id.btn_laser).getVisibility());
		// A second plug shows no new warning, and the count stays at 1.
		plug(1);
		assertEquals(1, headsetWarnings());
	}
}
