/*
 * Decodes a payload of 10 or more bytes: the first 6 become the hex string hexID, bytes 6 to 9
 * fill the single-byte fields, and the rest go to reserve. A null or shorter array keeps the
 * defaults, and reserve stays null at exactly 10 bytes.
 */
package com.ZenlaVan.BT.HCBox;

import com.ZenlaVan.Util.Util;

public class HCBoxInfo {
	public String						name			= "";
	public String						address		= "";
	
	public String						hexID			= "";
	
	public byte							irOutputPort	= (byte)0x00;
	public byte							mcuMinorVersion	= (byte)0x00;
	public byte							mcuMajorVersion	= (byte)0x00;
	public byte							batteryStatus	= (byte)0x00;
	
	public byte[]						reserve			= null;
	
	public HCBoxInfo(byte[] value) {
		if ((null!=value) && (10<=value.length)) {
			hexID						= Util.toHexString(value, 0, 6);	// 6 hex byte
			irOutputPort				= value[6];
			mcuMinorVersion				= value[7];
			mcuMajorVersion				= value[8];
			batteryStatus				= value[9];
			
			if (10 < value.length) {
				reserve					= new byte[value.length - 10];
				System.arraycopy(value, 10, reserve, 0, reserve.length);
			}
		}
	}//HCBoxInfo
}
