package com.ZenlaVan.BT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ZenlaVan.Util.THLLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A remote device reached over an SPP (RFCOMM) link; the HCBox classes speak their protocols over
 * its streams.
 */
public class BTPeer {

	/**
	 * This is the standard Serial Port Profile UUID.
	 */
	static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	protected String remoteName = "";
	protected String remoteAddress = "";
	protected InputStream btInStream = null;
	protected OutputStream btOutStream = null;

	BluetoothSocket mSocket = null;

	/**
	 * Opens the SPP link to address and keeps its streams; false when connecting fails.
	 */
	public boolean connectSPP(String address) {
		// Any earlier link is closed first, so each call starts with no socket.
		disconnect();
		// address must be a valid Bluetooth address; only IOException is caught below.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		try {
			mSocket = device.createRfcommSocketToServiceRecord(UUID_SPP);
			// This blocks until the link is up or fails.
			mSocket.connect();
			btInStream = mSocket.getInputStream();
			btOutStream = mSocket.getOutputStream();
		} catch (IOException e) {
			THLLog.e("BTPeer", "connectSPP(" + address + ") failed.", e);
			disconnect();
			return false;
		}
		// These are set only on success, so a failed call leaves the earlier name and address.
		remoteName = device.getName();
		remoteAddress = device.getAddress();
		return true;
	}

	public void disconnect() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				THLLog.e("BTPeer", "disconnect failed.", e);
			}
			mSocket = null;
		}
		// The streams are dropped even when there was no socket.
		btInStream = null;
		btOutStream = null;
	}

	/**
	 * This needs a connected peer, because after disconnect btOutStream is null. A failed write is
	 * only logged.
	 */
	public void write(byte[] buf) {
		try {
			btOutStream.write(buf);
		} catch (IOException e) {
			THLLog.e("BTPeer", "write failed.", e);
		}
	}

	public void write(byte data) {
		write(new byte[] { data });
	}

	/**
	 * One byte from the link, or -1 when none can be read.
	 */
	public int read() {
		// This blocks until a byte arrives, and -1 also marks the end of the stream.
		try {
			return btInStream.read();
		} catch (IOException e) {
			THLLog.e("BTPeer", "read failed.", e);
			return -1;
		}
	}
}
