package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ZenlaVan.BLE.ScanService;
import com.ZenlaVan.BLE.iReemo2.BLEDongleManager;
import com.ZenlaVan.BLE.iReemo2.HeadsetReceiver;
import com.ZenlaVan.BLE.iReemo2.THLConfig;
import com.ZenlaVan.Util.THLLog;

public class THLApp extends Application
{
	public static final int MSG_DONGLE_CONNECTED_FINISH = 10000;
	public static final int MSG_DONGLE_DISCONNECTED = 10001;
	public static final int MSG_DONGLE_RECONNECTING = 10002;
	public static THLConfig Config = null;
	/**
	 * Set in the constructor, so getApp() works before onCreate runs.
	 */
	static THLApp App = null;

	public THLApp()
	{
		App = this;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Config init.
		Config = new THLConfig(this);
		// Config must exist before the pages read it through getConfig().
		Config.loadSettings();
		mBeepTone = new ToneGenerator(AudioManager.STREAM_SYSTEM,
				100);
		mVibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Screen resolution retrieving and computing.
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Ratios of the real screen size to the virtual layout size.
		widthRatio = (float) metrics.widthPixels / (float) virtualWidth;
		heightRatio = (float) metrics.heightPixels / (float) virtualHeight;
		// Logcat write control
		THLLog.SHOW_DEBUG = false;
		// Earphone receiver control.
		IntentFilter headsetFilter = new IntentFilter(
				android.content.Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mHeadsetReceiver, headsetFilter);
		// Check if current device is allowed to use BLE
		if (18 <= Build.VERSION.SDK_INT)
		{
			PackageManager pack = this.getPackageManager();
			// DongleMgr is created only when BLE is present, so getDongleManager() returns null
			// otherwise.
			Config.hasBLE = pack.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
			if (Config.hasBLE)
			{
				DongleMgr = new BLEDongleManager();
			}
		}
		else
		{
			Config.hasBLE = false;
		}
	}
	
	@Override
	public void onTerminate()
	{
		// onTerminate is not called on real devices, so saving here alone may never happen.
		unregisterReceiver(mHeadsetReceiver);
		Config.saveSettings();
		super.onTerminate();
	}
	
	// Magic width and height we expect
	public static int virtualWidth = 640;
	public static int virtualHeight = 1356;
	public static float widthRatio = 0.0f;
	public static float heightRatio = 0.0f;

	static ToneGenerator mBeepTone = null;
	static Vibrator mVibrate = null;
	
	// Global variables
	public static BLEDongleManager DongleMgr = null;
	public static Activity TopActivity = null;
	public static boolean shouldAlertOS = true;
	public static boolean isPause = false;
	public static boolean isAppclose = false;
	
	// App status variables
	HeadsetReceiver mHeadsetReceiver = new HeadsetReceiver();
	
	// Screen resolution
	public int WidthPixels = 0;
	public int HeightPixels = 0;

	public static THLApp getApp()
	{
		return App;
	}
	
	public static THLConfig getConfig()
	{
		return Config;
	}
	
	public static BLEDongleManager getDongleManager()
	{
		return DongleMgr;
	}
	
	public static void beep()
	{
		// Hint beep is disabled in this build
	}
	
	/**
	 * mBeepTone is set in onCreate, so these must not run before it.
	 */
	public static void forceBeep()
	{
		mBeepTone.startTone(ToneGenerator.TONE_PROP_BEEP);
	}
	
	public static void vibrate(long milliseconds)
	{
		// Hint vibration is disabled in this build
	}
	
	public static void forceVibrate(long milliseconds)
	{
		mVibrate.vibrate(milliseconds);
	}
	
	/**
	 * Starts or stops the background scan service.
	 * @param enable if the scan service should start
	 */
	public void enableAutoStartApp(boolean enable)
	{
		// if current device is allowed to use BLE
		if (Config.hasBLE)
		{
			if (enable)
			{
				startService(new Intent(this, ScanService.class));
			}
			else
			{
				stopService(new Intent(this, ScanService.class));
			}
		}
	}
	
	public static void rotateActivity()
	{
		if (THLApp.TopActivity != null)
		{
			// Reverse portrait only when the headset is in, laser point is on, and rotation is
			// requested.
			if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && THLApp.Config.isRot180Degree)
			{
				THLApp.TopActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			else
			{
				THLApp.TopActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// The laser-point handling applies to the presenter page only.
			if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && UIMain.PAGE_PRESENTER == UIMain.mPager.getCurrentItem())
			{
				// User open mobix laser by powerpoint button and earphone plugged in, and open powerpoint laser
				if (!UIMain.isdialogshowed
						&& !THLApp.Config.isHeadsetWarningChecked)
					UIMain.earphone_showdialog(THLApp.TopActivity);

				UIMain.changebackground();
				UIMain.isdialogshowed = true;
			}
			else if (!THLApp.Config.isHeadSetPlugged || !THLApp.Config.enableLaserPoint)
			{
				UIMain.changeoribackground();
			}
		}
	}
}
