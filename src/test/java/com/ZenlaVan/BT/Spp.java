package com.ZenlaVan.BT;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The far end of an SPP link on the host: what the box sends, and what reached it.
 */
public class Spp {
	public static final String ADDR = "00:11:22:33:44:AA";

	public static BluetoothSocket socket() throws IOException {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR).createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	public static void send(int... bytes) throws IOException {
		for (int b : bytes) {
			// Each value goes into the stream that the box reads from.
			shadowOf(socket()).getInputStreamFeeder().write(b);
		}
	}

	/** The next count bytes that the box received. */
	public static byte[] received(int count) throws IOException {
		InputStream in = shadowOf(socket()).getOutputStreamSink();
		byte[] buf = new byte[count];
		for (int i = 0; i < count; i++) {
			buf[i] = (byte) in.read();
		}
		return buf;
	}

	public static byte[] bytes(int... values) {
		byte[] buf = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// Only the low eight bits are kept. 0xB0 becomes a negative byte, and a checksum sum
			// above 255 wraps.
			buf[i] = (byte) values[i];
		}
		return buf;
	}
}
