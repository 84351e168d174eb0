/*
 * Decodes a device info payload: an 8-byte id kept as a hex string, then the minor, major,
 * fw_state and state bytes, then 4 reserve bytes. Null input or input under 16 bytes leaves every
 * field at its default, and name and address are never set here.
 */
package com.ZenlaVan.BT.HCBox2;

import com.ZenlaVan.Util.Util;

public class HCBoxInfo {
	
	public String name = "";
	
	public String address = "";
	
	public String hexID = "";
	
	public byte minor = 0;
	
	public byte major = 0;
	
	public byte fw_state = 0;
	
	public byte state = 0;
	
	public byte[] reserve = new byte[4];
	
	public HCBoxInfo(byte[] data) {
		// 8 id + 2 version + 2 state + 4 reserve = 16 bytes minimum; any extra bytes are ignored.
		if (null != data && (8+2+2+ reserve.length) <= data.length) {
				
			int pos = 0;
			
			//id
			hexID = Util.toHexString(data, pos, 8);
			pos += 8;
			
			//minor
			minor = data[pos++];
			
			//major
			major = data[pos++];
			
			//fw_state
			fw_state = data[pos++];
			
			//state
			state = data[pos++];
			
			//reserve
			if (0 < reserve.length) {
				System.arraycopy(data, pos, reserve, 0, reserve.length);
			}
		}
	}
}
