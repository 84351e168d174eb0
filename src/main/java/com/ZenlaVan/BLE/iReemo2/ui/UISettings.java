/*
 * Shows the settings screen, which opens the other setting activities from its rows and writes the
 * auto-start and scroll-direction switches straight into the shared THLConfig, saving after each
 * change. onResume sets the screen orientation and loads both switches from the config, so values
 * changed elsewhere show when the screen returns.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ZenlaVan.BLE.iReemo2.THLConfig;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;

/**
 * Settings screen: rows that open the other setting screens, the auto-start box and the scroll
 * direction switch.
 */
public class UISettings extends Activity implements View.OnClickListener {
	THLApp App = null;
	THLConfig Config = THLApp.Config;

	CheckBox mCBAutoStartApp = null;
	Switch mCBScrollDir = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_settings);

		App = THLApp.getApp();

		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("Settings");

		Button btn = (Button) findViewById(R.id.header_back);
		btn.setOnClickListener(this);

		int[] rowIDs = { R.id.ll_air_mouse, R.id.ll_laser_point, R.id.ll_ppt_start_from,
				R.id.ll_purchase, R.id.ll_help, R.id.ll_about };
		// Every row here goes to onClick, which maps its id to the activity to start; a row added
		// here needs a case there too.
		for (int id : rowIDs) {
			findViewById(id).setOnClickListener(this);
		}

		mCBAutoStartApp = (CheckBox) findViewById(R.id.cb_auto_start_app);
		mCBAutoStartApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Config.autoStartApp = isChecked;
				Config.saveSettings();
				// Starts or stops the background scan service at once.
				App.enableAutoStartApp(isChecked);
			}
		});

		// Checked means the page scrolls opposite to the fingers.
		mCBScrollDir = (Switch) findViewById(R.id.sw_scroll_dir);
		mCBScrollDir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked gives OPPOSITE_TO_HAND, unchecked SAME_AS_HAND; onResume applies the
				// inverse mapping.
				Config.scrollDir = (isChecked)? THLConfig.ScrollDir.OPPOSITE_TO_HAND : THLConfig.ScrollDir.SAME_AS_HAND;
				Config.saveSettings();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		THLApp.TopActivity = this;
		// Reverse portrait needs all three: headset plugged, laser point enabled and 180-degree
		// rotation; any one false gives plain portrait.
		if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && THLApp.Config.isRot180Degree) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// setChecked runs the listeners above only when the state actually changes, so a resume
		// with unchanged settings saves nothing.
		mCBAutoStartApp.setChecked(Config.autoStartApp);
		mCBScrollDir.setChecked(Config.scrollDir == THLConfig.ScrollDir.OPPOSITE_TO_HAND);
	}

	public void onClick(View v) {
		// Stays null for the back button and unknown ids, so nothing is started for them.
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.header_back:
			onBackPressed();
			break;
		case R.id.ll_air_mouse:
			screen = UISettingAirMouse.class;
			break;
		case R.id.ll_laser_point:
			screen = UISettingLaserPoint.class;
			break;
		case R.id.ll_ppt_start_from:
			screen = UISettingPPTStartFrom.class;
			break;
		case R.id.ll_purchase:
			screen = UISettingPurchase.class;
			break;
		case R.id.ll_help:
			screen = UISettingHelp.class;
			break;
		case R.id.ll_about:
			screen = UIAbout.class;
			break;
		default:
			break;
		}
		if (screen != null) {
			startActivity(new Intent(this, screen));
		}
	}
}
