package com.ZenlaVan.BLE.iReemo2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ZenlaVan.BLE.iReemo2.ui.THLApp;

/**
 * Keeps Config.isHeadSetPlugged in step with the headset jack and turns the screen to match.
 */
public class HeadsetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// state is 1 while a headset is plugged in, 0 once it is pulled out.
		THLApp.Config.isHeadSetPlugged = (1 == intent.getIntExtra("state", 0));
		// The flag is set first so the new plug state is in place when the screen turns. A missing
		// state extra counts as unplugged.
		THLApp.rotateActivity();
	}
}
