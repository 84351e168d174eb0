/*
 * Handles Bluetooth device broadcasts and offers to launch the controller app when a supported
 * device becomes bonded. For a bond-state change or ACL connection from a bonded device whose name
 * starts with the accepted prefix, onReceive waits 1.5 s and then checks which package owns the
 * top task. If neither the excluded package nor the app itself is in front, it shows a
 * system-alert dialog. The device name and address are kept in static fields, and the dialog's
 * Start button reads the address when it is clicked and passes it to the launched app. The start
 * dialog is built once and cached statically, so later broadcasts reuse it. The install, Play
 * Store and installed-package helpers are standalone and are not called by onReceive.
 */
package com.ZenlaVan.BLE.iReemo2;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import com.ZenlaVan.Util.THLLog;

import java.io.File;
import java.util.List;

public class BLEReceiver extends BroadcastReceiver {

	final String AppName = "iReemo2";
	/**
	 * Matched as a prefix, so "iReemo2" and "iReemo2-A" are accepted and "Mobix" is not.
	 */
	final String AcceptedBTName = "iReemo2";
	final String PackageName = "com.ZenlaVan.BLE.iReemo2";
	/**
	 * When this package owns the top task, onReceive shows nothing.
	 */
	final String PackageNameException = "com.ZenlaVan.BLE.iReemo2.Pad";
	
	/**
	 * Overwritten by every broadcast that carries a device, including unsupported ones, so the
	 * Start button sends the address from the latest broadcast.
	 */
	public static String devName = ""; 
	public static String devAddr = ""; 
	
	/**
	 * Static, so it outlives each receiver instance; its title, icon and target package come from
	 * the call that first built it.
	 */
	static AlertDialog mDlg = null;
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Null for intents that carry no device extra; only logged in that case.
		BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		
		THLLog.d("RC", "onReceive()");
		if(dev == null)
			THLLog.d("RC", "dev(null)");
		else {
			devName = dev.getName();
			devAddr = dev.getAddress();
			// Both the name and the address must be non-null and non-empty before any further
			// check.
			if(devName == null || devName.length() == 0
			|| devAddr == null || devAddr.length() == 0 ) {
				THLLog.d("RC", "devName(null)");
			}
			else {
				if(devName.startsWith(AcceptedBTName)) {
					// Other actions are ignored silently, as is a bond-state change whose
					// resulting state is not BOND_BONDED.
					if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) || BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
						if(BluetoothDevice.BOND_BONDED == dev.getBondState()){
							try {
								// Blocks the receiving thread for 1.5 s before reading the
								// foreground task.
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(isAppRunning(context, PackageNameException)){
								
							}
							else { 
								if(isAppRunning(context, PackageName)){
									THLLog.d("RC", "App(" + PackageName + ") is running.");
								}
								else {
									THLLog.d("RC", "Start App(" + PackageName + ")");
									alertStartApp(context, PackageName, AppName);
								}
							}
						}
					}
				}
				else {
					THLLog.d("RC", "devName(" + devName + ") not supported");
				}
			}
		}
	}

	/**
	 * Returns true if getPackageInfo finds the package; NameNotFoundException is the only failure
	 * mapped to false.
	 */
	boolean existPackage(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	// Check for activity is on top
	boolean isAppRunning(Context context, String packageName) {

		// Only the first of up to 10 returned tasks is inspected, and the result is true only on
		// an exact package match, so an app running behind another one counts as not running.
		boolean isAppOnForeground = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = activityManager
				.getRunningTasks(10);
		// An empty list, or a task with no top activity, counts as not in front.
		if (task != null && !task.isEmpty() && task.get(0).topActivity != null) {
			ActivityManager.RunningTaskInfo taskInfo = task.get(0);
			String topActivity = taskInfo.topActivity.getPackageName();
			if (topActivity.equals(packageName)) {
				isAppOnForeground = true;
			}
		}
		return isAppOnForeground;
	}

	/**
	 * Builds a new dialog on each call; Download opens the store's details URI for packageName.
	 */
	public void alertInstallApp(final Context context, final String packageName, String appName) {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(appName + " not found !!");
      
        builder.setMessage("Download from Google Play ?");
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
				// Starting an activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
					
				dialog.dismiss();
			}
        });
        
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				dialog.dismiss();
			}
        });

        AlertDialog alert = builder.create();
	    Window wd = alert.getWindow();
	    // TYPE_SYSTEM_ALERT lets the dialog appear over other apps from a receiver context; it
	    // requires the system-alert-window permission.
	    wd.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();  
	}
	
	public void alertStartApp(final Context context, final String packageName, String appName) {

		// Built only on the first call; later calls skip straight to the show check.
		if(mDlg == null) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        PackageManager packageManager = context.getPackageManager();
	          
	        ApplicationInfo applicationInfo;
			try {
				// If the package is not found, the dialog is still built, just without an icon.
				applicationInfo = packageManager.getApplicationInfo(packageName, 0);
				Drawable appDrawable = context.getResources().getDrawable(applicationInfo.icon);
				// The icon is cast to BitmapDrawable and scaled to 64×64 pixels without filtering.
				Bitmap bmp = Bitmap.createScaledBitmap(((BitmapDrawable) appDrawable).getBitmap(), 64, 64, false);
				builder.setIcon(new BitmapDrawable(context.getResources(), bmp));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			builder.setTitle(appName);
	        builder.setMessage("Start App ?");
	        builder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
	
					Intent newIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Reads the static devAddr at click time, not the value held when the dialog
					// was built.
					newIntent.putExtra("BT_DEV_ADDR", devAddr);
					context.startActivity(newIntent);
						
					dialog.dismiss();
				}
	        });
	        
	        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {	
					dialog.dismiss();
				}
	        });
	
	        mDlg = builder.create();
		    Window wd = mDlg.getWindow();
		    wd.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		  
		}
	    // A dialog that is already visible is not shown again, so repeated connects do not stack
	    // it.
	    if(mDlg.isShowing() == false)
	    	mDlg.show();  
	 
	}
	

	public void installApp(Context context, String apkName) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // For apkName "iReemo2" this is <external storage>/download/iReemo2.apk; if the file is
        // missing, nothing happens.
        File file = new File(Environment.getExternalStorageDirectory() + "/download/" + apkName + ".apk");
        if (file.exists()) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } 
    }
}
