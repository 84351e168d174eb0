/*
 * Holds one mouse report; clear resets movement and wheel but keeps the button byte.
 */
package com.ZenlaVan.BLE.iReemo2;

public class THLMouse {
	
	public byte		button = 0;
	public short	dX = 0;
	public short	dY = 0;
	public short	wheel = 0;
	
	public void clear() {
		dX = 0;
		dY = 0;
		wheel = 0;
	}

}
