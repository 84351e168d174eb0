/*
 * Lists BLE dongles and connects to the one the user taps. A single Handler drives the scan cycle.
 * The toggle's listener posts start or stop messages. A start clears new devices, shows the search
 * dialog, begins a low-energy scan and schedules a message that unchecks the toggle after the scan
 * period. A stop ends the scan and refreshes the list. onLeScan adds devices whose names begin
 * with a configured prefix. Tapping an entry stops any scan, disconnects the current dongle and
 * asks the dongle manager to connect. The manager's connect-finished message reaches the same
 * handler, which closes the connecting dialog and leaves the screen on success.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ZenlaVan.BLE.iReemo2.BLEDongleManager;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.Util.THLLog;

public class UIBLEList extends Activity implements BluetoothAdapter.LeScanCallback {
	/**
	 * Message codes handled by mHandler. TIME_FOR_SCAN_LE is in milliseconds and is the delay
	 * before the toggle is unchecked.
	 */
	final int MSG_LE_START_SCAN = 20000;
	final int MSG_LE_STOP_SCAN = 20001;
	final int MSG_UPDATE_LIST = 20002;
	final int MSG_TBTN_SCAN_ON_OFF = 20003;
	final int TIME_FOR_SCAN_LE = 10000;

	THLApp App = null;
	
	BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Read once when the activity object is built. onCreate registers mHandler with it so
	 * connection results arrive at this screen.
	 */
	BLEDongleManager DongleMgr = THLApp.getDongleManager();
	ListView mListView = null;
	BLEListAdapter mListAdapter = null;
	
	ProgressDialog mPDSearch = null;
	ProgressDialog mPDConnect = null;
	String mBLEDongleName = "";
	String mBLEDongleAddress = "";

	/**
	 * True from a handled start until the matching stop, and both cases check it so repeated
	 * toggle events start or stop a scan at most once. The item-click and back handlers also clear
	 * it and call stopLeScan themselves.
	 */
	boolean mIsScaningBle = false;
	ToggleButton mTBtnScan = null;

	/**
	 * Built with the main thread's looper, since the activity is created there, so all list,
	 * dialog and toggle updates made here run on the UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LE_START_SCAN:
				// Skipped when Bluetooth is off or a scan is running, so checking the toggle again
				// neither restarts the scan nor resets its timeout.
				if(!mBTAdapter.isEnabled() || mIsScaningBle)
					break;

				mIsScaningBle = true;

				// Drops the adapter's new-device entries so this scan refills them through
				// onLeScan.
				mListAdapter.clearNewDevices();
				mListAdapter.notifyDataSetChanged();
				
				if(mPDSearch != null && !mPDSearch.isShowing())
					mPDSearch.show();
				mBTAdapter.startLeScan(UIBLEList.this);

				// Stops scanning after a pre-defined scan period.
				Message msgTBtnOff = new Message();
				msgTBtnOff.what = MSG_TBTN_SCAN_ON_OFF;
				msgTBtnOff.arg1 = 0;
				// The scan is stopped indirectly: unchecking the toggle fires its listener, which
				// posts MSG_LE_STOP_SCAN.
				// An earlier scan's pending timeout would stop this one early.
				mHandler.removeMessages(MSG_TBTN_SCAN_ON_OFF);
				mHandler.sendMessageDelayed(msgTBtnOff, TIME_FOR_SCAN_LE);
				THLLog.d("DEBUG", "mBTAdapter.startLeScan");
				break;

			case MSG_LE_STOP_SCAN:
				// A stop with no active scan does nothing. For example, after a tap ends the scan,
				// the later uncheck of the toggle posts a stop that finds the flag already false.
				if(!mBTAdapter.isEnabled() || !mIsScaningBle)
					break;

				mIsScaningBle = false;

				if(mPDSearch != null && mPDSearch.isShowing())
					mPDSearch.dismiss();
				mBTAdapter.stopLeScan(UIBLEList.this);
				// Posted rather than called, so the refresh runs after the current message.
				mHandler.obtainMessage(MSG_UPDATE_LIST).sendToTarget();
				THLLog.d("DEBUG", "mBTAdapter.stopLeScan");
				break;

			case MSG_UPDATE_LIST:
				mListAdapter.notifyDataSetChanged();
				break;

			case MSG_TBTN_SCAN_ON_OFF:
				// Changing the checked state fires the toggle listener, which turns arg1 1 into a
				// start and 0 into a stop. Setting the state the toggle already has fires nothing.
				mTBtnScan.setChecked((1 == msg.arg1)? true : false);
				break;

			// Dongle connection state changed.
			case THLApp.MSG_DONGLE_CONNECTED_FINISH:
				mListView.setEnabled(true);
				if(mPDConnect.isShowing())
					mPDConnect.dismiss();

				// mBLEDongleAddress holds the tapped address, so both toasts name the device
				// attempted. On success onBackPressed stops any scan, dismisses the dialogs and
				// finishes the activity.
				if(DongleMgr.isBLEDongleConnected()){
					mBLEDongleName = DongleMgr.getBLEDongleName();
					Toast.makeText(UIBLEList.this, "Connected ("+mBLEDongleAddress+")", Toast.LENGTH_SHORT).show();
					THLApp.forceVibrate(100);
					THLLog.d("DEBUG", "connected("+mBLEDongleAddress+")");
					onBackPressed();
				} else {
					Toast.makeText(UIBLEList.this, "Failed ("+mBLEDongleAddress+")", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_ble_list);
		
		App = THLApp.getApp();
		// Must happen before any connect is requested so the finish message reaches this handler.
		DongleMgr.setHandler(mHandler);

		THLLog.d("DEBUG", "new BTListAdapter(this)");
		THLApp.DongleMgr.disableAutoConnect();
		mListAdapter = new BLEListAdapter(this);
		mListView = (ListView) findViewById(R.id.bl_list);
		mListView.setAdapter(mListAdapter);
		
		mTBtnScan = (ToggleButton) findViewById(R.id.bl_search);
		mTBtnScan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Posted rather than handled inline, so every start and stop passes through
					// the handler's guards.
					mHandler.obtainMessage(MSG_LE_START_SCAN).sendToTarget();
				} else {
					mHandler.obtainMessage(MSG_LE_STOP_SCAN).sendToTarget();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ListItem item = (ListItem) mListAdapter.getItem(position);
				// Only normal rows with a non-empty second text start a connection, and that text
				// is used as the device address. Separators and rows without an address only log.
				if(null != item && ListItem.Type.Normal == item.type && null != item.text2 && 0 != item.text2.length()){
					THLLog.d("DEBUG", "click item("+item.text1+", "+item.text2+")");

					// The flag is cleared and the scan stopped here, so the stop message posted by
					// unchecking the toggle does nothing.
					if(mIsScaningBle){
						mIsScaningBle = false;
						mBTAdapter.stopLeScan(UIBLEList.this);
						mTBtnScan.setChecked(false);
					}

					// Drops any current dongle link before connecting. The list stays disabled
					// until the connect-finished message or the dialog's Cancel re-enables it.
					DongleMgr.disconnectBLEDongle();
					mListView.setEnabled(false);
					if(!mPDConnect.isShowing())
						mPDConnect.show();

					mBLEDongleAddress = item.text2;
					if(mBLEDongleAddress != null && mBLEDongleAddress.length() > 0){
						// Waits 500 ms after the disconnect before requesting the new connection.
						try {Thread.sleep(500);} catch (InterruptedException e) {}
						DongleMgr.connectBLEDongle(mBLEDongleAddress, 1);
					}
				} else {
					if(null == item){
						THLLog.d("DEBUG", "item(null), position("+position+")");
					}

					if(ListItem.Type.Normal != item.type){
						THLLog.d("DEBUG", "item("+item.text1+") is a sepatator.");
					} else {
						THLLog.d("DEBUG", "item("+item.text1+"), address not found.");
					}
				}
			}
		});

		// A dongle already connected is listed first, under a SeparatorBondDevices row.
		if(DongleMgr.isBLEDongleConnected()){
			mListAdapter.addItem(new ListItem(ListItem.Type.SeparatorBondDevices));
			mListAdapter.addItem(new ListItem(DongleMgr.getBLEDongleName(), DongleMgr.getBLEDongleAddress()));
		}
		
		mPDSearch = new ProgressDialog(this);
		mPDSearch.setMessage("Searching...");
		mPDSearch.setCancelable(false);
		// Cancel unchecks the toggle after 500 ms. The toggle listener then posts
		// MSG_LE_STOP_SCAN, which ends the scan.
		mPDSearch.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				mPDSearch.dismiss();
				Message msg = new Message();
				msg.what = MSG_TBTN_SCAN_ON_OFF;
				msg.arg1 = 0;
				mHandler.sendMessageDelayed(msg, 500);
			}
		});

		mPDConnect = new ProgressDialog(this);
		mPDConnect.setMessage("Connecting...");
		mPDConnect.setCancelable(false);
		// Cancel only closes the dialog and re-enables the list. It makes no call to the dongle
		// manager.
		mPDConnect.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				mPDConnect.dismiss();
				mListView.setEnabled(true);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		THLApp.TopActivity = this;
		// Reverse portrait is used only when the headset is plugged, laser point is on and
		// rotation by 180 is on. If any one is false the screen stays in portrait.
		if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && THLApp.Config.isRot180Degree) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// A scan still running on resume is stopped through the toggle, and the message below
		// checks the toggle again 500 ms later, which starts a fresh scan.
		if (mIsScaningBle) {
			mTBtnScan.setChecked(false);
		}

		// With Bluetooth on, every resume schedules a new scan. With it off, the toggle is
		// unchecked and disabled so no scan can be requested.
		if (mBTAdapter.isEnabled()) {
			mBTAdapter.stopLeScan(this);
			mTBtnScan.setEnabled(true);

			// Turns the scan button on shortly after resuming.
			Message msg = new Message();
			msg.what = MSG_TBTN_SCAN_ON_OFF;
			msg.arg1 = 1;
			mHandler.sendMessageDelayed(msg, 500);
		} else {
			mTBtnScan.setChecked(false);
			mTBtnScan.setEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		THLLog.d("DEBUG", "onBackPressed()");
		// Ends the scan and closes both dialogs before the activity finishes.
		if (mBTAdapter.isEnabled() && mIsScaningBle) {
			mIsScaningBle = false;
			mBTAdapter.stopLeScan(this);
		}
		if(mPDConnect.isShowing()){
			mPDConnect.dismiss();
			mListView.setEnabled(true);
		}

		if(mPDSearch.isShowing())
			mPDSearch.dismiss();

		finish();
		super.onBackPressed();
	}

	/**
	 * Called by the adapter for each device report during a scan. Reports without a name or
	 * address are ignored. Matching is by prefix: a configured entry "ABC" accepts "ABC-01" but
	 * not "XABC".
	 */
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (null != device) {
			String devName = device.getName();
			String devAddr = device.getAddress();
			THLLog.d("DEBUG", "Found Device("+((null==devName)? "NULL":devName)+"), ("+devAddr+")");
			if (null == devName || devName.length() <= 0 || null == devAddr || devAddr.length() <= 0) {
				return;
			}

			boolean bIsBLEName = false;
			for (String name : THLApp.Config.supportedBLENames) {
				if (devName.startsWith(name)) {
					bIsBLEName = true;
					break;
				}
			}

			if(bIsBLEName){
				THLLog.d("DEBUG", "add new device to list. " +
						"(" + devName + ")" +
						", (" + device.getType() + ")" +
						", (" + devAddr + ")" +
						", (" + new String(scanRecord) + ")");
				// The list is redrawn through MSG_UPDATE_LIST on the handler's thread rather than
				// from this callback.
				mListAdapter.addItem(new ListItem(ListItem.Type.SeparatorNewDevices));
				mListAdapter.addItem(new ListItem(device));
				mHandler.obtainMessage(MSG_UPDATE_LIST).sendToTarget();
			}
		}
	}
}
