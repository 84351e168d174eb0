/*
 * Drives the presenter page of the remote: it inflates the layout, then turns touches and
 * rotation-sensor readings into key and mouse commands sent through the dongle manager, and runs a
 * slide countdown timer. createView must run first, because it sets mParent, mSM and mPlayer,
 * which the other methods use. onTouch and onSensorChanged share mTimeDown, mIsTouchpadDown and
 * mLastOrientation, so pointer motion is only sent while the touchpad is held and only after the
 * swipe window has passed. The countdown runs as messages on mHandler plus the self-rescheduling
 * handleTimer runnable, with mTimerCount as the shared remaining time in seconds.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.ZenlaVan.BLE.iReemo2.BLEDongleManager;
import com.ZenlaVan.BLE.iReemo2.ShortCut;
import com.ZenlaVan.BLE.iReemo2.THLConfig;
import com.ZenlaVan.BLE.iReemo2.THLConfig.OSType;
import com.ZenlaVan.BLE.iReemo2.THLConfig.OfficeVersion;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.BT.Dongle.HIDKey;
import com.ZenlaVan.Util.THLLog;

import java.util.Arrays;
import java.util.List;

public class PagePresenter implements View.OnTouchListener,
		View.OnClickListener, SensorEventListener {
	/**
	 * Both are taken from app-wide singletons when the presenter is constructed, so settings
	 * changed elsewhere are seen here.
	 */
	BLEDongleManager BTDongleMgr = THLApp.getDongleManager();
	THLConfig Config = THLApp.Config;
	UIMain mParent = null;
	View mView = null;

	final int CLICK_TIME = 150;
	final int CLICK_DELTA_X = 5;
	final int CLICK_DELTA_Y = 5;
	/**
	 * Time of the last touchpad press. onSensorChanged ignores readings within 350 ms of it, the
	 * same window used to detect a swipe.
	 */
	long mTimeDown = 0;
	long mTimeMove = 0;

	/**
	 * Press position cut down to short. On release, currX is compared against mMouseDownX to tell
	 * a swipe's direction and length.
	 */
	short mMouseDownX = 0;
	short mMouseDownY = 0;
	short mMouseStartX = 0;
	short mMouseStartY = 0;

	Button mBtnTime = null;
	Button mBtnLaser = null;
	/**
	 * 300 seconds, shown as 05:00.
	 */
	final int DEFAULT_TIME = 5 * 60;
	/**
	 * True while the countdown is ticking. onClick uses it to choose between stopping the
	 * countdown and opening the time dialog.
	 */
	Boolean mIsTimeStart = false;
	/**
	 * Remaining countdown in seconds; handleTimer never takes it below 0.
	 */
	int mTimerCount = DEFAULT_TIME;

	ImageView mIVLaser = null;
	/**
	 * Keeps enableSensor from registering or unregistering twice, and gates onSensorChanged.
	 */
	boolean mSensorEnabled = false ;
	/**
	 * True only between a touchpad press and its release; sensor motion is sent only while it is
	 * set.
	 */
	boolean mIsTouchpadDown = false;
	boolean mSWLeftRight = false ;
	MediaPlayer mPlayer = null;

	SensorManager mSM = null;
	/**
	 * Sixteen entries, so getRotationMatrixFromVector writes the 4x4 form. It is zero-filled with
	 * 1.0 at indices 0, 4, 8 and 12 on creation and after each touchpad release.
	 */
	final float[] mRotationMatrix = new float[16];
	/**
	 * Previous orientation reading. While it is null, the next reading only becomes the baseline
	 * and no movement is sent.
	 */
	float[] mLastOrientation = null;

	static final int MSG_AUDIO_START = 1000;
	static final int MSG_AUDIO_STOP = 1001;

	static final int MSG_COUNTDOWN_START = 2000;
	static final int MSG_COUNTDOWN_STOP = 2001;
	static final int MSG_SET_COUNTDOWN = 2002;
	static final int MSG_COUNTDOWN_ALERT = 2003;
	/**
	 * When the countdown reaches 60 seconds left, three short vibrations are fired.
	 */
	final int CountdownAlert1 = 1 * 60;

	/**
	 * Messages and the handleTimer runnable both run on the looper of the thread that builds this
	 * presenter, so countdown steps run one at a time in posting order.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COUNTDOWN_START:
				mIsTimeStart = true;
				// The first tick comes one second after start, so the shown value stays on screen
				// for a full second.
				mHandler.postDelayed(handleTimer, 1000);
				mBtnTime.setTextColor(Color.RED);
				mBtnTime.setText(String.format("%02d:%02d", mTimerCount / 60,
						mTimerCount % 60));
				break;
			case MSG_COUNTDOWN_STOP:
				mIsTimeStart = false;
				// Cancelling the pending tick freezes mTimerCount at its remaining value, so the
				// next time dialog opens preset to it.
				mHandler.removeCallbacks(handleTimer);
				mBtnTime.setTextColor(Color.DKGRAY);
				break;
			case MSG_SET_COUNTDOWN:
				// arg1 is minutes and arg2 is seconds, so arg1=2 and arg2=30 give 150.
				mTimerCount = msg.arg1 * 60 + msg.arg2;
				mBtnTime.setText(String.format("%02d:%02d", msg.arg1, msg.arg2));
				break;
			case MSG_COUNTDOWN_ALERT:
				// arg1 is the vibration length in ms and arg2 the vibrations left. A copy is sent
				// because a message being dispatched cannot be queued again. For (150, 3) the
				// buzzes come at 0, 300 and 600 ms; for (500, 2) they come at 0 and 650 ms.
				Message msgCount = Message.obtain(msg);
				THLApp.forceVibrate(msgCount.arg1);
				msgCount.arg2--;
				if (0 < msgCount.arg2) {
					sendMessageDelayed(msgCount, msgCount.arg1 + 150);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public View createView(Activity activity) {
		// The activity must be a UIMain or the cast throws.
		mParent = (UIMain) activity;
		LayoutInflater layoutInflater = (LayoutInflater) mParent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutInflater.inflate(R.layout.page_view_presenter, null);

		mBtnLaser = (Button) mView.findViewById(R.id.btn_laser);
		mBtnLaser.setOnTouchListener(this);

		mBtnTime = (Button) mView.findViewById(R.id.btn_ppt_time);
		mBtnTime.setOnClickListener(this);
		// A long press stops the ticks and restores 05:00 with a 50 ms buzz. Returning true keeps
		// the click handler from also firing.
		mBtnTime.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mIsTimeStart = false;
				mTimerCount = 0;

				mHandler.removeCallbacks(handleTimer);
				mBtnTime.setTextColor(Color.DKGRAY);

				mTimerCount = DEFAULT_TIME;
				mBtnTime.setText(String.format("%02d:%02d",
						mTimerCount / 60, mTimerCount % 60));
				THLApp.forceVibrate(50);
				return true;
			}
		});

		mBtnTime.setText(String.format("%02d:%02d", mTimerCount / 60,
				mTimerCount % 60));

		int[] res_ids = { R.id.btn_ppt_time, R.id.btn_ppt_sel_ppt,
				R.id.btn_ppt_play, R.id.btn_ppt_esc, };
		// btn_ppt_time gets the same listener again here; setOnClickListener replaces the old one,
		// so clicks are not doubled.
		for (int id : res_ids) {
			Button btn = (Button) mView.findViewById(id);
			btn.setOnClickListener(this);
		}

		mIVLaser = (ImageView) mView.findViewById(R.id.iv_air_mouse);
		mIVLaser.setBackgroundResource(R.drawable.panel_air_mouse_001);
		mIVLaser.setOnTouchListener(this);

		mSM = (SensorManager) mParent.getSystemService(Context.SENSOR_SERVICE);
		Arrays.fill(mRotationMatrix, 0);
		mRotationMatrix[0] = 1.0f;
		mRotationMatrix[4] = 1.0f;
		mRotationMatrix[8] = 1.0f;
		mRotationMatrix[12] = 1.0f;

		/* Create media player */
		if (android.os.Build.MODEL.startsWith("GT-I950")
				|| android.os.Build.MODEL.startsWith("SM-910")) {
			// Devices whose model starts with GT-I950 or SM-910 get a separate sound resource.
			mPlayer = MediaPlayer.create(activity, R.raw.s4);
		} else {
			mPlayer = MediaPlayer.create(activity, R.raw.laser_11k);
		}
		// Looping keeps the sound going for as long as the laser button is held; pause on release
		// keeps the position.
		mPlayer.setLooping(true);
		mPlayer.setVolume(1, 1);



		// Reapplies the OS type and office version for the saved pptSelect index, using the same
		// mapping as the selection dialog. Any other index leaves the config as it is.
		switch (THLApp.Config.pptSelect) {
		case 0:
			THLApp.Config.osType = OSType.WIN_7;
			THLApp.Config.officeVersion = OfficeVersion.OFFICE_2007;
			THLApp.Config.pptSelect = 0;
			break;
		case 1:
			THLApp.Config.osType = OSType.APPLE_MAC;
			THLApp.Config.officeVersion = OfficeVersion.OFFICE_2007;
			THLApp.Config.pptSelect = 1;
			break;
		case 2:
			THLApp.Config.osType = OSType.APPLE_MAC;
			THLApp.Config.officeVersion = OfficeVersion.KEYNOTE;
			THLApp.Config.pptSelect = 2;
			break;

		default:
			break;
		}

		return mView;
	}

	public void onResume() {
		// The laser-point alert flag is cleared once the laser is enabled and a headset is plugged
		// in.
		if (Config.alertLaserPoint && (THLApp.Config.isHeadSetPlugged)) {
			if (Config.enableLaserPoint) {
				Config.alertLaserPoint = false;
			}
		}
	}

	public void onPause() {

	}

	/**
	 * Calling it twice with the same value does nothing, thanks to mSensorEnabled. If no suitable
	 * sensor exists, an alert is shown but the flag stays true, so later enable calls do not retry
	 * until the sensor is disabled.
	 */
	public void enableSensor(boolean enabled) {
		if (enabled) {
			if (!mSensorEnabled) {
				mSensorEnabled = enabled;

				THLLog.d("DEBUG", "os(" + Build.VERSION.SDK_INT
						+ "), register sensor.");
				// The rotation-vector sensor type exists from SDK 9 on; older systems fall back to
				// the orientation sensor.
				if (8 < Build.VERSION.SDK_INT) {
					List<Sensor> sensorList = mSM
							.getSensorList(Sensor.TYPE_ROTATION_VECTOR);
					if (sensorList.size() == 0) {
						alertGyroSensorNotFound();
					} else {
						// The last argument is the sampling period in microseconds, so 30000 asks
						// for about 33 readings per second.
						if (mSM.registerListener(this,
								mSM.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
								30000)) {
							THLLog.d("DEBUG", "use sensor : TYPE_ROTATION_VECTOR.");

						} else {
							THLLog.d("DEBUG",
									"register sensor(Sensor.TYPE_ROTATION_VECTOR) listener failed.");

						}
					}
				} else {
					List<Sensor> sensorList = mSM
							.getSensorList(Sensor.TYPE_ORIENTATION);
					if (sensorList.size() == 0) {
						alertGyroSensorNotFound();
					} else {
						if (mSM.registerListener(this,
								mSM.getDefaultSensor(Sensor.TYPE_ORIENTATION),
								30000)) {
							THLLog.d("DEBUG", "use sensor : TYPE_ORIENTATION.");

						} else {
							THLLog.d("DEBUG",
									"register sensor(Sensor.TYPE_ORIENTATION) listener failed.");

						}
					}
				}
			}
		} else {
			if (mSensorEnabled) {
				mSensorEnabled = false;
				THLLog.d("DEBUG", "unregister sensor.");
				mSM.unregisterListener(this);

			}
		}
	}

	public void destroyView() {
		if (mSensorEnabled) {
			mSensorEnabled = false;
			mSM.unregisterListener(this);
		}
		// Setting mPlayer to null makes a second call skip the release.
		if (null != mPlayer) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		int action = event.getAction();
		AudioManager mAudioManager = (AudioManager) THLApp.TopActivity
				.getSystemService(Context.AUDIO_SERVICE);
		// This holds the music stream's maximum, so pressing the laser sets music playback to full
		// volume before the sound starts.
		int currentVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		boolean consumed = false;
		short currX;
		long time;

		if (R.id.btn_laser == id) {
			if (MotionEvent.ACTION_DOWN == action) {
				// With the laser disabled or no headset, a press changes nothing, and the matching
				// release also does nothing because nothing is playing.
				if (Config.enableLaserPoint && THLApp.Config.isHeadSetPlugged) {
					mIVLaser.setBackgroundResource(R.drawable.presentlaser_press);
					mBtnLaser.setBackgroundResource(R.drawable.laserbtn_press);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentVolume, 0);

					mPlayer.start();
				}

			} else if (MotionEvent.ACTION_OUTSIDE == action
					|| MotionEvent.ACTION_CANCEL == action
					|| MotionEvent.ACTION_UP == action) {

				// Release checks isPlaying instead of repeating the press condition, so it undoes
				// exactly those presses that started the sound.
				if (true == mPlayer.isPlaying()) {
					mIVLaser.setBackgroundResource(R.drawable.presentlaser);
					mBtnLaser.setBackgroundResource(R.drawable.laserbtn);
					mPlayer.pause();
				}
			}
		}

		if (R.id.iv_air_mouse == id) {
			// On the touchpad, a press records the start, moves are ignored, and a release or
			// cancel classifies the gesture.
			if (MotionEvent.ACTION_DOWN == action) {
				mTimeDown = System.currentTimeMillis();
				mIsTouchpadDown = true;
				mMouseDownX = (short) event.getX();
				mMouseDownY = (short) event.getY();
				mMouseStartX = mMouseDownX;
				mMouseStartY = mMouseDownY;
			} else if (MotionEvent.ACTION_MOVE == action) {
			} else if (MotionEvent.ACTION_OUTSIDE == action
					|| MotionEvent.ACTION_CANCEL == action
					|| MotionEvent.ACTION_UP == action) {
				currX = (short) event.getX();
				time = System.currentTimeMillis();

				Log.d("DEBUG", "time(" + (time - mTimeDown) + "), x(" + (currX - mMouseDownX) + ").");
				// A quick, wide horizontal swipe sends a key press followed by a release
				if (350 > (time - mTimeDown)
						&& 150 <= Math.abs(currX - mMouseDownX)) {
					// For example, a press at x=100 and a release at x=300 after 200 ms gives a
					// gap of 200 (at least 150) in under 350 ms, so it is a right swipe and sends
					// KEY_DOWN. A leftward swipe sends KEY_UP.
					if (mMouseDownX < currX) {
						THLLog.d("DEBUG", "swipe to right, scrollDir = " + Config.scrollDir.name() + "key Down");
						if (Config.hasBLE) {
							BTDongleMgr.cmdKey((byte) 0x00,
									HIDKey.KEY_DOWN);
						}
					} else {
						THLLog.d("DEBUG", "swipe to left, scrollDir = " + Config.scrollDir.name() + "key Up");
						if (Config.hasBLE) {
							BTDongleMgr.cmdKey((byte) 0x00,
									HIDKey.KEY_UP);
						}
					}
					if (Config.hasBLE) {
						BTDongleMgr.cmdKey((byte) 0x00,
								(byte) 0x00);
					}
				}

				// Clearing these stops sensor motion at once, and makes the next hold start from a
				// fresh baseline instead of jumping.
				mIsTouchpadDown = false;
				mLastOrientation = null;
				Arrays.fill(mRotationMatrix, 0);
				mRotationMatrix[0] = 1.0f;
				mRotationMatrix[4] = 1.0f;
				mRotationMatrix[8] = 1.0f;
				mRotationMatrix[12] = 1.0f;

			}
			// Touchpad events are always consumed; laser events return false, so the button's own
			// touch handling still runs.
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		THLLog.d("DEBUG", "onClick(" + id + ")");
		switch (id) {
		case R.id.btn_ppt_time:
			// The time button toggles: it stops a running countdown, or opens the picker when
			// stopped.
			if (mIsTimeStart) {
				mIsTimeStart = false;
				mHandler.obtainMessage(MSG_COUNTDOWN_STOP).sendToTarget();
			} else {
				dlgTime();
			}
			break;
		case R.id.btn_ppt_sel_ppt:
			alertSelectOfficeVersion();

			break;
		case R.id.btn_ppt_play:
			// Playback starts from the first slide or the current one, per the saved setting.
			if (Config.startPPTFrom == THLConfig.PPTStartFrom.FIRST_PAGE) {
				ShortCut.pptPlayFromStart();
			} else {
				ShortCut.pptPlayFromCurr();
			}
			break;
		case R.id.btn_ppt_esc:
			// An ESC press followed by an all-zero key report as the release; nothing is sent
			// without BLE.
			if (Config.hasBLE) {
				BTDongleMgr.cmdKey((byte) 0x00,
						HIDKey.KEY_ESC);
				BTDongleMgr.cmdKey((byte) 0x00,
						(byte) 0x00);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tapping a choice updates the config at once; OK saves it, while Cancel only closes and
	 * leaves the in-memory change unsaved. The list order matches the pptSelect indices 0 to 2.
	 */
	void alertSelectOfficeVersion() {
		String[] pptList = { "Windows PowerPoint", "Mac PowerPoint",
				"Mac Keynote" };

		AlertDialog.Builder builder = new AlertDialog.Builder(mParent);

		builder.setTitle("PowerPoint Selection");

		builder.setSingleChoiceItems(pptList, THLApp.Config.pptSelect,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						THLLog.d("DEBUG", "select " + which);
						switch (which) {
						case 0:
							THLApp.Config.osType = OSType.WIN_7;
							THLApp.Config.officeVersion = OfficeVersion.OFFICE_2007;
							THLApp.Config.pptSelect = 0;
							break;
						case 1:
							THLApp.Config.osType = OSType.APPLE_MAC;
							THLApp.Config.officeVersion = OfficeVersion.OFFICE_2007;
							THLApp.Config.pptSelect = 1;
							break;
						case 2:
							THLApp.Config.osType = OSType.APPLE_MAC;
							THLApp.Config.officeVersion = OfficeVersion.KEYNOTE;
							THLApp.Config.pptSelect = 2;
							break;

						default:
							break;
						}
					}
				});

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				THLApp.Config.saveSettings();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings are dropped for the first 350 ms after a press, so a quick swipe does not also
		// move the pointer.
		if(350 > (System.currentTimeMillis() - mTimeDown)){
			return;
		}

		if (mSensorEnabled == false) {
			return;
		}

		if (mIsTouchpadDown == false) {
			return;
		}

		if (Sensor.TYPE_ROTATION_VECTOR == event.sensor.getType()) {
			float[] orientation = new float[3];
			float[] values = event.values.clone();

			byte moveX = 0;
			byte moveY = 0;
			float rawDiffX = 0;
			float rawDiffY = 0;

			// The rotation vector becomes a matrix, then azimuth, pitch and roll in radians.
			SensorManager.getRotationMatrixFromVector(mRotationMatrix, values);
			SensorManager.getOrientation(mRotationMatrix, orientation);

			if( null != mLastOrientation){
				// A difference is taken only when old and new values share a sign. Crossing zero
				// or wrapping near ±π gives 0 instead of a jump; for example, azimuth going from
				// 3.13 to -3.13 has a negative product, so nothing moves.
				rawDiffX = 0 < (orientation[0] * mLastOrientation[0]) ? (float)Math.toDegrees(orientation[0] - mLastOrientation[0]) : 0;
				rawDiffY = 0 < (orientation[1] * mLastOrientation[1]) ? (float)Math.toDegrees(orientation[1] - mLastOrientation[1]) : 0;

				// Degrees are scaled by 18 and clamped to a signed byte: a 2 degree turn gives 36,
				// and 10 degrees gives 180, clamped to 127.
				rawDiffX *= 18;
				if(127 < rawDiffX)
					moveX = (byte)127;
				else if(-127 > rawDiffX)
					moveX = (byte)-127;
				else
					moveX = (byte)rawDiffX;

				rawDiffY *= 18;
				// With a headset plugged in and the 180 degree rotation setting on, vertical
				// motion is inverted, clamp included.
				if ((THLApp.Config.isHeadSetPlugged) && (THLApp.Config.isRot180Degree)) {
					if(127 < rawDiffY)
						moveY = (byte)-127;
					else if(-127 > rawDiffY)
						moveY = (byte)127;
					else
						moveY = (byte)-rawDiffY;
				}else{
					if(127 < rawDiffY)
						moveY = (byte)127;
					else if(-127 > rawDiffY)
						moveY = (byte)-127;
					else
						moveY = (byte)rawDiffY;
				}

				// Only non-zero motion is sent, with the button byte 0.
				if(0 != moveX || 0 != moveY){
					if (Config.hasBLE) {
						BTDongleMgr.cmdMouseMove(moveX, moveY,
								(byte) 0x00);
					}
					THLLog.d("DEBUG", String.format("x(%+3d), y(%+3d)", moveX, moveY));
				}
			}
			// The baseline moves on every reading, so each report carries only the change since
			// the last event.
			mLastOrientation = orientation ;
		}else if(Sensor.TYPE_ORIENTATION == event.sensor.getType()){
			// Uses the same sign rule and clamp as the rotation-vector path, but divides by 3
			// instead of multiplying by 18 and has no vertical flip.
			float[] orientation = event.values.clone();

			THLLog.d("DEBUG", String.format("2 x(%+1.3f), y(%+1.3f), z(%+1.3f)",
					Math.toDegrees(orientation[0]),
					Math.toDegrees(orientation[1]),
					Math.toDegrees(orientation[2])));
			byte moveX = 0;
			byte moveY = 0;
			float rawDiffX = 0;
			float rawDiffY = 0;

			if( null != mLastOrientation){
				rawDiffX = 0 < (orientation[0] * mLastOrientation[0]) ? (float)Math.toDegrees(orientation[0] - mLastOrientation[0]) : 0;
				rawDiffY = 0 < (orientation[1] * mLastOrientation[1]) ? (float)Math.toDegrees(orientation[1] - mLastOrientation[1]) : 0;

				rawDiffX /= 3;
				if(127 < rawDiffX)
					moveX = (byte)127;
				else if(-127 > rawDiffX)
					moveX = (byte)-127;
				else
					moveX = (byte)rawDiffX;

				rawDiffY /= 3;
				if(127 < rawDiffY)
					moveY = (byte)127;
				else if(-127 > rawDiffY)
					moveY = (byte)-127;
				else
					moveY = (byte)rawDiffY;

				if(0 != moveX || 0 != moveY){
					if (Config.hasBLE) {
						BTDongleMgr.cmdMouseMove(moveX, moveY,
								(byte) 0x00);
					}
					THLLog.d("DEBUG", String.format("x(%+3d), y(%+3d)", moveX, moveY));
				}
			}
			mLastOrientation = orientation ;
		}
	}

	/**
	 * Shown by enableSensor when the needed sensor type is missing; OK only closes it.
	 */
	public void alertGyroSensorNotFound() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mParent);

		builder.setTitle("Sensor(Gyro) not found.");
		builder.setMessage("Please use touchpad instead.");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		builder.show();
	}

	public void dlgLaserPoint() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mParent);

		builder.setTitle("Laser-Point");
		builder.setMessage(mParent.getResources().getString(
				R.string.dlg_msg_laser_point));

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	public void dlgTime() {
		// Both pickers cover 0 to 59 and wrap, so the longest countdown is 59:59, or 3599 seconds.
		final AlertDialog dlg = new AlertDialog.Builder(mParent).create();

		View dlgView = LayoutInflater.from(mParent).inflate(
				R.layout.view_number_picker, null);
		dlg.setView(dlgView);

		dlg.setTitle("Counting down.");
		final NumberPicker mNPMin = (NumberPicker) dlgView
				.findViewById(R.id.np_minute);
		final NumberPicker mNPSec = (NumberPicker) dlgView
				.findViewById(R.id.np_second);

		mNPMin.setMinValue(0);
		mNPMin.setMaxValue(59);
		mNPMin.setWrapSelectorWheel(true);
		mNPSec.setMinValue(0);
		mNPSec.setMaxValue(59);
		mNPSec.setWrapSelectorWheel(true);

		// A remaining 150 seconds presets the pickers to 2 and 30; a count of 0 presets them to
		// 5:00.
		if (0 < mTimerCount) {
			mNPMin.setValue(mTimerCount / 60);
			mNPSec.setValue(mTimerCount % 60);
		} else {
			mNPMin.setValue(5);
			mNPSec.setValue(0);
		}

		Button btnOk = (Button) dlgView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A 0:00 entry still starts the countdown; the first tick keeps it at 0, which ends
				// it and fires the end-of-time alert.
				mTimerCount = mNPMin.getValue() * 60 + mNPSec.getValue();
				mHandler.obtainMessage(MSG_COUNTDOWN_START).sendToTarget();
				dlg.dismiss();
			}
		});

		Button btnCancel = (Button) dlgView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * Runs once a second. Starting from 61, the first tick shows 01:00 and fires the three-buzz
	 * alert; starting from 60 it goes straight to 59 with no alert. At 0 it stops rescheduling,
	 * clears mIsTimeStart and fires two 500 ms buzzes.
	 */
	Runnable handleTimer = new Runnable() {
		public void run() {
			if (0 < mTimerCount)
				mTimerCount--;
			int second = mTimerCount % 60;
			int minute = mTimerCount / 60;
			mBtnTime.setText(String.format("%02d:%02d", minute, second));

			if (CountdownAlert1 == mTimerCount) {
				mHandler.obtainMessage(MSG_COUNTDOWN_ALERT, 150, 3)
						.sendToTarget();
			}

			if (0 < mTimerCount) {
				mHandler.postDelayed(this, 1000);
			} else {
				mIsTimeStart = false;
				mHandler.obtainMessage(MSG_COUNTDOWN_ALERT, 500, 2)
						.sendToTarget();
			}
		}
	};
}
