/*
 * Shows an About screen with the installed version, a back button and a row that opens the app's
 * store page.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ZenlaVan.BLE.iReemo2.THLConfig;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;

public class UIAbout extends Activity implements View.OnClickListener
{
	
	THLConfig Config = THLApp.Config;
	Uri uri = null;
	String currentVersion = "N/A";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_about);
		PackageManager manager = this.getPackageManager();
		try
		{
			// versionName comes from the package manager; if the lookup fails, the field keeps
			// N/A.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			currentVersion = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		((TextView) findViewById(R.id.header_title)).setText("About Mobix");
		TextView version = (TextView) findViewById(R.id.tvVersion);
		version.setText(currentVersion);
		Button btn = (Button) findViewById(R.id.header_back);
		btn.setOnClickListener(this);
		findViewById(R.id.ll_check_for_update).setOnClickListener(this);
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    // Registered as top activity so THLApp.rotateActivity can reorient this screen later.
	    THLApp.TopActivity = this;
		
		// Reverse portrait only when a headset is plugged, laser point is on and 180-degree
		// rotation is set, the same rule THLApp.rotateActivity uses.
		if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && THLApp.Config.isRot180Degree)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.header_back:
			onBackPressed();
			break;
		case R.id.ll_check_for_update:
			// ACTION_VIEW with the store URI lets the system pick an app or browser to show the
			// listing.
			uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ZenlaVan.BLE.iReemo2_Mobix&hl=en");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
