package com.ZenlaVan.BT.Dongle;

/**
 * One entry of HIDKey's table: the modifier and the key code that type a character.
 */
public class KeyCode {

	public byte modifier;

	public byte code;

	/**
	 * Both bytes are stored as given, without checks, and the fields stay public and writable.
	 */
	public KeyCode(byte modifier, byte code) {
		this.modifier = modifier;
		this.code = code;
	}
}
