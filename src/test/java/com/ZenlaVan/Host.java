package com.ZenlaVan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ZenlaVan.BLE.iReemo2.BLEDongleManager;
import com.ZenlaVan.BLE.iReemo2.ui.THLApp;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Time on the host: the main looper's clock, which the app's handlers run on; the app's own
 * threads and time stamps go by real time.
 */
public class Host {

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs the main looper, its clock going on with real time, until done holds: 5 s at most.
	 */
	public static void waitFor(BooleanSupplier done) {
		// At most 500 rounds, 5 s. Each round moves looper time 10 ms and sleeps 10 ms of real
		// time, so the app's threads keep pace with its handlers.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		// One more idle runs what the threads posted after the last check, before the final
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Installs another app on the phone, with a launcher activity. */
	public static ComponentName installApp(String pkg, int icon) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.icon = icon;
		shadowOf(pm).installPackage(info);
		// The launcher is named after the package, e.g. com.ZenlaVan.ireemo.Main.
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(launcher, filter);
		return launcher;
	}

	/**
	 * Stops the dongle manager's threads, which outlive a run: as the app's exit does, no more
	 * reconnecting, then the link down; then waits for a reconnect thread still asleep.
	 */
	public static void stopLink() throws InterruptedException {
		if (THLApp.getDongleManager() == null) {
			return;
		}
		// The flag is set before the disconnect, so a reconnect thread waking up afterwards does
		// not bring the link back.
		THLApp.isAppclose = true;
		THLApp.getDongleManager().disconnectBLEDongle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				// startsWith also matches the manager's nested classes; each such thread gets up
				// to 3 s to end.
				if (frame.getClassName().startsWith(BLEDongleManager.class.getName())) {
					thread.join(3000);
					break;
				}
			}
		}
	}
}
