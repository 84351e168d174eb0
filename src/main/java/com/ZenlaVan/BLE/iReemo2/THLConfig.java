/*
 * Holds the app's settings as public fields, with their field initializers as defaults.
 * loadSettings and saveSettings map the persisted subset to the default SharedPreferences under
 * the TAG_ keys, storing enums by constant name. A Context must be passed to the constructor
 * before either method is called. Final fields are constants that are never persisted.
 */
package com.ZenlaVan.BLE.iReemo2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class THLConfig {

	/**
	 * These strings are the stored keys; changing one leaves earlier saved values unread.
	 */
	public static final String TAG_DONGLE_ADDR		= "IREEMO2_ADDR";
	public static final String TAG_SETTING_DIRECTION= "SWIPE_DIRECTION";
	public static final String TAG_SETTING_START_FROM = "START_FROM";
	public static final String TAG_SETTING_AIR_MOUSE	= "AIR_MOUSE";
	public static final String TAG_SETTING_AUTO_START_APP = "AUTO_START_APP";
	public static final String TAG_SETTING_USE_LASER_POINT = "USE_LASER_POINT";
	public static final String TAG_SETTING_LP_ROT_180 = "LP_ROT_180";
	public static final String TAG_HEADSET_WARNING = "HEADSET_WARNING";
	public static final String TAG_FLY_WARNING	  = "FLY_WARNING";
	public static final String TAG_PPTSELECT	  = "PTSELECT";
	
	Context	mContext = null;

	public String DongleAddress	= "";

	// 程式運作資訊設定
	public final boolean enableVibration	= false;
	public final boolean enableSound		= false;
	public final boolean enableLog			= false;
	
	public final boolean enableAuth			= false;

	public boolean hasBLE = false;
	public boolean supportZenlaVan = false;

	// 開機畫面顯示時間(msec)
	public final int timeSplash = 3000;
	
	public final int autoConnectBTCount = 10;

	// 允許連接的藍芽裝置名稱
	public final String[] supportedBLENames	= {"Mobix", "iReemo2"};
	
	// 程式狀態設定
	public boolean	autoStartApp = false;
	
	/**
	 * ShortCut checks APPLE_MAC and WIN_7 explicitly; WIN_XP falls into its "else" branches.
	 */
	public enum OSType {
		APPLE_MAC,
		WIN_7,
		WIN_XP,
	}
	
	public enum OfficeVersion {
		OFFICE_2007,
		OFFICE_2010,
		KEYNOTE;
	}
	
	public enum ScrollDir {
		SAME_AS_HAND,
		OPPOSITE_TO_HAND		
	}

	public enum PPTStartFrom {
		FIRST_PAGE,
		CURRENT_PAGE		
	}
	
	/**
	 * osType and officeVersion are neither loaded nor saved, so they keep these defaults unless
	 * set elsewhere.
	 */
	public OSType osType = OSType.WIN_7;
	public OfficeVersion officeVersion = OfficeVersion.OFFICE_2007;
	public ScrollDir scrollDir = ScrollDir.SAME_AS_HAND;
	public PPTStartFrom startPPTFrom = PPTStartFrom.CURRENT_PAGE;
	
	public boolean enableAirMouse = false;
	public boolean enableLaserPoint = true;
	/**
	 * isHeadSetPlugged and alertLaserPoint are not persisted.
	 */
	public boolean isHeadSetPlugged = false;
	public boolean alertLaserPoint = true;
	public boolean isRot180Degree = false;
	public boolean isHeadsetWarningChecked = false;
	public boolean isflyWarningChecked = false;
	public int	pptSelect = 0;
	
	public THLConfig(Context ctx) {
		mContext = ctx;
	}

	public void loadSettings() {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

		DongleAddress			= pref.getString(TAG_DONGLE_ADDR, "");
		
		// The current field values act as fallbacks when a key is missing.
		String str = pref.getString(TAG_SETTING_DIRECTION, scrollDir.name());
		// valueOf throws IllegalArgumentException if the stored name no longer matches a constant,
		// for example after renaming SAME_AS_HAND.
		scrollDir				= ScrollDir.valueOf(str);
		startPPTFrom			= PPTStartFrom.valueOf(pref.getString(TAG_SETTING_START_FROM, startPPTFrom.name()));
		enableAirMouse			= pref.getBoolean(TAG_SETTING_AIR_MOUSE, enableAirMouse);
		autoStartApp			= pref.getBoolean(TAG_SETTING_AUTO_START_APP, autoStartApp);
		enableLaserPoint		= pref.getBoolean(TAG_SETTING_USE_LASER_POINT, enableLaserPoint);
		
		isRot180Degree			= pref.getBoolean(TAG_SETTING_LP_ROT_180, isRot180Degree);
		
		isHeadsetWarningChecked = pref.getBoolean(TAG_HEADSET_WARNING, isHeadsetWarningChecked);
		isflyWarningChecked		= pref.getBoolean(TAG_FLY_WARNING, isflyWarningChecked);
		
		pptSelect				= pref.getInt(TAG_PPTSELECT, pptSelect);
	}

	public void saveSettings() {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor edit = pref.edit();

		edit.putString(TAG_DONGLE_ADDR, DongleAddress);
		
		edit.putString(TAG_SETTING_DIRECTION, scrollDir.name());
		edit.putString(TAG_SETTING_START_FROM, startPPTFrom.name());
		edit.putBoolean(TAG_SETTING_AIR_MOUSE, enableAirMouse);
		edit.putBoolean(TAG_SETTING_AUTO_START_APP, autoStartApp);
		edit.putBoolean(TAG_SETTING_USE_LASER_POINT, enableLaserPoint);
		edit.putBoolean(TAG_SETTING_LP_ROT_180, isRot180Degree);		
		edit.putBoolean(TAG_HEADSET_WARNING, isHeadsetWarningChecked);	
		edit.putBoolean(TAG_FLY_WARNING, isflyWarningChecked);	
		edit.putInt(TAG_PPTSELECT, pptSelect);
		// commit writes synchronously and returns a success flag, which is ignored here.
		edit.commit();
	}
	
}
