/*
 * Runs the remote's main screen: a splash logo stays up for 2.5 s, and then a delayed handler
 * message checks Bluetooth LE support and whether the adapter is on. The screen holds four pages
 * (keyboard, voice, touchpad, presenter) in a pager, and the radio toolbar picks the page through
 * onCheckedChanged. mHandler also receives dongle-manager messages and recolors the link button
 * gray, orange or blue. On the presenter page the fly warning and headset warning appear at most
 * once per session, tracked by isFlyDlgShow and isdialogshowed, unless their "no more remind"
 * config flags are set. Static helpers switch the laser view, and the app exits only on a second
 * Back press within 3 s.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.ZenlaVan.BLE.iReemo2.BLEDongleManager;
import com.ZenlaVan.BLE.iReemo2.ShortCut;
import com.ZenlaVan.BLE.iReemo2.THLConfig;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.Util.THLLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener for the header buttons and also for the warning dialogs' cancel
 * buttons, because the static dialog builders cast the passed Activity to that interface.
 */
public class UIMain extends Activity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {

	THLApp App;
	THLConfig Config;
	/**
	 * Request codes that onActivityResult uses to tell the Bluetooth-enable result from the
	 * speech-recognition result.
	 */
	final int REQUEST_ENABLE_BLE = 1001;
	final int VOICE_RECOGNITION_REQUEST_CODE = 2000;

	/**
	 * Sent delayed by SPLASH_SHOW_TIME milliseconds from onCreate; handling it hides the logo and
	 * runs app_start.
	 */
	final int HMSG_APP_START = 3000;
	final int SPLASH_SHOW_TIME = 2500;

	/**
	 * True while an enable-Bluetooth request started by app_start or the link button is pending,
	 * so a successful result opens the device list; onActivityResult clears it on every return.
	 */
	boolean mIsEnterBLEList = false;

	static RMViewPager mPager = null;

	/**
	 * These indices must match the order of mViews, mPageBtnIDs and the pager adapter's pages,
	 * because a toolbar index is used directly as the pager item.
	 */
	final int PAGE_KEYBOARD = 0;
	final int PAGE_VOICE = 1;
	final int PAGE_TOUCHPAD = 2;
	static final int PAGE_PRESENTER = 3;
	final int PAGE_COUNT = 4;
	final int GROUP_BUTTON_COUNTS = 4;

	BLEDongleManager BLEDongleMgr = null;

	RadioGroup mToolGroup = null;
	RadioButton[] mFNButton = new RadioButton[GROUP_BUTTON_COUNTS];

	Button mBtnBLELink = null;
	View mLogo = null;
	View mViewHeader = null;
	PageKeyboard mPageKeyboard = new PageKeyboard();
	PageVoice mPageVoice = new PageVoice();
	PageTouchPad mPageTouchPad = new PageTouchPad();
	PagePresenter mPagePresenter = new PagePresenter();

	View[] mViews = null;
	/**
	 * The startup page; onCreate checks its toolbar button, and the group listener then moves the
	 * pager there.
	 */
	int mCurrPage = PAGE_TOUCHPAD;

	RMViewPagerAdapter mPagerAdapter = null;

	BluetoothAdapter mBLEAdapter = BluetoothAdapter.getDefaultAdapter();

	SharedPreferences sharedPrefs;
	SharedPreferences.Editor spEditor;

	/**
	 * A separate manager instance from BLEDongleMgr; in this class it is only used to set isAck in
	 * onPause.
	 */
	BLEDongleManager BleMgr = new BLEDongleManager();
	boolean mAutoStartPPT = true;
	boolean mShowDescript = true;
	/**
	 * Back presses closer together than this many milliseconds exit the app; mTimeBackPressed
	 * holds the time of the first press, or 0 before any.
	 */
	final int BACK_TWICE_PERIOD = 3000;
	long mTimeBackPressed = 0;

	/**
	 * Static so that the static changebackground helpers can reach the presenter page's laser
	 * views; onDestroy sets them back to null.
	 */
	static ImageView mIVLaser = null; 
	static Button mBtnLaser = null;
	/**
	 * Records that the headset warning step ran this session; only the exit path in onBackPressed
	 * resets it to false.
	 */
	public static boolean isdialogshowed = false;
	boolean isshowed = true;
	Switch mCBLaserPoint = null;
	static DisplayMetrics metrics = null;

