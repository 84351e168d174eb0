/*
 * Runs as an Android service that finds paired devices by name, both by polling the bonded-device
 * list on a main-looper Handler and by reacting to bond-state broadcasts. Each path turns a
 * matching name into a package through mTHLPackages. It then asks existPackage and isAppRunning
 * whether to open a system-alert prompt leading to the Play Store or to the app's launch intent.
 * onCreate fills the table, registers the receiver and posts the first poll, and onDestroy removes
 * both. Bound clients can also ask, through IBTSrvConnection, for SPP connection attempts on a
 * worker thread.
 */
package com.ZenlaVan.BT;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import com.ZenlaVan.Util.THLLog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Background service that, while Bluetooth is on, looks for paired devices whose names start with
 * a known prefix. For a match it offers to install the matching app or to start it. It is sticky
 * and stops itself after a fixed number of polls; a prompt ends the polling sooner, and the
 * service stays for the prompt.
 */
public class BTSrvConnection extends Service {

	/**
	 * Delay in milliseconds between polls, and also between reconnect attempts in connectBT.
	 */
	final int CHECK_BT_PERIOD	= 3000;
	
	/**
	 * Maps a device-name prefix to an app package. Insertion order matters because lookups take
	 * the first prefix that matches. "iReemoPad" is tried before "iReemo", so a device named
	 * "iReemoPad 1" resolves to com.ZenlaVan.iReemoPad.
	 */
	Map<String, String> mTHLPackages   = new LinkedHashMap<String, String>();
	
	/**
	 * Poll runs so far; hRunCheckBT checks it right after incrementing, so the twentieth run stops
	 * the service instead of scanning.
	 */
	int mCheckBTCount = 0;
	
	/**
	 * Cleared once a poll shows a prompt and never set back, so polling does not resume for this
	 * instance while the bond receiver keeps working.
	 */
	boolean mContinueTest = true;
	
	/**
	 * Holds the latest connectBT worker; a new call replaces the reference and leaves any earlier
	 * thread running until its own loop ends.
	 */
	Thread mThreadConnection = null;
	
