package com.ZenlaVan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ZenlaVan.BLE.iReemo2.BLEDongleManager;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the USB dongle, a device that is not rebuilt here. It is seen in the phone's LE
 * scans, offers its GATT service when the app connects to its address, answers the app's
 * authentication from its own side with its own random values, and records every keyboard (3
 * bytes) and mouse (4 bytes) report written to it, in order, as the computer would receive them.
 * Its callbacks reach the app on the main looper, as Android's would after a while; a write's
 * completion comes back at once, and an exception thrown by the app's callback is logged, not
 * passed back.
 */
public class Dongle implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

	/** Bytes 1..19 of the command characteristic are xor-masked with this on the MOBIX service. */
	static final byte MOBIX_MASK = (byte) 0xC9;

	public final BluetoothDevice device;
	/** The MOBIX service, or the default one when false. */
	public boolean mobixService = true;
	/** Out of range, the dongle never answers a connection. */
	public boolean inRange = true;
	/** Answers the app's challenge with a wrong result, as a foreign device would. */
	public boolean wrongAnswers = false;

	public final List<byte[]> keyboardReports = Collections.synchronizedList(new ArrayList<byte[]>());
	public final List<byte[]> mouseReports = Collections.synchronizedList(new ArrayList<byte[]>());
	/** Commands received, unmasked. */
	public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());

	final Random mRandom = new SecureRandom();
	final Handler mMain = new Handler(Looper.getMainLooper());
	byte mB1, mOpB;
	boolean mAnswering = false;

	public Dongle(String name, String address) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this);
	}

	/** One advertisement, seen by every LE scan running on the phone. */
	public void advertise(int rssi) {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, rssi, new byte[0]);
		}
	}

	@Override
	public void onNewGattConnection(final BluetoothGatt gatt) {
		if (!inRange) {
			return;
		}
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		shadowGatt.addDiscoverableService(newService());
		shadowGatt.setGattCallback(new Link(shadowGatt.getGattCallback()));
		mMain.post(new Runnable() {
			public void run() {
				// A connection the app has closed meanwhile is not made.
				if (!shadowOf(gatt).isClosed()) {
					gatt.connect();
				}
			}
		});
	}

	BluetoothGattService newService() {
		UUID[] uuids = mobixService
				? new UUID[] { BLEDongleManager.UUID_SERVICE_MOBIX, BLEDongleManager.UUID_KBD_CHAR_MOBIX,
						BLEDongleManager.UUID_MS_CHAR_MOBIX, BLEDongleManager.UUID_CC_CHAR_MOBIX,
						BLEDongleManager.UUID_CMD_CHAR_MOBIX }
				: new UUID[] { BLEDongleManager.UUID_SERVICE, BLEDongleManager.UUID_KBD_CHAR,
						BLEDongleManager.UUID_MS_CHAR, BLEDongleManager.UUID_CC_CHAR,
						BLEDongleManager.UUID_CMD_CHAR };
		BluetoothGattService service = new BluetoothGattService(uuids[0],
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (int i = 1; i < uuids.length; i++) {
			service.addCharacteristic(new BluetoothGattCharacteristic(uuids[i],
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
		}
		return service;
	}

	/**
	 * The dongle's answer to a command, or null for one it does not know. The app's challenge
	 * [0x10, A1, opA] is answered [0x20, B1, opB, A2, f(A1, opA, A2)]; the app's answer [0x11, B2, R]
	 * gets [0x21] when R is f(B1, opB, B2), else [0x22]; GET_INFO [0x02] gets [0x02].
	 */
	byte[] answer(byte[] cmd) {
		byte[] data = cmd.clone();
		mask(data);
		commands.add(data);
		byte[] reply = new byte[20];
		mRandom.nextBytes(reply);
		switch (data[0]) {
		case 0x10:
			mB1 = reply[1];
			mOpB = reply[2];
			reply[0] = 0x20;
			reply[4] = (byte) (f(data[1], data[2], reply[3]) ^ (wrongAnswers ? 0xFF : 0));
			break;
		case 0x11:
			reply[0] = (byte) ((data[2] & 0xFF) == f(mB1, mOpB, data[1]) ? 0x21 : 0x22);
			break;
		case 0x02:
			reply[0] = 0x02;
			break;
		default:
			return null;
		}
		mask(reply);
		return reply;
	}

	void mask(byte[] data) {
		for (int i = 1; mobixService && i < 20 && i < data.length; i++) {
			data[i] ^= MOBIX_MASK;
		}
	}

	/** op % 6: shift left, xor, and, unsigned shift right, xnor, or; shifts by the low three bits. */
	static int f(byte data1, byte op, byte data2) {
		int a = data1 & 0xFF;
		int b = data2 & 0xFF;
		switch ((op & 0xFF) % 6) {
		case 0:
			return (a << (b & 7)) & 0xFF;
		case 1:
			return a ^ b;
		case 2:
			return a & b;
		case 3:
			return a >>> (b & 7);
		case 4:
			return ~(a ^ b) & 0xFF;
		default:
			return a | b;
		}
	}

	static void deliver(Runnable callback) {
		try {
			callback.run();
		} catch (RuntimeException e) {
			Log.e("Dongle", "Unhandled exception in callback", e);
		}
	}

	void post(final Runnable callback) {
		mMain.post(new Runnable() {
			public void run() {
				deliver(callback);
			}
		});
	}

	/** Sits between the phone's GATT client and the app's callback. */
	class Link extends BluetoothGattCallback {
		final BluetoothGattCallback mApp;

		Link(BluetoothGattCallback app) {
			mApp = app;
		}

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			post(new Runnable() {
				public void run() {
					mApp.onConnectionStateChange(gatt, status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			post(new Runnable() {
				public void run() {
					mApp.onServicesDiscovered(gatt, status);
				}
			});
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic ch, final int status) {
			// The phone's shadow answers a read at once with the value last written; the dongle's
			// answer comes in its own read, once.
			if (!mAnswering) {
				return;
			}
			mAnswering = false;
			deliver(new Runnable() {
				public void run() {
					mApp.onCharacteristicRead(gatt, ch, status);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic ch, final int status) {
			byte[] value = ch.getValue().clone();
			UUID uuid = ch.getUuid();
			final byte[] reply;
			if (uuid.equals(BLEDongleManager.UUID_KBD_CHAR_MOBIX) || uuid.equals(BLEDongleManager.UUID_KBD_CHAR)) {
				keyboardReports.add(value);
				reply = null;
			} else if (uuid.equals(BLEDongleManager.UUID_MS_CHAR_MOBIX) || uuid.equals(BLEDongleManager.UUID_MS_CHAR)) {
				mouseReports.add(value);
				reply = null;
			} else if (uuid.equals(BLEDongleManager.UUID_CMD_CHAR_MOBIX) || uuid.equals(BLEDongleManager.UUID_CMD_CHAR)) {
				reply = answer(value);
			} else {
				reply = null;
			}
			deliver(new Runnable() {
				public void run() {
					mApp.onCharacteristicWrite(gatt, ch, status);
				}
			});
			// The app reads the command characteristic after each write: that read gets the reply.
			if (reply != null) {
				post(new Runnable() {
					public void run() {
						ch.setValue(reply);
						mAnswering = true;
						try {
							shadowOf(gatt).readIncomingCharacteristic(ch);
						} finally {
							mAnswering = false;
						}
					}
				});
			}
		}
	}
}
