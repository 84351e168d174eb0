/*
 * Settings screen with one switch that chooses where a slideshow starts: checked means the first
 * page, unchecked the current page. The choice is stored in the shared Config and saved on every
 * change. onResume reloads the switch from Config.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ZenlaVan.BLE.iReemo2.THLConfig;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;

public class UISettingPPTStartFrom extends Activity implements View.OnClickListener {
	THLConfig Config = THLApp.Config;

	Switch mCBScrollDir = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_setting_ppt_start_from);

		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("Slideshow Start From");

		Button btn = (Button) findViewById(R.id.header_back);
		btn.setOnClickListener(this);

		mCBScrollDir = (Switch) findViewById(R.id.cb_ppt_start_from);
		// Set before the listener is attached, so this initial state triggers no save. onResume
		// sets it again, and an unchanged value fires nothing.
		mCBScrollDir.setChecked(Config.startPPTFrom.equals(THLConfig.PPTStartFrom.FIRST_PAGE));
		mCBScrollDir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only FIRST_PAGE checks the switch, and unchecking stores CURRENT_PAGE.
				Config.startPPTFrom = (isChecked)? THLConfig.PPTStartFrom.FIRST_PAGE : THLConfig.PPTStartFrom.CURRENT_PAGE;
				Config.saveSettings();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		THLApp.TopActivity = this;
		if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && THLApp.Config.isRot180Degree) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mCBScrollDir.setChecked((Config.startPPTFrom == THLConfig.PPTStartFrom.FIRST_PAGE)? true : false);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.header_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
