/*
 * Static screen for buying the dongle. It sets the header title, makes the back button act like
 * the system back key, and on resume records itself as the top activity and applies the shared
 * orientation rule. It holds no state of its own.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ZenlaVan.BLE.iReemo2_Mobix.R;

public class UISettingPurchase extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_setting_purchase);

		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("Purchase iReemo Dongle");

		Button btn = (Button) findViewById(R.id.header_back);
		btn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every screen here sets this static field on resume, so it names whichever of them was
		// resumed last.
		THLApp.TopActivity = this;
		if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && THLApp.Config.isRot180Degree) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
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
