package com.ZenlaVan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ZenlaVan.BLE.iReemo2.Phone;
import com.ZenlaVan.BLE.iReemo2.ui.THLApp;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays the phone, with one dongle in range whose address the app saved before, and
 * launches the app as the launcher does. Run with: mvn test -Dtest=StartMobix
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartMobix {

	@Test
	public void start() throws Exception {
		THLApp app = Phone.setUp();
		Dongle dongle = new Dongle("Mobix-01", "00:11:22:33:44:55");
		THLApp.Config.DongleAddress = dongle.device.getAddress();
		THLApp.Config.saveSettings();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		// The splash, then the link to the dongle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RadioGroup pages = main.findViewById(R.id.tool_group);
		System.out.println("Screen: " + main.getClass().getSimpleName() + ", page: "
				+ ((RadioButton) main.findViewById(pages.getCheckedRadioButtonId())).getText());
		System.out.println("Dongle " + dongle.device.getAddress() + ": "
				+ (THLApp.getDongleManager().isBLEDongleConnected() ? "connected" : "not connected")
				+ ", screenshot in target/start.png");
		THLApp.getDongleManager().disconnectBLEDongle();
	}
}
