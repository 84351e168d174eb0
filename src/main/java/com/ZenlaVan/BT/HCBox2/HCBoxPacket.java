/*
 * Builds and parses frames laid out as: header byte, little-endian 16-bit total length, command
 * byte, data, one-byte checksum. compose fills the fields and returns the bytes to send, and
 * decompose fills the same fields from received bytes. Both are reached through the constructors,
 * so a packet is either composed or decoded when it is created.
 */
package com.ZenlaVan.BT.HCBox2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HCBoxPacket {
	
	/**
	 * For a decoded packet this is the caller's own array, and it becomes null if decoding rejects
	 * the bytes.
	 */
	public byte[] buffer = null;
	
	public byte packet_header = HCBox.CMD_HEADER;

	public int packet_length = 0;

	public byte packet_command = 0;

	public byte[] packet_data = null;
	
	public byte packet_crc = 0;
	
	public HCBoxPacket() {
		
	}
	
	public HCBoxPacket(byte cmd) {
		buffer = compose(cmd, null);
	}
	
	public HCBoxPacket(byte cmd, byte[] data) {
		buffer = compose(cmd, data);
	}
	
	public HCBoxPacket(byte[] buf) {
		buffer  = buf;
		decompose(buffer);
	}
	
	public void reset() {
		buffer = null;
		packet_header = HCBox.CMD_HEADER;
		packet_length = 0;
		packet_command = 0;
		packet_data = null;
		packet_crc = 0;
	}

	protected byte[] compose(byte cmd, byte[] data) {
		int data_length = 0;
		if (null != data) {
			data_length = data.length;
		}
		
		//Header[1] Length[2] Command[1] Data[n] CRC[1]
		packet_length = (short) (1 + 2 + 1 + data_length + 1);
		
		ByteBuffer bb = ByteBuffer.allocate(packet_length);
		
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		//header[1]
		packet_header = HCBox.CMD_HEADER;
		bb.put(packet_header);
		
		//length[2]
		bb.putShort((short)packet_length);
		
		//command[1]
		packet_command = cmd;
		bb.put(packet_command);
		
		//data[n]
		packet_data = data;
		if (null != packet_data) {
			bb.put(packet_data);
		}
		
		//crc[1]
		packet_crc = cmd;
		if (null != packet_data) {
			for (byte b : data) {
				packet_crc += b;
			}
		}
		bb.put(packet_crc);
		
		return bb.array();
	}
	
	/**
	 * Returns the command byte as a sign-extended int (0x85 comes back as -123), or 0 when the
	 * packet is rejected.
	 */
	protected int decompose(byte[] packet) {
		int command = 0x00;
		
		// A packet shorter than its length field is incomplete and rejected too.
		if (5 > packet.length || packet.length < (ByteBuffer.wrap(packet, 1, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF)) {
			// Clears buffer too, so a rejected packet has a null buffer and command 0.
			reset();
		} else {
			ByteBuffer bb = ByteBuffer.wrap(packet);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			
			//header[1]
			packet_header = bb.get();

			//length[2]
			packet_length = bb.getShort();

			//command[1]
			packet_command = bb.get();
			command = packet_command;
			
			//data[n]
			packet_data = null;
			// Data length is the total length minus the 5 fixed bytes, and the checksum is read
			// right after the data; a length of 8 gives 3 data bytes and the checksum at index 7.
			if (5 < packet_length) {
				int data_len = (short) (packet_length - 1-2-1-1);
				if (0 < data_len) {
					packet_data = new byte[data_len];
					bb.get(packet_data, 0, data_len);
				}
			}
			
			//crc[1]
			packet_crc = bb.get();
		}
		
		return command;
	}
}
