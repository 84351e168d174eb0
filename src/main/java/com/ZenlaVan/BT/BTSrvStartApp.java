/*
 * Watches for paired devices whose names begin with a known prefix, by polling the bonded list
 * every CHECK_BT_PERIOD ms on a main-looper Handler and by reacting to bond-state broadcasts. A
 * match becomes a package name through mTHLPackages. existPackage and isAppRunning then choose
 * between an install prompt that opens the Play Store and a start prompt that opens the app's
 * launch intent. onCreate fills the table before registering the receiver and posting the first
 * poll, and onDestroy drops both. The bound interface declares no calls, so clients can bind but
 * cannot ask it for anything.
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

public class BTSrvStartApp extends Service {

	/**
	 * Milliseconds between polls of the bonded-device list.
	 */
	final int CHECK_BT_PERIOD	= 3000;
	
	/**
	 * Prefix-to-package map; the first inserted prefix that matches wins. "iReemoPad 1" therefore
	 * matches "iReemoPad" before "iReemo".
	 */
	Map<String, String> mTHLPackages   = new LinkedHashMap<String, String>();
	
	/**
	 * Poll runs so far; checked right after the increment, so run twenty ends the service.
	 */
	int mCheckBTCount = 0;
	
	/**
	 * Goes false after a poll shows a prompt and stays false, which ends the poll chain while the
	 * receiver stays active.
	 */
	boolean mContinueTest = true;
	
	/**
	 * Fetched once at construction; every poll reads from it.
	 */
	BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Created on the main thread during service construction, so polls run on the main looper
	 * alongside broadcast delivery and share the fields without locks.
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
	private final IBTSrvStartApp.Stub mBinder = new IBTSrvStartApp.Stub() {
	};
	
    @Override
    public IBinder onBind(Intent intent) {
        // Hands out a stub with no methods, so binding gives a client no call into the service.
        return mBinder;
    }
	
    @Override
    public void onCreate() {
		super.onCreate();
		THLLog.d("THL S", "onCreate()");
		// Filled first because the receiver and the first poll read the table as soon as they
		// start.
		mTHLPackages.clear();
		mTHLPackages.put("iReemoPad", 	   "com.ZenlaVan.iReemoPad");
		mTHLPackages.put("iReemo", 		   "com.ZenlaVan.ireemo");
		mTHLPackages.put("SPP to HID Dongle", 	   "com.ZenlaVan.ireemo");
		mTHLPackages.put("Lazy@Home",		   "com.ZenlaVan.HC");
		
        IntentFilter intentFilter = new IntentFilter();
        // ACL_CONNECTED is delivered too, but onReceive ignores every action except bond-state
        // changes.
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mReceiver, intentFilter);

        // No delay on the first poll; each later one waits CHECK_BT_PERIOD.
        mHandler.post(hRunCheckBT);
    }
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	THLLog.d("THL S", "onStartCommand()");
		super.onStartCommand(intent, flags, startId);
    	
    	// The system restarts a killed sticky service, and the new instance begins polling from
    	// zero in onCreate. Extra start requests add no poll.
    	return START_STICKY;
    }
    @Override
    public void onDestroy() {
		THLLog.d("THL S", "onDestroy()");
    	// Dropping the queued poll keeps it from running after the service is destroyed.
    	unregisterReceiver(mReceiver);
    	mHandler.removeCallbacks(hRunCheckBT);
        super.onDestroy();
    }
    
	/**
	 * Prompts from here do not depend on mCheckBTCount or mContinueTest, so a new pairing can
	 * still raise one after polling ends.
	 */
	class BTReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device; 
            String packageName  = "";
            
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                device = (BluetoothDevice) intent.
                        getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                	String devName = device.getName();
                	if (devName != null && devName.length() > 0) {
                    	// Only BOND_BONDED leads to the prefix search that sets packageName; the
                    	// other states only log.
                    	if(BluetoothDevice.BOND_NONE == device.getBondState()) {
                    		THLLog.d("DEBUG", "dev(" + devName + ") none");
                    	} else if(BluetoothDevice.BOND_BONDING == device.getBondState()) {
                    		THLLog.d("DEBUG", "dev(" + devName + ") bonding");
                    	} else if(BluetoothDevice.BOND_BONDED == device.getBondState()) {
                    		THLLog.d("DEBUG", "dev(" + devName + ") bonded");
                            // For example, "iReemo Mini" fails "iReemoPad", matches "iReemo" and
                            // gives com.ZenlaVan.ireemo.
                            for (Map.Entry<String, String> entry : mTHLPackages.entrySet()) {
                            	if(devName.startsWith(entry.getKey())) {
                            		packageName = entry.getValue();
                            		break;
                            	}
                            }
                    	}
                	}
                    
                    // A missing app leads to the install prompt, an app not in the foreground to
                    // the start prompt, and a foreground app only to a log. mContinueTest is left
                    // as it is.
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
     * Runs 1 to 19 scan at 3000 ms spacing; run twenty, about 57 seconds after the first, stops
     * the service, unless a prompt ended the chain first.
     */
    Runnable hRunCheckBT = new Runnable() {
		@Override
		public void run() {
			THLLog.d("THL S", "" + mCheckBTCount++);
			if (20 <= mCheckBTCount) {
				stopSelf();
				return;
			}
			String packageName  = "";
            
			// When Bluetooth is off, the run still counts toward the limit and is reposted.
			if (mBTAdapter.isEnabled()) {
                Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
                // Takes the first bonded device with a matching prefix; the set's order decides
                // which device wins when several match.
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
                    // packageName is set only by a match, so a non-empty value means stop
                    // scanning.
                    if(packageName.length() > 0) break;
                }
                // A prompt ends the polling, so prompts do not pile up.
                if(packageName.length() > 0) {
                    // No prompt, and polling continues, when the matched app is installed and in
                    // the foreground.
                    if (!existPackage(packageName)) {
                        alertInstallApp(packageName);
                        mContinueTest = false;
                    } else if (!isAppRunning(packageName)) {
                        alertStartApp(packageName);
                        mContinueTest = false;
                    }
                }
			}
			// Without a repost the twentieth run never comes, so the service stays after a prompt.
			if (mContinueTest) {
				mHandler.postDelayed(this, CHECK_BT_PERIOD);
			}
		}
	};

	BTReceiver mReceiver = new BTReceiver();

	/**
	 * True when the package manager knows the name; NameNotFoundException becomes false.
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
	 * Requires an exact process-name match at foreground importance; a background process counts
	 * as not running.
	 */
	boolean isAppRunning(String packageName) {
		ActivityManager activityManager = (ActivityManager)
		    getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		// A null list from the activity manager counts as not running.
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
	 * Reverse lookup picks the first key for the package, "iReemo" for com.ZenlaVan.ireemo.
	 * Packages not in the map get no dialog.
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
        // The service itself is the dialog's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("App : " + strAppName + " doesn't exist !!"); 
        builder.setMessage("Download from Google Play ?");
    	                               
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() { 
          @Override
          public void onClick(DialogInterface dialog, int whichButton) { 
	        	  // Opens the store page for the package; NEW_TASK is needed because the start
	        	  // comes from a service.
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
        // A service has no activity window, so the dialog needs the system-alert window type to be
        // shown.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show(); 
    }
	
	/**
	 * The reverse lookup gives the prompt's name; a package absent from the table returns with no
	 * dialog.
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
	        	  // Starts the app's launcher activity; NEW_TASK is needed because the context is
	        	  // a service.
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
	 * Hands a fixed APK under external storage's download folder to the system as a package
	 * archive, which opens the installer.
	 */
	public void installApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory()+"/download/app.apk");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}
}
