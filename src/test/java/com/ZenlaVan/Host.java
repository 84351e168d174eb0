package com.ZenlaVan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ZenlaVan.BLE.iReemo2.ui.THLApp;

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
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Stops the dongle manager's threads, which outlive a run. */
	public static void stopLink() {
		if (THLApp.getDongleManager() != null) {
			THLApp.getDongleManager().disconnectBLEDongle();
		}
	}
}
