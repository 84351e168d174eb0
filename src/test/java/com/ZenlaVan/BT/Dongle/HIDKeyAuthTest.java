/*
 * Checks HIDKey's mapping of characters to a modifier and a key code, its keypad digits, and that
 * an answer from THLAuth to its own challenge passes its own check.
 */
package com.ZenlaVan.BT.Dongle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HIDKeyAuthTest {

	@Test
	public void charactersGiveModifierAndKey() {
		String chars = "aZ5 ~\n";
		// Entries line up by index with chars: 'Z' and '~' need left shift, and the newline maps
		// to 0 for both modifier and key.
		byte[] modifiers = { 0, HIDKey.KEY_MODIFIER_LSHIFT, 0, 0, HIDKey.KEY_MODIFIER_LSHIFT, 0 };
		byte[] keys = { HIDKey.KEY_A, HIDKey.KEY_Z, HIDKey.KEY_5, HIDKey.KEY_SPACE, HIDKey.KEY_GRAVE, 0 };
		for (int i = 0; i < chars.length(); i++) {
			byte c = (byte) chars.charAt(i);
			assertEquals("modifier of " + chars.charAt(i), modifiers[i], HIDKey.getVisibleKeyModifier(c));
			assertEquals("key of " + chars.charAt(i), keys[i], HIDKey.getVisibleKeyCode(c));
		}
	}

	@Test
	public void digitsGiveKeypadCodes() {
		assertEquals(HIDKey.KEY_KP0, HIDKey.getKeyPadNumCode((byte) '0'));
		assertEquals(HIDKey.KEY_KP1, HIDKey.getKeyPadNumCode((byte) '1'));
		assertEquals(HIDKey.KEY_KP9, HIDKey.getKeyPadNumCode((byte) '9'));
	}

	@Test
	public void authResultChecksForEveryOperation() {
		for (int i = 0; i < 6; i++) {
			// Here the challenge's byte 0 and its little-endian short at offset 1 feed
			// generateResult; the answer's short at offset 2 must equal getAuthResult of its short
			// at 0.
			ByteBuffer challenge = ByteBuffer.wrap(THLAuth.generateAuthenticationForTest()).order(ByteOrder.LITTLE_ENDIAN);
			ByteBuffer answer = ByteBuffer.wrap(THLAuth.generateResult(challenge.get(0), challenge.getShort(1)))
					.order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(answer.getShort(2), THLAuth.getAuthResult(answer.getShort(0)));
		}
		// Index 6 is operation 0: or.
		assertEquals((short) 0x1234, THLAuth.calcResult((short) 0x1200, (short) 0x0034, (byte) 6));
	}
}
