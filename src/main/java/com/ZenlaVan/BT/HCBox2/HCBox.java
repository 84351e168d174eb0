/*
 * Talks to a device over a Bluetooth serial link using framed packets. Each cmd* method builds an
 * HCBoxPacket and sends its bytes through write, but only while connected. read pulls the
 * available bytes into mReadBuf and splits out complete frames using their little-endian length
 * field. It hands each frame to ackFromSIC201, which decodes it, queues it in mAckList, logs its
 * command and updates mIsUpgrading. Callers poll hasAckPacket and getAckPacket to take replies in
 * arrival order. connect must succeed before any command or read has an effect, and an I/O failure
 * in write or read disconnects.
 */
package com.ZenlaVan.BT.HCBox2;

import com.ZenlaVan.BT.BTPeer;
import com.ZenlaVan.Util.THLLog;
import com.ZenlaVan.Util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class HCBox extends BTPeer {
	
	public final static byte CMD_AUTH_1 = 0x03;
	public final static byte CMD_AUTH_2 = 0x04;
	public final static byte CMD_TEST = 0x02;
	public final static byte CMD_HEADER = (byte)0xB0;
	public final static byte CMD_RESET = 0x00;
	public final static byte CMD_GET_INFO = 0x01;
	public final static byte CMD_LEARNING = 0x06;
	public final static byte CMD_SHOOTING = 0x05;
	public final static byte CMD_IR_ONOFF = 0x50;
	public final static byte CMD_UPGRADE = 0x0a;
	public final static byte CMD_UPGRADE_DATA = 0x0b;
	public final static byte CMD_UPGRADE_FINISH = 0x0c;
	
	public final static byte ACK_RESET = (byte)0x80;
	public final static byte ACK_GET_INFO = (byte)0x81;
	public final static byte ACK_TEST = (byte)0x82;
	public final static byte ACK_AUTH_1 = (byte)0x83;
	public final static byte ACK_AUTH_2 = (byte)0x84;
	public final static byte ACK_SHOOTING = (byte)0x85;
	public final static byte ACK_LEARNING = (byte)0x86;
	public final static byte ACK_LEARNING_OK = (byte)0x87;
	public final static byte ACK_LEARNING_DATA = (byte)0x88;
	public final static byte ACK_UPGRADE = (byte)0x8A;
	public final static byte ACK_UPGRADE_DATA = (byte)0x8B;
	public final static byte ACK_UPGRADE_FINISH = (byte)0x8C;
	public final static byte ACK_IR_ONOFF = (byte)0x90;

	public final static byte ACK_ERR = (byte)0xe0;
	public final static byte ACK_ERR_LEN = (byte)0xe1;
	public final static byte ACK_ERR_CMD = (byte)0xe2;
	public final static byte ACK_ERR_CRC = (byte)0xe3;
	public final static byte ACK_ERR_STATE = (byte)0xe4;
	public final static byte ACK_ERR_NOT_AUTH_YET = (byte)0xe5;
	public final static byte ACK_ERR_AUTH = (byte)0xe6;
	public final static byte ACK_ERR_IR_FREQ = (byte)0xe7;
	public final static byte ACK_ERR_IR_LEN = (byte)0xe8;
	public final static byte ACK_ERR_UPGRADE = (byte)0xeb;
	public final static byte ACK_ERR_RECV_HEADER = (byte)0xd0;
	public final static byte ACK_ERR_RECV_LEN = (byte)0xd1;

	/**
	 * Gates every write and read; it is set from the connectSPP result and cleared by disconnect,
	 * including the disconnect triggered by an I/O failure.
	 */
	boolean mIsConnected = false;
	/**
	 * Cleared at the start of every ackFromSIC201 call, so it stays true only while the most
	 * recent reply was ACK_UPGRADE or ACK_UPGRADE_DATA.
	 */
	boolean mIsUpgrading = false;
	
	/**
	 * FIFO of decoded replies; add and remove both lock on the list itself, because replies are
	 * queued from read and taken by getAckPacket.
	 */
	List<HCBoxPacket> mAckList = new ArrayList<HCBoxPacket>();
	
	/**
	 * Holds the bytes of a frame still being received, starting at index 0; mReadBufPos counts its
	 * valid bytes. Its 2048-byte size is also the largest frame length read accepts.
	 */
	byte[] mReadBuf = new byte[2048];
	int mReadBufPos = 0;
	
	public synchronized boolean connect(String address) {
		// Drops any bytes left from a previous link so the first frame on this one is parsed from
		// offset 0.
		mReadBufPos = 0;
		
		mIsConnected = super.connectSPP(address);
		
		return mIsConnected;
	}

	@Override
	public synchronized void disconnect() {
		super.disconnect();
		
		mIsConnected = false;
	}
	
	public String getConnectedName() {
		return remoteName;
	}
	
	public String getConnectedMACAddress() {
		return remoteAddress;
	}
	
	public boolean isConnected() {
		return mIsConnected;
	}
	
	public void cmdReset() {
		if (mIsConnected) {
			write(new HCBoxPacket(CMD_RESET, null).buffer);
		}
	}
	
	public void cmdGetInfo() {
		if (mIsConnected) {
			write(new HCBoxPacket(CMD_GET_INFO, null).buffer);
		}
	}
	
	public void cmdTest(byte[] data) {
		if (mIsConnected) {
			write(new HCBoxPacket(CMD_TEST, data).buffer);
		}
	}

	public void cmdAuth1(byte[] data) {
		if (mIsConnected) {
			write(new HCBoxPacket(CMD_AUTH_1, data).buffer);
		}
	}
	
	public void cmdAuth2(byte[] data) {
		if (mIsConnected) {
			write(new HCBoxPacket(CMD_AUTH_2, data).buffer);
		}
	}
	
	/**
	 * data must not be null. The payload is repeat, then delay, then data; for example, 3 data
	 * bytes give a 5-byte payload and a 10-byte frame.
	 */
	public void cmdShooting(byte repeat, byte delay, byte[] data) {
		if (mIsConnected) {
			byte[] raw_data = new byte[2+data.length];
			raw_data[0] = repeat;
			raw_data[1] = delay;
			System.arraycopy(data, 0, raw_data, 2, data.length);
			write(new HCBoxPacket(CMD_SHOOTING, raw_data).buffer);
		}
	}
	
	public void cmdLearning() {
		if (mIsConnected) {
			write(new HCBoxPacket(CMD_LEARNING, null).buffer);
		}
	}

	public void cmdUpgrade() {
		if (mIsConnected) {
			write(new HCBoxPacket(CMD_UPGRADE, null).buffer);
		}
	}

	public void cmdUpgradeData(byte[] fwData) {
		if (mIsConnected) {
			write(new HCBoxPacket(CMD_UPGRADE_DATA, fwData).buffer);
		}
	}

	public void cmdUpgradeFinish() {
		if (mIsConnected) {
			write(new HCBoxPacket(CMD_UPGRADE_FINISH, null).buffer);
		}
	}
	
	public void cmdIROnOff(boolean isOn) {
		if (mIsConnected) {
			// The payload is a single byte, 1 for on and 0 for off.
			write(new HCBoxPacket(CMD_IR_ONOFF, new byte[]{(byte) (isOn ? 1 : 0)}).buffer);
		}
	}
	
	/**
	 * The HCBoxPacket(byte[]) constructor decodes the fields. A buffer too short for its own
	 * length field comes back reset, with command 0, and falls to the unknown branch. Every packet
	 * is queued whatever its command, including error replies and the receive errors that read
	 * creates itself.
	 */
	protected HCBoxPacket ackFromSIC201(byte[] ackPacket) {
		HCBoxPacket ackp = new HCBoxPacket(ackPacket);
		
		synchronized (mAckList) {
			mAckList.add(ackp);
		}
		
		mIsUpgrading = false;
		
		switch (ackp.packet_command) {
		case ACK_RESET://(byte)0x80
			THLLog.d("HCBox", "ACK_RESET");
			break;
		case ACK_GET_INFO://(byte)0x81
			THLLog.d("HCBox", "ACK_GET_INFO");
			break;
		case ACK_TEST://(byte)0x82
			THLLog.d("HCBox", "ACK_TEST");
			break;
		case ACK_AUTH_1://(byte)0x83
			THLLog.d("HCBox", "ACK_AUTH_1");
			break;
		case ACK_AUTH_2://(byte)0x84
			THLLog.d("HCBox", "ACK_AUTH_2");
			break;	
		case ACK_SHOOTING://(byte)0x85
			THLLog.d("HCBox", "ACK_SHOOTING");
			break;
		case ACK_LEARNING://(byte)0x86
			THLLog.d("HCBox", "ACK_LEARNING");
			break;
		case ACK_LEARNING_OK://(byte)0x87
			THLLog.d("HCBox", "ACK_LEARNING_OK");
			break;
		case ACK_LEARNING_DATA://(byte)0x88
			THLLog.d("HCBox", "ACK_LEARNING_DATA, data("+ackp.packet_length+")");
			break;
		case ACK_UPGRADE://(byte)0x8A
			THLLog.d("HCBox", "ACK_UPGRADE");
			mIsUpgrading = true;
			break;
		case ACK_UPGRADE_DATA://(byte)0x8B
			THLLog.d("HCBox", "ACK_UPGRADE_DATA");
			mIsUpgrading = true;
			break;
		case ACK_UPGRADE_FINISH://(byte)0x8C
			THLLog.d("HCBox", "ACK_UPGRADE_FINISH");
			break;	
		case ACK_IR_ONOFF://(byte)0x90
			THLLog.d("HCBox", "ACK_IR_ONOFF");
			break;
				
		case ACK_ERR://(byte)0xe0
			THLLog.d("HCBox", "ACK_ERR");
			break;
		case ACK_ERR_LEN://(byte)0xe1
			THLLog.d("HCBox", "ACK_ERR_LEN");
			break;
		case ACK_ERR_CMD://(byte)0xe2
			THLLog.d("HCBox", "ACK_ERR_CMD");
			break;
		case ACK_ERR_CRC://(byte)0xe3
			THLLog.d("HCBox", "ACK_ERR_CRC");
			break;
		case ACK_ERR_STATE://(byte)0xe4
			THLLog.d("HCBox", "ACK_ERR_STATE");
			break;
		case ACK_ERR_NOT_AUTH_YET://(byte)0xe5
			THLLog.d("HCBox", "ACK_ERR_NOT_AUTH_YET");
			break;
		case ACK_ERR_AUTH://(byte)0xe6
			THLLog.d("HCBox", "ACK_ERR_AUTH");
			break;
		case ACK_ERR_IR_FREQ://(byte)0xe7
			THLLog.d("HCBox", "ACK_ERR_IR_FREQ");
			break;
		case ACK_ERR_IR_LEN://(byte)0xe8
			THLLog.d("HCBox", "ACK_ERR_IR_LEN");
			break;
		case ACK_ERR_UPGRADE://(byte)0xeb
			THLLog.d("HCBox", "ACK_ERR_UPGRADE");
			break;
			
		default:
			THLLog.d("HCBox", "ACK unknown.");
			mIsUpgrading = false;
			break;
		}
		
		return ackp;
	}
	
	/**
	 * Reads the list without taking its lock; it is used as a quick emptiness check.
	 */
	public boolean hasAckPacket() {
		return !mAckList.isEmpty();
	}
	
	/**
	 * Removes and returns the oldest queued reply, or null when none is waiting.
	 */
	public HCBoxPacket getAckPacket() {
		HCBoxPacket packet = null;
		
		if (hasAckPacket()) {
			synchronized (mAckList) {
				packet = mAckList.remove(0);
			}
		}
		
		return packet;
	}
	
	@Override
	public void write(byte[] buf) {
		if (mIsConnected) {
			try {
				if (buf[0] == CMD_HEADER) {
					
					String strLog = "write(), header("+Util.toHexString(buf[0])+"), len("+Util.toHexString(buf, 1, 2)+"), cmd("+Util.toHexString(buf[3])+"), crc("+Util.toHexString(buf[buf.length-1])+")";
					// A 5-byte frame carries no data; otherwise the data spans buf.length - 5
					// bytes starting at index 4.
					if (5 < buf.length) {
						strLog += "\n    data("+Util.toHexString(buf, 4, buf.length-4-1)+")";
					}
					
					THLLog.d("HCBox", strLog);
					
				} else {
					THLLog.d("HCBox", "write(), len("+buf.length+"), raw("+Util.toHexString(buf)+").");
				}
				
				btOutStream.write(buf);
			} catch (IOException e) {
				THLLog.e("HCBox", "write failed.", e);
				disconnect();
			}
		}
	}

	@Override
	public void write(byte data) {
		if (mIsConnected) {
			THLLog.d("HCBox", "write("+Util.toHexString(data)+").");
			
			try {
				btOutStream.write(data);
			} catch (IOException e) {
				THLLog.e("HCBox", "write error.",e);
				disconnect();
			}
		}
	}
	
	@Override
	public int read() {
		int readLen = 0;
		
		if (mIsConnected) {
			byte[] tmpBuf = new byte[1024];
			try {
				if (0 >= btInStream.available()) {
					return readLen;
				}
				// The read is capped by the free space left in mReadBuf, so appending the bytes
				// cannot overrun it.
				readLen = btInStream.read(tmpBuf, 0, Math.min(tmpBuf.length, mReadBuf.length - mReadBufPos));
			} catch (IOException e) {
				// readLen stays 0 here, so nothing is appended after the disconnect.
				e.printStackTrace();
				// The link is gone.
				disconnect();
			}

			if (0 < readLen) {
				System.arraycopy(tmpBuf, 0, mReadBuf, mReadBufPos, readLen);
				mReadBufPos += readLen;
			
				// Three bytes, the header plus two length bytes, are needed before a frame's
				// length can be read; the loop keeps extracting frames while enough are buffered.
				while (2 < mReadBufPos) {
					byte header = mReadBuf[0];
					// On a wrong first byte the whole buffer is discarded and a synthetic
					// ACK_ERR_RECV_HEADER packet is queued, so callers see the failure.
					if (CMD_HEADER != header) {
						THLLog.d("HCBox", "error header("+header+"), len("+readLen+"), raw("+Util.toHexString(mReadBuf, 0, mReadBufPos)+").");
						mReadBufPos = 0;
						ackFromSIC201(new HCBoxPacket(ACK_ERR_RECV_HEADER, null).buffer);
						break;
					}
					
					// The length counts the whole frame, header and checksum included; the bytes
					// B0 06 00 give 6.
					int packetLen = (ByteBuffer.wrap(mReadBuf, 1, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF);
					// A zero length, or one larger than the buffer, could never complete, so the
					// buffer is discarded and ACK_ERR_RECV_LEN is queued.
					if (0 >= packetLen || mReadBuf.length < packetLen) {
						mReadBufPos = 0;
						THLLog.e("HCBox", "error packet len("+packetLen+").");
						ackFromSIC201(new HCBoxPacket(ACK_ERR_RECV_LEN, null).buffer);
						break;
					}
					
					// A partial frame is kept; the next read call appends to it.
					if (mReadBufPos < packetLen) {
						THLLog.d("HCBox", "read next. packet len("+packetLen+"), keep len("+mReadBufPos+")");
						break;
					}
					
					byte[] packetData = new byte[packetLen];
					System.arraycopy(mReadBuf, 0, packetData, 0, packetLen);
					
					ackFromSIC201(packetData);
	
					// Any bytes past the frame are moved to the front. For example, with 10 bytes
					// buffered and packetLen 6, 4 bytes move to indexes 0-3 and the loop tries
					// again.
					if (mReadBufPos == packetLen) {
						mReadBufPos = 0;
					} else {
						mReadBufPos = mReadBufPos -packetLen;
						System.arraycopy(mReadBuf, packetLen, mReadBuf, 0, mReadBufPos);
					}
				}
				
				return mReadBufPos;
			}
		}
		
		return 0;
	}
}