	/**
	 * Lock state of the presenter page: while true, the other three toolbar buttons are disabled.
	 */
	boolean isLongClick = false;
	/**
	 * Held statically so onClick can dismiss whichever dialog the builders created last.
	 */
	static Dialog dialogHeadsetWarning = null;
	static Dialog dialogFlyWarning = null;

	boolean isFlyDlgShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ui_main);

		App = THLApp.getApp();
		Config = THLApp.getConfig();
		BLEDongleMgr = THLApp.getDongleManager();

		// metrics is static and is read by the static dialog builders to size their windows, so
		// they depend on onCreate having run first.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		App.WidthPixels = metrics.widthPixels;
		App.HeightPixels = metrics.heightPixels;

		App.enableAutoStartApp(THLApp.Config.autoStartApp);

		mCBLaserPoint = (Switch) findViewById(R.id.sw_laser_point);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		spEditor = sharedPrefs.edit();

		if (Config.hasBLE)
			BLEDongleMgr.setHandler(mHandler);

		mLogo = findViewById(R.id.ll_logo);
		Message msg = new Message();
		msg.what = HMSG_APP_START;
		mHandler.sendMessageDelayed(msg, SPLASH_SHOW_TIME);

		mViewHeader = findViewById(R.id.ctl_header);
		mBtnBLELink = (Button) findViewById(R.id.header_btn_bt_link);
		mBtnBLELink.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.header_btn_info);
		btn.setOnClickListener(this);

		// The array's runtime type is LinearLayout, so any createView result that is not a
		// LinearLayout would throw ArrayStoreException on store.
		mViews = new LinearLayout[PAGE_COUNT];

		View vTool = findViewById(R.id.view_toolbar);
		mToolGroup = (RadioGroup) vTool.findViewById(R.id.tool_group);
		mToolGroup.setOnCheckedChangeListener(this);

		// Same order as the PAGE_ constants, so mFNButton[i] is the button for page i.
		int[] mPageBtnIDs = new int[] { R.id.tool_keyboard, R.id.tool_voice,
				R.id.tool_touchpad, R.id.tool_presenter };
		for (int i = 0; i < GROUP_BUTTON_COUNTS; i++)
			mFNButton[i] = (RadioButton) vTool.findViewById(mPageBtnIDs[i]);

		mViews[PAGE_KEYBOARD] = mPageKeyboard.createView(this);
		mViews[PAGE_VOICE] = mPageVoice.createView(this);
		mViews[PAGE_TOUCHPAD] = mPageTouchPad.createView(this);
		mViews[PAGE_PRESENTER] = mPagePresenter.createView(this);

		mIVLaser = (ImageView) mViews[PAGE_PRESENTER].findViewById(R.id.iv_air_mouse);
		mBtnLaser = (Button) mViews[PAGE_PRESENTER].findViewById(R.id.btn_laser);

		Log.d("ted", "手機銀幕大小為 " + metrics.widthPixels + " X "
				+ metrics.heightPixels);

		// The laser button is made square at 36% of the screen width; for example, 1080 px gives
		// 388.8, which is truncated to 388 px.
		double laserlength = metrics.widthPixels * 0.36;
		mBtnLaser.setWidth((int) laserlength);
		mBtnLaser.setHeight((int) laserlength);

		mPagerAdapter = new RMViewPagerAdapter();

		mPagerAdapter.addAllViews(mViews);

		mPager = (RMViewPager) findViewById(R.id.cl_pager);

		mPager.setAdapter(mPagerAdapter);

		// The group listener is already attached and mPager is already set, so this check runs
		// onCheckedChanged and scrolls to the touchpad page; calling it earlier would reach a null
		// pager.
		mFNButton[mCurrPage].setChecked(true);

		mPager.setEnabled(false);

		// The MAC address comes from the launching intent, or from the saved DongleAddress when
		// the extra is missing or empty; each connect call is skipped once isBLEDongleConnected
		// reports true.
		if (Config.hasBLE)
			if (mBLEAdapter.isEnabled()) {
				String macAddr = getIntent().getStringExtra("IREEMO2_MAC_ADDR");

				if ((macAddr == null) || (macAddr.length() == 0))
					macAddr = THLApp.Config.DongleAddress;
				if ((THLApp.Config.DongleAddress != null)
						&& (THLApp.Config.DongleAddress.length() > 0)
						&& (BLEDongleMgr.isBLEDongleConnected() == false))
					BLEDongleMgr.connectBLEDongle(macAddr, 1);

				if ((macAddr != null)
						&& (BLEDongleMgr.isBLEDongleConnected() == false))
					BLEDongleMgr.connectBLEDongle(macAddr, 1);
			}

		// Long-pressing the presenter button while that page is shown toggles a lock that disables
		// the other page buttons and changes its icon; returning true consumes the event, so no
		// normal click follows.
		mFNButton[PAGE_PRESENTER].setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (PAGE_PRESENTER == mPager.getCurrentItem()) {
					if (isLongClick) {
						mFNButton[PAGE_PRESENTER]
								.setBackgroundResource(R.drawable.bg_btn_page_present);
						mFNButton[PAGE_KEYBOARD].setEnabled(true);
						mFNButton[PAGE_VOICE].setEnabled(true);
						mFNButton[PAGE_TOUCHPAD].setEnabled(true);
						isLongClick = false;
					} else {
						mFNButton[PAGE_PRESENTER]
								.setBackgroundResource(R.drawable.btn_page_present_lock);
						mFNButton[PAGE_KEYBOARD].setEnabled(false);
						mFNButton[PAGE_VOICE].setEnabled(false);
						mFNButton[PAGE_TOUCHPAD].setEnabled(false);
						isLongClick = true;
					}
				}
				return true;
			}
		});
	}

	/**
	 * On return from another activity, this shows the presenter-page warnings that have not yet
	 * run this session, with the same checks as the splash handler.
	 */
	public void onRestart() {
		super.onRestart();
		THLApp.isPause = false;
		THLApp.isAppclose = false;
		
		if (Config.enableLaserPoint && PAGE_PRESENTER == mPager.getCurrentItem()) {
			if (!isdialogshowed && THLApp.Config.isHeadSetPlugged) {
				if (!THLApp.Config.isHeadsetWarningChecked) {
					earphone_showdialog(UIMain.this);
				}
				if (mIVLaser != null) {
					mIVLaser.setBackgroundResource(R.drawable.presentlaser);
					mBtnLaser.setVisibility(View.VISIBLE);
				}
				isdialogshowed = true;
			}
		}

		if (PAGE_PRESENTER == mPager.getCurrentItem()) {
			if (!THLApp.Config.isflyWarningChecked && !isFlyDlgShow) {
				flywarningdialog(UIMain.this);
				isFlyDlgShow = true;
			}
		}
	}

	/**
	 * Reverse portrait is requested only when a headset is plugged in, the laser point is enabled
	 * and the 180-degree rotation option is on; otherwise plain portrait is used.
	 */
	public void onResume() {
		THLLog.d("DEBUG", "onResume()");

		super.onResume();
		THLApp.isPause = false;
		THLApp.isAppclose = false;
		THLApp.TopActivity = this;

		if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint
				&& THLApp.Config.isRot180Degree) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		App = THLApp.getApp();
		BLEDongleMgr = THLApp.getDongleManager();
		// mHandler is handed to the dongle manager again on each resume, and the link button is
		// recolored from the current connection state.
		if (Config.hasBLE)
			BLEDongleMgr.setHandler(mHandler);

		if (Config.hasBLE)
			mBtnBLELink
					.setBackgroundResource(BLEDongleMgr.isBLEDongleConnected() ? R.drawable.bg_btn_bt_link_blue
							: R.drawable.bg_btn_bt_link_gray);
		else
			mBtnBLELink.setBackgroundResource(R.drawable.bg_btn_bt_link_gray);

		// The air-mouse sensor runs only on the presenter page and only when enableAirMouse is on.
		if (PAGE_PRESENTER == mCurrPage)
			mPagePresenter.enableSensor(THLApp.Config.enableAirMouse);
	}

	public void onPause() {
		super.onPause();
		BleMgr.isAck = true;
		THLApp.isPause = true;
		// onResume turns the sensor back on for the presenter page.
		mPagePresenter.enableSensor(false);

	}

	public void onDestroy() {
		super.onDestroy();
		THLApp.isPause = false;
		// The static helpers skip null, so the views no longer keep this activity alive.
		mIVLaser = null;
		mBtnLaser = null;
	}

	/**
	 * Runs once the splash time ends. Without BLE it shows the unsupported dialog, and with the
	 * adapter off it asks the system to enable it. With the adapter already on it does nothing,
	 * because onCreate has already started the connection.
	 */
	public void app_start() {
		THLLog.d("DEBUG", "App Start!");

		if (!Config.hasBLE) {
			dlgBLENotSupported();
		} else if (!mBLEAdapter.isEnabled()) {
			mIsEnterBLEList = true;
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLE);
		}
	}

	/**
	 * Created as a field during activity construction, so it runs on the UI thread and can touch
	 * views directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HMSG_APP_START:
				// Hiding the logo also unlocks Back, since onBackPressed ignores presses while the
				// logo is visible.
				if (mLogo != null)
					mLogo.setVisibility(View.GONE);

				app_start();

				if ((PAGE_PRESENTER == mPager.getCurrentItem()) &&
						!isFlyDlgShow && !THLApp.Config.isflyWarningChecked)
				{
					flywarningdialog(UIMain.this);
					isFlyDlgShow = true;
				}

				if (Config.enableLaserPoint
						&& PAGE_PRESENTER == mPager.getCurrentItem()) {
					if (!isdialogshowed && THLApp.Config.isHeadSetPlugged) {
						if (!THLApp.Config.isHeadsetWarningChecked) {
							earphone_showdialog(UIMain.this);
						}
						if (mIVLaser != null) {
							mIVLaser.setBackgroundResource(R.drawable.presentlaser);
							mBtnLaser.setVisibility(View.VISIBLE);
						}
						isdialogshowed = true;
					}
				}

				break;

			// button state change from the dongle manager
			case THLApp.MSG_DONGLE_RECONNECTING:
				mBtnBLELink
						.setBackgroundResource(R.drawable.bg_btn_bt_link_orange);
				break;

			// connection result from the dongle manager
			case THLApp.MSG_DONGLE_CONNECTED_FINISH:
				// A successful connection vibrates for 100 ms, shows a toast with the dongle
				// address and turns the button blue; any other outcome turns it gray.
				String str = "";
				if (BLEDongleMgr.isBLEDongleConnected()) {
					THLApp.forceVibrate(100);
					str = "Connected("
							+ BLEDongleMgr.getBLEDongleAddress() + ")";
					THLLog.d("DEBUG", str);
					Toast.makeText(UIMain.this, str, Toast.LENGTH_LONG).show();
					mBtnBLELink
							.setBackgroundResource(R.drawable.bg_btn_bt_link_blue);
				} else {
					str = "auto-connect stopped.";
					THLLog.d("DEBUG", str);
					Toast.makeText(UIMain.this, str, Toast.LENGTH_SHORT).show();
					mBtnBLELink
							.setBackgroundResource(R.drawable.bg_btn_bt_link_gray);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Finds the toolbar index whose id matches checkedId, sets the header background for that
	 * page, and runs the presenter-page warnings and laser view. It then pauses the presenter if
	 * it was the page being left, and scrolls the pager to the new page.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		for (int i = 0; i < mFNButton.length; i++) {
			if (mFNButton[i].getId() == checkedId) {

				if (R.id.tool_keyboard == checkedId) {
					mPageKeyboard.clearInputText();
					mViewHeader
							.setBackgroundResource(R.drawable.bg_keyboard);
				}

				if (R.id.tool_touchpad == checkedId) {
					mViewHeader.setBackgroundResource(R.drawable.bg_title);
				}

				if (R.id.tool_voice == checkedId) {
					mViewHeader.setBackgroundResource(R.drawable.voice);
				}

				if (R.id.tool_presenter == checkedId) {
					mViewHeader.setBackgroundResource(R.drawable.bg_present);

					if (!THLApp.Config.isflyWarningChecked && !isFlyDlgShow) {
						flywarningdialog(UIMain.this);
						isFlyDlgShow = true;

					}
				}

				// The first block gates the warning dialog to once per session; the second shows
				// the laser view every time the presenter page is entered with a headset plugged
				// in.
				if (Config.enableLaserPoint
						&& R.id.tool_presenter == checkedId && !isdialogshowed
						&& THLApp.Config.isHeadSetPlugged) {
					if (!THLApp.Config.isHeadsetWarningChecked) {
						earphone_showdialog(UIMain.this);
					}
					isdialogshowed = true;
				}

				if (Config.enableLaserPoint
						&& R.id.tool_presenter == checkedId
						&& THLApp.Config.isHeadSetPlugged) {
					if (mIVLaser != null) {
						mIVLaser.setBackgroundResource(R.drawable.presentlaser);
						mBtnLaser.setVisibility(View.VISIBLE);
					}
				}

				if (PAGE_KEYBOARD == i)
					mPageKeyboard.mETText.setText("");

				// This is checked before setCurrentItem, so getCurrentItem is still the page being
				// left.
				if (PAGE_PRESENTER == mPager.getCurrentItem())
					mPagePresenter.onPause();

				if (PAGE_PRESENTER == i) {
					mPagePresenter.onResume();
				}

				mCurrPage = i;
				mPager.setCurrentItem(mCurrPage, true);
				break;
			}
		}

		// Runs even when no button matched checkedId, so the sensor state and link color are
		// refreshed in every case.
		if (PAGE_PRESENTER == mCurrPage) {
			mPagePresenter.enableSensor(THLApp.Config.enableAirMouse);
		} else {
			mPagePresenter.enableSensor(false);
		}

		if (Config.hasBLE)
			mBtnBLELink
					.setBackgroundResource(BLEDongleMgr.isBLEDongleConnected() ? R.drawable.bg_btn_bt_link_blue
							: R.drawable.bg_btn_bt_link_gray);
		else
			mBtnBLELink.setBackgroundResource(R.drawable.bg_btn_bt_link_gray);
	}

	/**
	 * Ignored while the splash logo is up. Presses at 10000 and 12000 ms are 2000 ms apart, which
	 * is within 3000, so the app exits; a second press at 14000 would be 4000 ms apart and would
	 * only restart the timer and show the toast.
	 */
	@Override
	public void onBackPressed() {

		if (View.GONE == mLogo.getVisibility()) {
			long currTime = System.currentTimeMillis();
			if ((0 == mTimeBackPressed)
					|| (BACK_TWICE_PERIOD < (currTime - mTimeBackPressed))) {
				mTimeBackPressed = currTime;
				Toast.makeText(this, "Press Back again to exit.",
						Toast.LENGTH_SHORT).show();
			} else {
				THLApp.TopActivity = null;
				THLApp.isAppclose = true;
				mPageKeyboard.destroyView();
				mPageVoice.destroyView();
				mPageTouchPad.destroyView();
				mPagePresenter.destroyView();
				// Resetting these flags lets the warnings appear again on the next launch, since
				// they are static or live past this exit path.
				isdialogshowed = false;
				isFlyDlgShow = false;

				if (Config.hasBLE)
					BLEDongleMgr.disconnectBLEDongle();

				super.onBackPressed();
				finish();

			}
		}
	}

	/**
	 * For a Mac target it offers only a PowerPoint launch. Otherwise it sends one of two launch
	 * strings and records the chosen officeVersion in the config, which is kept only when a button
	 * is pressed.
	 */
	void alertSelectOfficeVersion() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (THLConfig.OSType.APPLE_MAC == THLApp.Config.osType) {
			builder.setTitle("PowerPoint");
			builder.setPositiveButton("Open PowerPoint",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();

							ShortCut.startApp("Microsoft PowerPoint");
						}
					});
		} else {
			builder.setTitle("Office version");
			builder.setPositiveButton("Office 2003/2007",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();

							ShortCut.startApp("powerpnt -c");

							THLApp.Config.officeVersion = THLConfig.OfficeVersion.OFFICE_2007;
						}
					});
			builder.setNeutralButton("Office 2010",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();

							ShortCut.startApp("powerpnt");

							THLApp.Config.officeVersion = THLConfig.OfficeVersion.OFFICE_2010;
						}
					});
		}
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	/**
	 * Checks that some activity handles speech recognition before starting it, so a device without
	 * one gets a toast instead of an exception; results return through onActivityResult.
	 */
	public void startVoiceRecognitionActivity() {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					Locale.US.toString());
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak");
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} else {
			Toast.makeText(this, "Your device don't support this function.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only RESULT_OK results are acted on. After Bluetooth is enabled, it opens the device list
	 * when the request came from the list path, or otherwise reconnects to the saved address if
	 * one exists. Speech matches are passed on only while the voice page is current.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		THLLog.d("DEBUG", "onActivityResult()");
		if (RESULT_OK == resultCode) {
			if (REQUEST_ENABLE_BLE == requestCode) {
				if (mBLEAdapter.isEnabled())
					if (mIsEnterBLEList) {
						mIsEnterBLEList = false;
						Intent intent = new Intent(UIMain.this, UIBLEList.class);
						startActivity(intent);
					} else if (THLApp.Config.DongleAddress.length() > 0)
						BLEDongleMgr.connectBLEDongle(
								THLApp.Config.DongleAddress, 1);
			} else if (VOICE_RECOGNITION_REQUEST_CODE == requestCode) {
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (PAGE_VOICE == mCurrPage)
					mPageVoice.speechString(matches);
			}
		} else {
			THLLog.d("DEBUG", "onActivityResult(" + resultCode + ")");
			super.onActivityResult(requestCode, resultCode, data);
		}
		mIsEnterBLEList = false;
	}

	/**
	 * The two cancel cases belong to the warning dialogs; saveSettings persists the "no more
	 * remind" flags that their checkboxes changed before the dialog is dismissed.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.header_btn_bt_link:
			if (Config.hasBLE) {
				if (!mBLEAdapter.isEnabled()) {
					mIsEnterBLEList = true;
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLE);
				} else {
					Intent intent = new Intent(UIMain.this, UIBLEList.class);
					startActivity(intent);
				}
			} else
				dlgBLENotSupported();
			break;

		case R.id.header_btn_info:
			Intent intent = new Intent(UIMain.this, UISettings.class);
			startActivity(intent);
			break;

		case R.id.btn_cancel:
			THLApp.Config.saveSettings();
			dialogHeadsetWarning.dismiss();
			break;

		case R.id.btn_cancel_fly:
			THLApp.Config.saveSettings();
			dialogFlyWarning.dismiss();
			break;
		}
	}

	public void showAndroidDescript() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Attention !!");
		ad.setMessage("Keys here were tested on Samsung TV only.");
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	/**
	 * Shown by app_start and by the link button when Config.hasBLE is false.
	 */
	public void dlgBLENotSupported() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Bluetooth Low Engery");
		ad.setMessage(getResources().getString(R.string.ble_not_supported));
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	/**
	 * Builds a new dialog on every call and replaces the static reference. The size is 90% of each
	 * screen dimension, so 1080x1920 gives 972x1728, and alpha is 0.9. The checkbox only sets the
	 * config flag in memory; onClick saves it when cancel is pressed.
	 */
	public static void earphone_showdialog(Activity act) {

		dialogHeadsetWarning = new Dialog(act, R.style.MyDialog);
		dialogHeadsetWarning.setContentView(R.layout.earphone_warning_view);

		Window dialogWindow = dialogHeadsetWarning.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (metrics.widthPixels * 0.9); // 寬度爲屏幕的90%
		p.height = (int) (metrics.heightPixels * 0.9);
		p.alpha = 0.9f;

		Button btn_cancel = (Button) dialogHeadsetWarning
				.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener((View.OnClickListener) act);

		CheckBox checkBox = (CheckBox) dialogHeadsetWarning
				.findViewById(R.id.cb_no_more_remind);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					THLApp.Config.isHeadsetWarningChecked = true;
				} else {
					THLApp.Config.isHeadsetWarningChecked = false;
				}
			}
		});

		dialogHeadsetWarning.show();
	}

	/**
	 * Works like earphone_showdialog but sets isflyWarningChecked, and its cancel id is
	 * btn_cancel_fly.
	 */
	public static void flywarningdialog(Activity act) {

		dialogFlyWarning = new Dialog(act, R.style.MyDialog);
		dialogFlyWarning.setContentView(R.layout.fly_warning_view);

		Window dialogWindow = dialogFlyWarning.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (metrics.widthPixels * 0.9); // 寬度爲屏幕的90%
		p.height = (int) (metrics.heightPixels * 0.9);
		p.alpha = 0.9f;

		Button btn_cancel = (Button) dialogFlyWarning
				.findViewById(R.id.btn_cancel_fly);
		btn_cancel.setOnClickListener((View.OnClickListener) act);

		CheckBox checkBox = (CheckBox) dialogFlyWarning
				.findViewById(R.id.cb_no_more_remind_fly);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					THLApp.Config.isflyWarningChecked = true;
				} else {
					THLApp.Config.isflyWarningChecked = false;
				}
			}
		});

		dialogFlyWarning.show();
	}

	/**
	 * Shows the laser image and button; the null check covers calls made before onCreate or after
	 * onDestroy.
	 */
	public static void changebackground() {
		if (mIVLaser != null) {
			mIVLaser.setBackgroundResource(R.drawable.presentlaser);
			mBtnLaser.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restores the default air-mouse image and hides the laser button, with the same null check.
	 */
	public static void changeoribackground() {
		if (mIVLaser != null) {
			mIVLaser.setBackgroundResource(R.drawable.panel_air_mouse_001);
			mBtnLaser.setVisibility(View.GONE);
		}
	}

}
