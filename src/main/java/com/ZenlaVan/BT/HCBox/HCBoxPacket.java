/*
 * Builds and splits the box's packets, laid out as header byte, 16-bit little-endian total length,
 * command byte, optional data and a one-byte checksum. The command constructors fill buffer
 * through compose. The byte-array constructor keeps the given array and fills the public fields
 * from it through decompose.
 */
package com.ZenlaVan.BT.HCBox;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HCBoxPacket {
	public byte[]						buffer			= null;
	
	public byte							packet_header	= HCBox.CMD_HEADER;
	public int							packet_length	= 0;
	public byte							packet_command	= (byte)0x00;
	public byte[]						packet_data		= null;
	public byte							packet_crc		= (byte)0x00;
	
	public HCBoxPacket() {
	}//HCBoxPacket
	
	public HCBoxPacket(byte cmd) {
		buffer			= compose(cmd,null);
	}//HCBoxPacket
	
	public HCBoxPacket(byte cmd, byte[] data) {
		buffer			= compose(cmd,data);
	}//HCBoxPacket
	
	public HCBoxPacket(byte[] buf) {
		buffer			= buf;
		decompose(buffer);
	}//HCBoxPacket
	
	public void reset() {
		buffer			= null;
		
		packet_header	= HCBox.CMD_HEADER;
		packet_length	= 0;
		packet_command	= (byte)0x00;
		packet_data		= null;
		packet_crc		= (byte)0x00;
	}//reset
	
	/**
	 * Example: command 0x27 with data {0x01} gives a length of 6 and the bytes B0 06 00 27 01 28,
	 * the checksum being command plus data bytes modulo 256. CMD_SHOOTING_REPEAT alone becomes a
	 * single bare byte.
	 */
	protected byte[] compose(byte cmd, byte[] data) {
		byte[] result	= null;
		if (HCBox.CMD_SHOOTING_REPEAT == cmd) {
			result		= new byte[1];
			result[0]	= cmd;
		}
		else {
			int data_length	= 0;
			if (null!=data)
				data_length	= data.length;
			
			packet_length=(short) (4 + data_length + 1);
			ByteBuffer bb = ByteBuffer.allocate(packet_length);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			
			packet_header = HCBox.CMD_HEADER;
			bb.put(packet_header);
			
			bb.putShort((short) packet_length);
			
			packet_command = cmd;
			bb.put(packet_command);
			
			packet_data = data;
			if (null != packet_data)
				bb.put(packet_data);
			
			packet_crc = cmd;
			if (null != packet_data)
				for (byte b : data)
					packet_crc += b;
			bb.put(packet_crc);
			
			result		= bb.array();
		}
		
		return result;
	}//compose
	
	/**
	 * Arrays under 5 bytes reset every field, buffer included. Otherwise the data length is the
	 * length field minus 5, header and checksum are stored as read, and the command is returned
	 * widened to int, so 0xB4 comes back as -76.
	 */
	protected int decompose(byte[] packet) {
		int result=0;
		
		if (5 > packet.length) {
			// error, not a packet.
			reset();
		}
		else {
			ByteBuffer bb		= ByteBuffer.wrap(packet);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			
			packet_header		= bb.get();
			packet_length		= bb.getShort();
			packet_command		= bb.get();
			
			// data
			packet_data			= null;
			if (5 < packet_length) {
				// have data
				int data_len = (short) (packet_length-1-2-1-1);
				if (0 < data_len) {
					packet_data	= new byte[data_len];
					bb.get(packet_data,0,data_len);
				}
			}
			
			packet_crc		= bb.get();
			
			result			= packet_command;
		}
		
		return result;
	}//decompose
	
}
