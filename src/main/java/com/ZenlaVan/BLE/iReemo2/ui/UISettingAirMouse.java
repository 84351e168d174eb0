/*
 * Settings screen with one switch bound to the air-mouse flag in the shared configuration. Each
 * change of the switch is written to Config and saved at once. onResume reloads the switch from
 * Config so it shows the stored value whenever the screen returns. The header back button acts
 * like the system back key.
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

public class UISettingAirMouse extends Activity implements View.OnClickListener {
	THLApp App = null;
	THLConfig Config = THLApp.Config;
	Switch mCBAirMouse = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_setting_air_mouse);
		
		App = THLApp.getApp();

		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("Air Mouse");

		Button btn = (Button) findViewById(R.id.header_back);
		btn.setOnClickListener(this);

		mCBAirMouse = (Switch) findViewById(R.id.sw_air_mouse);
		// Also fires when onResume sets the switch to a different value, and then saves that same
		// value again.
		mCBAirMouse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Config.enableAirMouse = isChecked;
				Config.saveSettings();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		THLApp.TopActivity = this;
		// Reverse portrait only when the headset is plugged, laser point is on and rotation is on,
		// as on the other screens.
		if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && THLApp.Config.isRot180Degree) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mCBAirMouse.setChecked(Config.enableAirMouse);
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