	/**
	 * Fetched once when the service object is built; every poll reads from it.
	 */
	BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Built during service construction on the main thread, so it uses the main looper; polls,
	 * broadcast delivery and dialogs all run on that thread and share the fields without locking.
	 */
	Handler 		 mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Service for Remote Progress acting
	 */
	private final IBTSrvConnection.Stub mBinder = new IBTSrvConnection.Stub() {
		// The caller returns at once because the attempts run on a new thread; retries are on,
		// with a 10000 ms limit.
		public void connectBT(String macAddress) {
			BTSrvConnection.this.connectBT(macAddress, true, 10000);
		}
	};
	
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets this same stub; clients turn it into an IBTSrvConnection with
        // asInterface.
        return mBinder;
    }
	
    @Override
    public void onCreate() {
		super.onCreate();
		THLLog.d("THL S", "onCreate()");
		// The table is filled before the receiver and the first poll start, since both read it on
		// their first event.
		mTHLPackages.clear();
		mTHLPackages.put("iReemoPad", 	   "com.ZenlaVan.iReemoPad");
		mTHLPackages.put("iReemo", 		   "com.ZenlaVan.ireemo");
		mTHLPackages.put("SPP to HID Dongle", 	   "com.ZenlaVan.ireemo");
		mTHLPackages.put("Lazy@Home",		   "com.ZenlaVan.HC");
		
        IntentFilter intentFilter = new IntentFilter();
        // ACL_CONNECTED broadcasts are delivered too, but onReceive acts only on bond-state
        // changes, so they end without effect.
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mReceiver, intentFilter);

        // The first poll runs as soon as the main looper is free; later ones are spaced by
        // CHECK_BT_PERIOD.
        mHandler.post(hRunCheckBT);
    }
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	THLLog.d("THL S", "onStartCommand()");
		super.onStartCommand(intent, flags, startId);
    	
    	// The system recreates a killed sticky service, and the new instance runs onCreate again
    	// with a fresh counter and flag. Repeated start requests post no extra poll, since only
    	// onCreate does.
    	return START_STICKY;
    }
    @Override
    public void onDestroy() {
		THLLog.d("THL S", "onDestroy()");
    	// stopSelf from the twentieth poll leads here; removing callbacks drops any poll still
    	// queued.
    	unregisterReceiver(mReceiver);
    	mHandler.removeCallbacks(hRunCheckBT);
        super.onDestroy();
    }
    
	
    
	/**
	 * Reacts to pairing events whatever the poll count or mContinueTest, so a prompt can still
	 * appear after polling ends, as long as the service is alive.
	 */
	class BTReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device; 
            String packageName  = "";
            
            String action = intent.getAction();
            // packageName stays empty for any other action or bond state, and an empty name skips
            // the prompt block below.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                device = (BluetoothDevice) intent.
                        getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                	String devName = device.getName();
                	if (devName != null && devName.length() > 0) {
                    	// BOND_NONE and BOND_BONDING are only logged; the prefix search runs only
                    	// once the device reports BOND_BONDED.
                    	if(BluetoothDevice.BOND_NONE == device.getBondState()) {
                    		THLLog.d("DEBUG", "dev(" + devName + ") none");
                    	} else if(BluetoothDevice.BOND_BONDING == device.getBondState()) {
                    		THLLog.d("DEBUG", "dev(" + devName + ") bonding");
                    	} else if(BluetoothDevice.BOND_BONDED == device.getBondState()) {
                    		THLLog.d("DEBUG", "dev(" + devName + ") bonded");
                            // For a device named "Lazy@Home 2", no earlier prefix matches and
                            // packageName becomes com.ZenlaVan.HC.
                            for (Map.Entry<String, String> entry : mTHLPackages.entrySet()) {
                            	if(devName.startsWith(entry.getKey())) {
                            		packageName = entry.getValue();
                            		break;
                            	}
                            }
                    	}
                	}
                    
                    // A missing app gets the install prompt, an app not in the foreground the
                    // start prompt, and a foreground app only a log line. Unlike the poll, this
                    // leaves mContinueTest untouched.
                    if(packageName.length() > 0) {
                        if (!existPackage(packageName)) {
	        				THLLog.d("DEBUG", "Download App(" + packageName + ")");
	        				alertInstallApp(packageName);
	        			} else if (!isAppRunning(packageName)){
	        				THLLog.d("DEBUG", "Start App(" + packageName + ")");
	        				alertStartApp(packageName);
	        			} else {
	        				THLLog.d("DEBUG", "App(" + packageName + ") is running.");
	        			}
                    }
                }
            }
        }
    };

    /**
     * With a 3000 ms period, runs 1 to 19 scan, and the twentieth, about 57 seconds after the
     * first, calls stopSelf, unless a prompt ended the chain earlier.
     */
    Runnable hRunCheckBT = new Runnable() {
		@Override
		public void run() {
			// Post-increment logs the old value: run one logs 0 and leaves the count at 1, so run
			// twenty sees 20 and stops.
			THLLog.d("THL S", "" + mCheckBTCount++);
			if (20 <= mCheckBTCount) {
				stopSelf();
				return;
			}
			String packageName  = "";
            
			// With Bluetooth off nothing is scanned, but the run still counts toward the limit and
			// is reposted.
			if (mBTAdapter.isEnabled()) {
                Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
                // Stops at the first bonded device whose name matches; when several match, the
                // set's iteration order decides which one wins.
                for(BluetoothDevice device : pairedDevices) {
                	String btName = device.getName();
                	if (btName == null || btName.length() <= 0) {
                		continue;
                	}
                    for (Map.Entry<String, String> entry : mTHLPackages.entrySet()) {
                    	if(btName.startsWith(entry.getKey())) {
                    		packageName = entry.getValue();
                    		break;
                    	}
                    }
                    // packageName is written only on a match, so a non-empty value ends the device
                    // scan.
                    if(packageName.length() > 0) break;
                }
                // A prompt ends the polling, so prompts do not pile up.
                if(packageName.length() > 0) {
                    // When the app is installed and already in the foreground, no prompt is shown
                    // and polling goes on.
                    if (!existPackage(packageName)) {
                        alertInstallApp(packageName);
                        mContinueTest = false;
                    } else if (!isAppRunning(packageName)) {
                        alertStartApp(packageName);
                        mContinueTest = false;
                    }
                }
			}
			// Once the flag is cleared the runnable is not reposted, the count never reaches
			// twenty, and stopSelf is not called from here.
			if (mContinueTest) {
				mHandler.postDelayed(this, CHECK_BT_PERIOD);
			}
		}
	};

	BTReceiver mReceiver = new BTReceiver();

	/**
	 * Connects an SPP link to macAddress on mThreadConnection, trying again every CHECK_BT_PERIOD
	 * ms while autoReconnect is set and timeOut ms have not passed.
	 */
	public void connectBT(final String macAddress, final boolean autoReconnect, final long timeOut) {
		// Keeps the blocking SPP attempts off the main thread. When every attempt fails at once
		// and the limit is 10000 ms, attempts fall at about 0, 3, 6, 9 and 12 seconds, because the
		// time check comes before each sleep.
		mThreadConnection = new Thread(new Runnable() {
			@Override
			public void run() {
				long timeStart = System.currentTimeMillis();
				// One BTPeer serves every attempt made for this call.
				BTPeer peer = new BTPeer();
				boolean connected = peer.connectSPP(macAddress);
				// With autoReconnect false, only the single attempt above is made.
				while (!connected && autoReconnect && (System.currentTimeMillis() - timeStart) < timeOut) {
					try {
						Thread.sleep(CHECK_BT_PERIOD);
					} catch (InterruptedException e) {
						// An interrupt ends the retries early; the log then reports the last
						// attempt's result.
						break;
					}
					connected = peer.connectSPP(macAddress);
				}
				// The outcome is only logged; no caller receives it.
				THLLog.d("THL S", "connectBT(" + macAddress + ") " + (connected ? "connected" : "failed"));
			}
		});
		mThreadConnection.start();
	}
	
	/**
	 * A package counts as installed when the package manager can return info for the name;
	 * NameNotFoundException maps to false.
	 */
	boolean existPackage(String packageName) {
		PackageManager pm = this.getPackageManager();  
		boolean app_installed = false;  
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);  
		    app_installed = true;  
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;  
		}  
		return app_installed;  
	}
	
	/**
	 * Counts an app as running only when a process whose name equals the package is at foreground
	 * importance. A background process, or a process name with a suffix, returns false, which
	 * leads to a start prompt.
	 */
	boolean isAppRunning(String packageName) {
		ActivityManager activityManager = (ActivityManager)
		    getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		// A null process list is treated as not running.
		if (procInfos != null) {
			for(RunningAppProcessInfo procInfo : procInfos){
		    	if(procInfo.processName.equals(packageName) &&
		    		RunningAppProcessInfo.IMPORTANCE_FOREGROUND == procInfo.importance){
		        	return true;
		    	}
			}
		}
		return false;
	}
	
	
	/**
	 * Finds the display name by package. Since two keys map to com.ZenlaVan.ireemo, the first one
	 * ("iReemo") is shown. Returns without a dialog if the package is not in the map.
	 */
	public void alertInstallApp(String packageName) {
		String strAppName = null;
		for (Map.Entry<String, String> entry : mTHLPackages.entrySet()) {
         	if(entry.getValue().equals(packageName)) {
         		strAppName = entry.getKey();
         		break;
         	}
        }
        if (strAppName == null || strAppName.length() == 0) {
        	return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("App : " + strAppName + " doesn't exist !!"); 
        builder.setMessage("Download from Google Play ?");
    	                               
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() { 
          @Override
          public void onClick(DialogInterface dialog, int whichButton) { 
	        	  // The market URI opens the store listing for the package; NEW_TASK is needed
	        	  // because the activity is started from a service context.
	        	  Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	        	  newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	  startActivity(newIntent);
	        	  dialog.dismiss();
          } 
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
          @Override
          public void onClick(DialogInterface dialog, int whichButton) { 
        	  dialog.dismiss();
          } 
        });
        AlertDialog alert = builder.create();
        // A service has no activity window to attach a dialog to, so the dialog gets the
        // system-alert window type before show.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show(); 
    }
	
	/**
	 * Asks whether to launch an installed app, titled with the first prefix mapped to the package;
	 * a package absent from the table returns with no dialog.
	 */
	public void alertStartApp(final String packageName) {
		String strAppName = null;
		for (Map.Entry<String, String> entry : mTHLPackages.entrySet()) {
         	if(entry.getValue().equals(packageName)) {
         		strAppName = entry.getKey();
         		break;
         	}
        }
        if (strAppName == null || strAppName.length() == 0) {
        	return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("Start " + strAppName); 
        builder.setMessage("Do you want to start App: " + strAppName + " ?");
    	                               
        builder.setPositiveButton("Start", new DialogInterface.OnClickListener() { 
          @Override
          public void onClick(DialogInterface dialog, int whichButton) { 
	        	  // The package manager supplies the app's launcher intent; NEW_TASK is needed
	        	  // when starting it from a service context.
	        	  Intent newIntent = getPackageManager().getLaunchIntentForPackage(packageName);
	        	  newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	  startActivity(newIntent);
	        	  dialog.dismiss();
          } 
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
          @Override
          public void onClick(DialogInterface dialog, int whichButton) { 
        	  dialog.dismiss();
          }                                                               
        });
        AlertDialog alert = builder.create();
        // Uses the system-alert window type for the same reason as the install prompt.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show(); 
     }
	
	/**
	 * Hands a fixed download/app.apk under external storage to the system as an Android package
	 * archive, which opens the installer; NEW_TASK again, because the caller is a service.
	 */
	public void installApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory()+"/download/app.apk");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}
}
