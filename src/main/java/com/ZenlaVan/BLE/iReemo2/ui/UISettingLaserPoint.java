/*
 * Settings screen for the laser point feature and its 180-degree rotation option. Each switch
 * writes its flag into the shared Config and saves at once. The rotation switch is enabled only
 * while laser point is on. After either change the requested orientation is recomputed, so an
 * upside-down layout takes effect immediately. onResume reloads both switches from Config.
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

public class UISettingLaserPoint extends Activity implements View.OnClickListener {
	THLApp App = null;
	THLConfig Config = THLApp.Config;

	Switch mCBLaserPoint = null;
	Switch mCBIsRot180 = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_setting_laser_point);
		
		App = THLApp.getApp();

		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("Laser Point");

		Button btn = (Button) findViewById(R.id.header_back);
		btn.setOnClickListener(this);
		
		// Laser Point on off.
		mCBLaserPoint = (Switch) findViewById(R.id.sw_laser_point);
		// Reads mCBIsRot180, which is assigned below. That is fine because the listener runs only
		// on a check change, after onCreate has finished.
		mCBLaserPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Config.enableLaserPoint = isChecked;
				Config.saveSettings();
				mCBIsRot180.setEnabled(isChecked);
				// Example: with the headset plugged and rotation on, turning laser point on gives
				// reverse portrait and turning it off returns to portrait. The rotation flag is
				// kept, but it has no effect until laser point is on again.
				if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && THLApp.Config.isRot180Degree) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});

        // Laser Point rotate 180 degree.
		mCBIsRot180 = (Switch) findViewById(R.id.sw_lp_rot_180);
		// Set from Config before onResume restores the checked states, so the rotation switch
		// starts disabled when laser point is off.
		mCBIsRot180.setEnabled(Config.enableLaserPoint);
		mCBIsRot180.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Config.isRot180Degree = isChecked;
				Config.saveSettings();
				if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && THLApp.Config.isRot180Degree) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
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
		mCBLaserPoint.setChecked(Config.enableLaserPoint);
		mCBIsRot180.setChecked(Config.isRot180Degree);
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
