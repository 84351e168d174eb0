/*
 * Drives a serial Bluetooth link to a box. Each cmd method frames a request with HCBoxPacket and
 * sends it through write. When read is called, it moves incoming bytes into mReadBuf, cuts them
 * into length-prefixed packets and hands each one to ackFromSIC201. That method queues the packet
 * for getAckPacket and updates the learning and upgrade flags that later commands check. Commands
 * are dropped silently while mIsConnected is false, and an I/O failure in read or write calls
 * disconnect.
 */
package com.ZenlaVan.BT.HCBox;

import com.ZenlaVan.BT.BTPeer;
import com.ZenlaVan.Util.THLLog;
import com.ZenlaVan.Util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class HCBox extends BTPeer {
	
	/**
	 * Marks the start of every framed packet; write uses it to tell framed packets from bare
	 * bytes, and read drops its whole buffer when the first buffered byte is anything else.
	 */
	public static final byte CMD_HEADER							= (byte)0xB0;
	
	public static final byte CMD_GET_INFORMATION 				= (byte)0x08;
	public static final byte CMD_RESTART_MAIN					= (byte)0x09;
	public static final byte CMD_AUTHENTICATION					= (byte)0x0B;
	public static final byte CMD_UPGRADE_DATA					= (byte)0x0D;
	public static final byte CMD_TEST							= (byte)0x0E;
	
	public static final byte CMD_UPGRADE_START					= (byte)0x0F;
	
	public static final byte CMD_ENTER_LEARNING					= (byte)0x01;
	public static final byte CMD_LEARNING_DATA					= (byte)0x06;
	public static final byte CMD_EXIT_LEARNING					= (byte)0x04;
	
	public static final byte CMD_SHOOTING_DATA					= (byte)0x06;
	public static final byte CMD_SHOOTING_REPEAT				= (byte)0xB4;
	
	public static final byte CMD_GET_STATUS						= (byte)0xA8;
	
	public static final byte CMD_LIGHT_ONOFF					= (byte)0xA1;
	public static final byte CMD_LIGHT_DIMMING					= (byte)0xA2;
	public static final byte CMD_LIGHT_TIMER					= (byte)0xA3;
	
	public static final byte CMD_EX1							= (byte)0x22;
	public static final byte CMD_EX2							= (byte)0x23;
	public static final byte CMD_EX3							= (byte)0x27;
	
	public static final byte ACK_UPGRADE_START					= (byte)0x8F;
	public static final byte ACK_UPGRADE_DATA					= (byte)0x8D;
	public static final byte ACK_UPGRADE_FAILED					= (byte)0xED;
	
	public static final byte ACK_RESTART_MAIN					= (byte)0x89;
	
	public static final byte ACK_ENTER_LEARNING					= (byte)0x81;
	public static final byte ACK_EXIT_LEARNING					= (byte)0x84;
	
	public static final byte ACK_LEARNING_DATA					= (byte)0x16;
	
	public static final byte ACK_SHOOTING_DATA					= (byte)0x86;
	
	public static final byte ACK_AUTHENTICATION					= (byte)0x8B;
	
	public static final byte ACK_GET_INFORMATION				= (byte)0x88;
	public static final byte ACK_GET_STATUS						= (byte)0xE8;
	
	public static final byte ACK_LEARNING_OK					= (byte)0x26;
	public static final byte ACK_LEARNING						= (byte)0x36;
	
	public static final byte ACK_TEST							= (byte)0x8E;
	
	public static final byte ACK_LIGHTING						= (byte)0xE1;
	
	public static final byte ACK_EX1							= (byte)0x82;
	public static final byte ACK_EX2							= (byte)0x83;
	public static final byte ACK_EX3							= (byte)0x87;
	public static final byte ACK_UNKNOWN1						= (byte)0x85;
	
	public static final byte ACK_ERROR							= (byte)0x92;
	/**
	 * read builds packets with these two commands itself when it drops buffered bytes, so they
	 * reach the reply queue like replies from the box.
	 */
	public static final byte ACK_READ_HEADER_ERROR				= (byte)0xCC;
	public static final byte ACK_READ_LEN_ERROR					= (byte)0xDD;
	
	
	
	boolean					mIsConnected			= false;
	/**
	 * Set by an ACK_ENTER_LEARNING reply and cleared by ACK_EXIT_LEARNING or ACK_SHOOTING_DATA; it
	 * gates cmdEnterLearningMode and cmdLearningData.
	 */
	boolean					mIsLearningMode			= false;
	/**
	 * ackFromSIC201 clears this for every packet, so it is true only while the latest reply was
	 * ACK_LEARNING_OK or ACK_LEARNING.
	 */
	boolean 				mIsLearning				= false;
	/**
	 * FIFO of parsed replies: ackFromSIC201 appends and getAckPacket removes from the front, each
	 * under the list's own lock.
	 */
	List<HCBoxPacket>		mAckList				= new ArrayList<HCBoxPacket>();
	/**
	 * read keeps the next packet starting at offset 0; mReadBufPos counts the valid bytes.
	 */
	byte[]					mReadBuf				= new byte[2048];
	int						mReadBufPos				= 0;
	
	/**
	 * Set by ACK_UPGRADE_START; cleared by the error replies and by any reply that has no case in
	 * ackFromSIC201.
	 */
	boolean					mIsUpgrading			= false;
	
	
	public HCBox() {
	}//HCBox
	
	public synchronized boolean connect(String address) {
		// Discards any partial packet left from an earlier link, so parsing starts on a packet
		// boundary.
		mReadBufPos				= 0;
		
		mIsConnected			= super.connectSPP(address);
		
		return mIsConnected;
	}//connect
	
	@Override
	public synchronized void disconnect() {
		super.disconnect();
		
		mIsConnected			= false;
	}//disconnect


	public String getConnectedName() {
		return super.remoteName;
	}//getConnectedName
	
	public String getConnectedMACAddress() {
		return super.remoteAddress;
	}//getConnectedMACAddress
	
	
	public boolean isConnected() {
		return mIsConnected;
	}//isConnected
	
	public void cmdGetInformation() {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_GET_INFORMATION,null)).buffer);
		}
	}//cmdGetInformation
	
	public void cmdAuthentication(byte[] value) {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_AUTHENTICATION,value)).buffer);
		}
	}//cmdAuthentication
	
	public void cmdEnterLearningMode() {
		// The mode flag changes only when ACK_ENTER_LEARNING arrives, so a second call before that
		// reply sends the request again.
		if ((true==mIsConnected) && (false==mIsLearningMode)) {
			write((new HCBoxPacket(CMD_ENTER_LEARNING,null)).buffer);
		}
	}//cmdEnterLearningMode
	
	public void cmdLearningData() {
		if ((true==mIsConnected) && (true==mIsLearningMode)) {
			// Four zero data bytes give a 9-byte packet: B0 09 00 06 00 00 00 00 06.
			write((new HCBoxPacket(CMD_LEARNING_DATA,new byte[4])).buffer);
		}
	}//cmdLearningData
	
	public void cmdExitLearningMode() {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_EXIT_LEARNING,null)).buffer);
		}
	}//cmdExitLearningMode
	
	public void cmdShootingData(byte[] value) {
		if (true==mIsConnected) {
			if (true==mIsLearning) {	// in learning, need exit learning first. then shooting.
				THLLog.d("HCBox","Shooting in learning mode, exitLearning() called.");
				
				// The thread blocks 300 ms after the exit request before sending the shot;
				// mIsLearning itself clears only when the next reply is parsed.
				cmdExitLearningMode();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Data is the fixed prefix 02 00 FF FF followed by value, so a 3-byte value gives 7
			// data bytes and a 12-byte packet.
			byte[] raw_data = new byte[4+value.length];
			raw_data[0]			= 0x02;
			raw_data[1]			= 0x00;
			raw_data[2]			= (byte)0xFF;
			raw_data[3]			= (byte)0xFF;
			System.arraycopy(value, 0, raw_data, 4, value.length);
			
			write((new HCBoxPacket(CMD_SHOOTING_DATA,raw_data)).buffer);
		}
	}//cmdShootingData
	
	public void cmdShootingRepeat() {
		if (true==mIsConnected) {
			// Sent as one bare byte with no length or checksum.
			write(CMD_SHOOTING_REPEAT);
		}
	}//cmdShootingRepeat
	
	public void cmdRestartMain() {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_RESTART_MAIN,null)).buffer);
		}
	}//cmdRestartMain
	
	public void cmdTest(byte[] value) {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_TEST,value)).buffer);
		}
	}//cmdTest

	
	public void cmdUpgradeStart() {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_UPGRADE_START,null)).buffer);
		}
	}//cmdUpgradeStart
	
	public void cmdUpgradeData(byte[] fwData) {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_UPGRADE_DATA,fwData)).buffer);
		}
	}//cmdUpgradeData
	

	public void cmdEx1() {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_EX1,null)).buffer);
		}
	}//cmdEx1
	
	public void cmdEx2() {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_EX2,null)).buffer);
		}
	}//cmdEx2
	
	public void cmdEx3(byte value) {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_EX3,new byte[]{value})).buffer);
		}
	}//cmdEx3

	
	public void cmdLightOn(byte groupID,byte devID) {
		if (true==mIsConnected) {
			// Puts groupID in the top 3 bits and devID in the low 5, dropping bits beyond those
			// widths; every light command packs it the same way. Example: group 2 and device 5
			// give 0x40|0x05 = 0x45.
			byte id		= (byte)(((groupID<<5)&0xE0)|(devID&0x1F));
			write((new HCBoxPacket(CMD_LIGHT_ONOFF, new byte[]{0x0D,id,(byte)0x55,0x00,0x00})).buffer);
		}
	}//cmdLightOn
	
	public void cmdLightOff(byte groupID,byte devID) {
		if (true==mIsConnected) {
			byte id		= (byte)(((groupID<<5)&0xE0)|(devID&0x1F));
			write((new HCBoxPacket(CMD_LIGHT_ONOFF, new byte[]{0x0D,id,(byte)0xAA,0x00,0x00})).buffer);
		}
	}//cmdLightOff
	
	public void cmdLightDimming(byte groupID,byte devID,byte colorR,byte colorG,byte colorB) {
		if (true==mIsConnected) {
			byte id		= (byte)(((groupID<<5)&0xE0)|(devID&0x1F));
			// The green argument goes into the level slot, so the data reads 0D, id, green, red,
			// blue.
			byte level	= colorG;
			write((new HCBoxPacket(CMD_LIGHT_DIMMING, new byte[]{0x0D,id,level,colorR,colorB})).buffer);
		}
	}//cmdLightDimming
	
	public void cmdLightOnTimer(byte groupID,byte devID,int interval) {
		if (true==mIsConnected) {
			byte id		= (byte)(((groupID<<5)&0xE0)|(devID&0x1F));
			byte lb		= (byte)(interval);			// int little-end.
			// Only the low 16 bits of interval are sent: 300 (0x012C) gives lb 0x2C and hb 0x01,
			// and 70000 wraps to 4464.
			byte hb		= (byte)(interval>>8);
			byte[] cmd	= {0x0D,id,0x55,lb,hb};
			write((new HCBoxPacket(CMD_LIGHT_TIMER,cmd)).buffer);
		}
	}//cmdLightOnTimer
	
	public void cmdLightOffTimer(byte groupID,byte devID,int interval) {
		if (true==mIsConnected) {
			byte id		= (byte)(((groupID<<5)&0xE0)|(devID&0x1F));
			byte lb		= (byte)(interval);
			byte hb		= (byte)(interval>>8);
			byte[] cmd	= {0x0D,id,(byte)0xAA,lb,hb};
			write((new HCBoxPacket(CMD_LIGHT_TIMER,cmd)).buffer);
		}
	}//cmdLightOffTimer
	
	public void cmdGetStatus() {
		if (true==mIsConnected) {
			write((new HCBoxPacket(CMD_GET_STATUS, null)).buffer);
		}
	}//cmdGetStatus
	
	
	
	/**
	 * Parses one whole packet, whether cut from the stream or built by read for an error, and
	 * returns it after queueing it and updating state from its command byte.
	 */
	protected HCBoxPacket ackFromSIC201(byte[] ackPacket) {
		HCBoxPacket packet			= new HCBoxPacket(ackPacket);
		
		synchronized(mAckList) {
			// The packet is queued before the switch, so error and unknown replies also reach
			// getAckPacket.
			mAckList.add(packet);
		}
		
		mIsLearning					= false;
		
		switch(packet.packet_command) {
		case ACK_UPGRADE_START:
			THLLog.d("HCBox", "ACK_UPGRADE_START");
			mIsUpgrading 			= true;
			break;
			
		case ACK_UPGRADE_DATA:
			THLLog.d("HCBox", "ACK_UPGRADE_DATA");
			break;
		
		case ACK_UPGRADE_FAILED:
			THLLog.d("HCBox", "ACK_UPGRADE_FAILED");
			break;
			
		case ACK_ENTER_LEARNING:
			THLLog.d("HCBox", "ACK_ENTER_LEARNING");
			mIsLearningMode		= true;
			break;
			
		case ACK_EXIT_LEARNING:
			THLLog.d("HCBox", "ACK_EXIT_LEARNING");
			mIsLearningMode		= false;
			break;
			
		case ACK_LEARNING_DATA:
			THLLog.d("HCBox", "ACK_LEARNING_DATA, data("+packet.packet_length+")");
			break;
			
		case ACK_SHOOTING_DATA:
			THLLog.d("HCBox", "ACK_SHOOTING_DATA");
			mIsLearningMode		= false;
			break;
			
		case ACK_AUTHENTICATION:
			THLLog.d("HCBox", "ACK_AUTHENTICATION");
			break;
			
		case ACK_GET_INFORMATION:
			THLLog.d("HCBox", "ACK_GET_INFORMATION");
			break;
			
		case ACK_GET_STATUS:
			THLLog.e("HCBox", "ACK_GET_STATUS");
			break;
			
		case ACK_LEARNING_OK:
			THLLog.d("HCBox", "ACK_LEARNING_OK");
			mIsLearning		= true;
			break;
			
		case ACK_LEARNING:
			THLLog.d("HCBox", "ACK_LEARNING");
			mIsLearning		= true;
			break;
			
		case ACK_TEST:
			THLLog.d("HCBox", "ACK_TEST");
			break;
			
		case ACK_LIGHTING:
			THLLog.e("HCBox", "ACK_LIGHTING");
			break;
			
		case ACK_EX1:
			THLLog.e("HCBox", "ACK_EX1");
			break;
			
		case ACK_EX2:
			THLLog.e("HCBox", "ACK_EX2");
			break;
			
		case ACK_EX3:
			THLLog.e("HCBox", "ACK_EX3");
			break;
			
		case ACK_ERROR:
			THLLog.e("HCBox", "ACK_ERROR");
			mIsUpgrading	= false;
			break;
			
		case ACK_READ_HEADER_ERROR:
			THLLog.e("HCBox", "ACK_READ_HEADER_ERROR");
			mIsUpgrading	= false;
			break;
			
		case ACK_READ_LEN_ERROR:
			THLLog.e("HCBox", "ACK_READ_LEN_ERROR");
			mIsUpgrading	= false;
			break;
			
		// Replies with no case of their own, such as ACK_RESTART_MAIN and ACK_UNKNOWN1, land here
		// and also end the upgrade state.
		default:
			THLLog.d("HCBox", "ACK unknown.");
			mIsUpgrading 	= false;
			break;
		}
		
		return packet;
	}//ackFromSIC201
	
	public boolean isLearningMode() {
		return mIsLearningMode;
	}//isLearningMode
	
	public boolean isLearning() {
		return mIsLearning;
	}//isLearning
	
	public boolean hasAckPacket() {
		return !mAckList.isEmpty();
	}//hasAckPacket
	
	/**
	 * Removes and returns the oldest queued reply, or null when none is waiting.
	 */
	public HCBoxPacket getAckPacket() {
		HCBoxPacket result	= null;
		if (hasAckPacket()) {
			synchronized(mAckList) {
				result	= mAckList.remove(0);
			}
		}
		return result;
	}//getAckPacket
	
	
	/**
	 * Logs a framed packet by its fields and anything else as raw hex, then writes the whole
	 * array. An IOException disconnects, so later commands are dropped.
	 */
	@Override
	public void write(byte[] buf) {
		if (true == mIsConnected) {
			
			try {
				if (CMD_HEADER==buf[0]) {
					// a packet.
					String strLog	= "write(), header("+Util.toHexString(buf[0])+"), len("+Util.toHexString(buf,1,2)+"), cmd("+Util.toHexString(buf[3])+"), crc("+Util.toHexString(buf[buf.length-1])+")";
					if (4+1 < buf.length) {
						// have data
						strLog	+= "\n    data("+Util.toHexString(buf,4,(buf.length-4-1))+")";
					}
					THLLog.d("HCBox", strLog);
				}
				else {
					THLLog.d("HCBox","write(), len("+buf.length+"), raw("+Util.toHexString(buf)+").");
				}
				
				super.btOutStream.write(buf);
			} catch (IOException e) {
				THLLog.e("HCBox", "write failed.", e);
				disconnect();
			}
		}
		
	}//write
	
	@Override
	public void write(byte data) {
		if (true == mIsConnected) {
			
			THLLog.d("HCBox","write("+Util.toHexString(data)+").");
			
			try {
				btOutStream.write(data);
			} catch (IOException e) {
				THLLog.e("HCBox", "write error.", e);
				disconnect();
			}
		}
	}//write
	
	/**
	 * Does one read step without waiting. It returns 0 when the link is down or nothing is
	 * available. Otherwise it appends what arrived, hands every complete packet to ackFromSIC201,
	 * and returns the count of bytes still buffered.
	 */
	@Override
	public int read() {
		int result			= 0;
		
		if (true == mIsConnected) {
			int readLen				= 0;
			byte[] tmpBuf			= new byte[1024];
			
			try {
				if (btInStream.available() <= 0) {
					return result;
				}
				// Reads only as much as fits in the free part of mReadBuf, so the copy below
				// cannot overrun it; with mReadBufPos at 2000, at most 48 bytes are taken.
				readLen				= btInStream.read(tmpBuf, 0, Math.min(tmpBuf.length, mReadBuf.length - mReadBufPos));
			} catch (IOException e) {
				// After a failure readLen stays 0, so nothing is parsed and 0 is returned.
				e.printStackTrace();
				// the link is gone.
				disconnect();
			}
			
			if (readLen > 0) {
				System.arraycopy(tmpBuf, 0, mReadBuf, mReadBufPos, readLen);
				mReadBufPos			+= readLen;
				
				// process
				while (2 < mReadBufPos) {
					// The loop needs at least 3 bytes before the header and the 2-byte length can
					// be read.
					byte header		= mReadBuf[0];
					if (CMD_HEADER != header) {
						// error header, clean it.
						THLLog.d("HCBox","error header("+header+"), len("+readLen+"), raw("+Util.toHexString(mReadBuf,0,mReadBufPos)+").");
						
						// A bad first byte drops the whole buffer instead of searching for the
						// next header.
						mReadBufPos		= 0;
						
						// ack error
						ackFromSIC201((new HCBoxPacket(ACK_READ_HEADER_ERROR,null)).buffer);
						
						break;
					}
					
					// The length counts the whole packet, header and checksum included, as an
					// unsigned little-endian value: the bytes 05 00 give 5.
					int packetLen			= ByteBuffer.wrap(mReadBuf, 1, 2).order(ByteOrder.LITTLE_ENDIAN).getShort()&0x0000FFFF;
					
					// A zero length, or one larger than the 2048-byte buffer, can never be
					// completed, so the buffer is dropped.
					if ((packetLen<=0) || (mReadBuf.length < packetLen)) {
						mReadBufPos		= 0;
						
						// error, clean all.
						THLLog.e("HCBox","error packet len("+packetLen+").");
						// ack error
						ackFromSIC201((new HCBoxPacket(ACK_READ_LEN_ERROR,null)).buffer);
						break;
					}
					
					// A partial packet stays buffered and the next read call continues filling it.
					if (mReadBufPos < packetLen) {
						THLLog.d("HCBox","read next. packet len("+packetLen+"), keep len("+mReadBufPos+")");
						// need read more data.
						break;
					}
					
					// ok, get a packet.
					byte[] packetData	= new byte[packetLen];
					System.arraycopy(mReadBuf, 0, packetData, 0, packetLen);
					
					ackFromSIC201(packetData);
					
					// Example: 8 bytes hold a 5-byte packet and the start of a 6-byte one. After
					// dispatch, 3 bytes move to offset 0; the loop sees a length of 6, which is
					// more than 3, and stops; read returns 3.
					if (mReadBufPos == packetLen) {
						// read out all.
						mReadBufPos		= 0;
					}
					else {
						// keep data.
						mReadBufPos		-= packetLen;
						System.arraycopy(mReadBuf, packetLen, mReadBuf, 0, mReadBufPos);
					}
				}
				
				result					= mReadBufPos;
			}
		}
		
		
		return result;
	}//read

}
