/*
 * Runs a background loop of short Bluetooth LE scans driven by Handler messages: scan for 180 ms,
 * pause for 80 ms, repeat, while a separate message empties the sightings list every 2100 ms.
 * onLeScan counts strong readings from devices whose names start with a configured prefix, and
 * after 20 such readings it records devices by address. At each scan stop, checkForStartApp looks
 * for a device seen at least twice, and if the target package is not in the foreground it halts
 * the loop and shows a system alert offering to launch that package with the device address.
 * Choosing Cancel suspends the loop for restarttime milliseconds. A separate five-slot table can
 * keep a rolling RSSI average per address.
 */
package com.ZenlaVan.BLE;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.ZenlaVan.BLE.iReemo2.ui.THLApp;
import com.ZenlaVan.Util.THLLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScanService extends Service implements LeScanCallback
{
	/**
	 * Set to false while a Cancel pause is running, so scan stops then do not raise the prompt.
	 */
	boolean timesup = true;
	/**
	 * Pause after Cancel in milliseconds: 300000 ms is five minutes.
	 */
	long restarttime = 300000L;
	/**
	 * Starts at -100 and is set back to -100 when Start is pressed. Otherwise it holds the last
	 * window average computed by AverageRssi.
	 */
	int AverageRssi = -100;
	int strsize = 5;
	int count = 0;
	int iReemo2num = 0;
	/**
	 * The next four arrays form the averaging table: up to strsize addresses, each with up to
	 * recordnum readings.
	 */
	String[] ibeaconstraddress = new String[strsize];
	int[] RSSIcount = new int[strsize];
	int recordnum = 5;
	int [][]RSSIRecord = new int[strsize][recordnum];
	/**
	 * One counter shared by all matching devices. It is reset only in checkForStartApp.
	 */
	int RSSICount = 0;
	
	final int RSSI_FOR_AUTO_EXEC = -55;
	final int RSSI_CNT = 1;

    final String App_Name = "Mobix";
    final String Package_iReemo2 = "com.ZenlaVan.BLE.iReemo2_Mobix";
    
	final int MSG_START_SCAN = 1000;
	final int MSG_STOP_SCAN = 1001;
	final int MSG_CLEAR_LIST = 1002;
	
	/**
	 * Handler delays in milliseconds: one scan-and-pause cycle is 180 + 80 = 260 ms.
	 */
	final int TIME_FOR_SCAN = 180;
    final int TIME_FOR_STOP_SCAN = 80;
    final int TIME_FOR_CLEAR_LIST = 2100;

    BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
    
    // Scan results may arrive on a binder thread while the handler clears or walks the list.
    List<IReemo2Info> miReemo2s = new CopyOnWriteArrayList<IReemo2Info>();
    
    boolean mIsDlgShowing = false;
    boolean mIsScanning = false;
    CountDownTimer mRestartTimer = null;
    
    Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{
			case MSG_START_SCAN:
			{
				// The stop is queued before the checks, so the cycle keeps ticking even when
				// Bluetooth is off or the target app is in the foreground; those ticks just skip
				// scanning.
				this.sendEmptyMessageDelayed(MSG_STOP_SCAN, TIME_FOR_SCAN);
                if(mBTAdapter.isEnabled() && !isAppRunning(Package_iReemo2))
                {
                	mIsScanning = true;
                	mBTAdapter.startLeScan(ScanService.this);
                }
			}
				break;
				
			case MSG_STOP_SCAN:
			{
				this.sendEmptyMessageDelayed(MSG_START_SCAN, TIME_FOR_STOP_SCAN);				
				if(mIsScanning && mBTAdapter.isEnabled())
				{
					mBTAdapter.stopLeScan(ScanService.this);
					
					// During a Cancel pause the scan still stops, but no prompt is considered.
					if(timesup)
		            {	
			            Log.d("test","check");
						checkForStartApp();
		            }
				}
			}
				break;
	
			case MSG_CLEAR_LIST:
			{
				// The clear reschedules itself, so a device must reach the needed count within one
				// 2100 ms window.
				this.sendEmptyMessageDelayed(MSG_CLEAR_LIST, TIME_FOR_CLEAR_LIST);
			    miReemo2s.clear();
			}
				break;
				
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
    /**
     * Stops any scan and drops all three pending messages first, so calling this from both
     * onCreate and onStartCommand never leaves two loops running. With true, scanning starts at
     * once and the first clear comes 2100 ms later.
     */
    void _enable_auto_connect(boolean bEnable)
    {
        mBTAdapter.stopLeScan(ScanService.this);
        
        mHandler.removeMessages(MSG_START_SCAN);
        mHandler.removeMessages(MSG_STOP_SCAN);
        mHandler.removeMessages(MSG_CLEAR_LIST);
        
        if(bEnable)
        {
            mHandler.sendEmptyMessage(MSG_START_SCAN);
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_LIST, TIME_FOR_CLEAR_LIST);
        }
    }

    @Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
        THLLog.d("BLEServ", "scan(rssi:" + rssi + ")");

		String[] supportNames = THLApp.Config.supportedBLENames;
		String devName = device.getName();

		for(String name : supportNames)
		{
			if(devName != null && devName.startsWith(name))
			{
				 Log.d("ted", "scan(rssi:" + rssi + ")," + device.getName()+","+ RSSICount);
				// Only readings above -55 count: -50 adds one, -60 does not.
				if(rssi > RSSI_FOR_AUTO_EXEC)
				{
					RSSICount++;
				}
				// Once 20 strong readings have built up across all matching devices, every later
				// matching result is recorded, whatever its strength, until checkForStartApp
				// resets the counter.
				if(RSSICount >= 20)
				{
					IReemo2Info iReemo2 = new IReemo2Info(device);
					boolean bExist = false;
					
					for(IReemo2Info i : miReemo2s)
					{
						// An address already listed only gets its cnt raised. A new one is added
						// with cnt 0, so with RSSI_CNT of 1 a device must be recorded twice before
						// the prompt.
						if(device.getAddress().equals(i.device.getAddress()))
						{
							i.cnt++;
							bExist = true;
							break;
						}
					}
					
					if(!bExist)
						miReemo2s.add(iReemo2);
				}
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

    @Override
    public void onCreate()
    {
        THLLog.d("BLEServ", "onCreate()");

        _enable_auto_connect(true);
        initial();
        
        super.onCreate();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		THLLog.d("BLEServ", "onStartCommand()");

		_enable_auto_connect(true);

		super.onStartCommand(intent, flags, startId);
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

    @Override
    public void onDestroy()
    {
        THLLog.d("BLEServ", "onDestroy()");

        _enable_auto_connect(false);
        // Cancelling the timer keeps its onFinish from restarting the loop after the service is
        // gone.
        if (mRestartTimer != null)
            mRestartTimer.cancel();

        super.onDestroy();
    }

	void checkForStartApp()
	{
		if(!isAppRunning(Package_iReemo2) && !THLApp.isPause)
		{	
			for(IReemo2Info i : miReemo2s)
			{
				// The first listed device with cnt of at least 1 wins. The loop is stopped before
				// the dialog so that no scanning runs until the user answers.
				if(RSSI_CNT <= i.cnt)
				{
					THLLog.d("BLEServ", "start app");
				    mHandler.removeMessages(MSG_START_SCAN);
			        mHandler.removeMessages(MSG_STOP_SCAN);
			        mBTAdapter.stopLeScan(ScanService.this);
					
					alertStartApp(App_Name, Package_iReemo2, i.device.getAddress());
					// Resetting the shared counter means 20 fresh strong readings are needed
					// before anything is recorded again. Pushing the clear a full 2100 ms out
					// leaves the list as it is while the dialog is up.
					RSSICount=0;
                    mHandler.removeMessages(MSG_CLEAR_LIST);
                    mHandler.sendEmptyMessageDelayed(MSG_CLEAR_LIST, TIME_FOR_CLEAR_LIST);
					break;
				}
			}
		}
    }

	/**
	 * Returns true only when a process with exactly this name is at foreground importance. A
	 * background process, or a null process list, gives false.
	 */
	boolean isAppRunning(String packageName) 
	{
		ActivityManager activityManager =(ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		
		if (procInfos != null) {
			for (RunningAppProcessInfo procInfo : procInfos) {
				if (procInfo.processName.equals(packageName)) {
					if (procInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
						return true;
				}
			}
		}
		return false;
	}
	
	public void alertStartApp(String appName,final String packageName,final String macAddr) 
	{
		// The flag keeps a second dialog from stacking; each button clears it. The dialog cannot
		// be cancelled, so one of the buttons must be pressed.
		if(!mIsDlgShowing)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("Start "+App_Name);
			builder.setMessage("Do you want to start App: "+App_Name+" ?");
			builder.setPositiveButton("Start",new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
					// Starting an activity from a service context needs NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
					intent.putExtra("IREEMO2_MAC_ADDR", macAddr);
		
					startActivity(intent);
					
					// The loop resumes after launch, but its start step skips scanning while the
					// target package is in the foreground.
					mHandler.sendEmptyMessage(MSG_START_SCAN);
					AverageRssi=-100;
					dialog.dismiss();
		
					mIsDlgShowing = false;
				}
			});
		
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Removing both loop messages keeps scanning off for the whole pause. The
					// timer ticks once a second, and on finish it restarts the loop and re-enables
					// prompts.
					mHandler.removeMessages(MSG_START_SCAN);
					mHandler.removeMessages(MSG_STOP_SCAN);
					dialog.dismiss();
					mIsDlgShowing = false;
					timesup=false;
					// pause auto start, then resume scanning once restarttime has passed
					mRestartTimer = new CountDownTimer (restarttime,1000)
		            {

		                @Override
		                public void onFinish()
		                {
		                	timesup=true;
		                    Log.d("test","finish");
		                    // A start command during the pause may have begun the loop already.
		                    mHandler.removeMessages(MSG_START_SCAN);
		                    mHandler.removeMessages(MSG_STOP_SCAN);
		            	    mHandler.sendEmptyMessage(MSG_START_SCAN);
		                }

		                @Override
		                public void onTick(long millisUntilFinished)
		                {
		                    Log.d("test",String.valueOf(millisUntilFinished));

		                }
		            }.start();
				}
			});
			mIsDlgShowing = true;
			AlertDialog alert = builder.create();
			// A system-alert window type lets the service, which has no activity, show the dialog
			// over other apps.
			alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alert.show();	
		}
	}
	
	public void initial()
	{
		// Empties the averaging table: blank addresses, zero reading counts and zero readings.
		for(int i=0;i<strsize;i++)
        {
            ibeaconstraddress[i]="";
            RSSIcount[i]=0;
        }
		for(int i=0;i<strsize;i++)
		{
			for(int j=0;j<recordnum;j++)
			{
				RSSIRecord[i][j]=0;
			}
		}
	}
	
	/**
	 * Finds or assigns a slot for the address, since slot 0 is taken when empty and later the
	 * first empty slot is used if the address is not already stored. It then collects readings up
	 * to recordnum and afterwards keeps a sliding window. Once all five slots hold addresses, new
	 * ones are ignored.
	 */
	public void AverageRssi(BluetoothDevice device,int rssi)
	{
		Log.d("BLEServ2",   device.getAddress()+":"+rssi);
		for(int i=0;i<strsize;i++)
		{
			if(ibeaconstraddress[i].equals("") && i==0)
			{
				ibeaconstraddress[i]=device.getAddress();
				iReemo2num++;
				break;
			}
			else if(ibeaconstraddress[i].equals("") && i>=1)
			{
				for(int j=0;j<strsize;j++)
				{
					if(ibeaconstraddress[j].equals(device.getAddress()))
					{
						count++;
					}
				}
				if(count==0)
				{
					ibeaconstraddress[i]=device.getAddress();
					iReemo2num++;
				}
				count=0;
				break;
			}
		}
		
		for(int i=0;i<strsize;i++)
		{
			if(ibeaconstraddress[i].equals(device.getAddress()))
			{
				if(RSSIcount[i]<recordnum)
				{
					RSSIRecord[i][RSSIcount[i]]=rssi;
					RSSIcount[i]++;
				}
			}
		}
		
		// Only slots assigned so far are scanned, bounded by iReemo2num.
		for(int i=0;i<iReemo2num;i++)
		{
			if(RSSIcount[i]==recordnum && ibeaconstraddress[i].equals(device.getAddress()))
			{
				for(int j=0;j<recordnum;j++)
				{
					if(j<recordnum-1)
					{
						// Shifts the window left and appends the new reading. For example,
						// [-60,-62,-58,-61,-59] with -65 becomes [-62,-58,-61,-59,-65], sum -305,
						// average -61.
						RSSIRecord[i][j]=RSSIRecord[i][j+1];
					}
					else if(j==recordnum-1)
					{
						RSSIRecord[i][j]=rssi;
					}
				}
			
				AverageRssi=0;
				for(int j=0;j<recordnum;j++)
				{
					AverageRssi=AverageRssi+RSSIRecord[i][j];
				}
				// Integer division truncates toward zero, so a sum of -303 gives -60.
				AverageRssi=AverageRssi/recordnum;
			}
		}
	}
	
	/**
	 * The binder returned from onBind is an empty stub that exposes only the interface descriptor.
	 */
	final private IScanService.Stub mBinder = new IScanService.Stub(){};

}
