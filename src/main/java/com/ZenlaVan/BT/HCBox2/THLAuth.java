/*
 * Implements a challenge and response exchange. generateAuthentication builds a 7-byte
 * little-endian challenge (a filler short, a random short, an index byte, an operand short) and
 * keeps the index and operand in static fields. getAuthResult applies the operation they select to
 * a peer's value through calcResult. generateResult answers a received challenge without touching
 * that state. Because the state is static, only one challenge is pending across all callers, and
 * generateAuthenticationForTest overwrites it as well.
 */
package com.ZenlaVan.BT.HCBox2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Random;

public class THLAuth {
	
	static final int ALGOR_SHL = 0;
	
	static final int ALGOR_XOR = 1;
	
	static final int ALGOR_AND = 2;
	
	static final int ALGOR_SHR = 3;
	
	static final int ALGOR_XAND = 4;
	
	static final int ALGOR_OR = 5;
	
	/**
	 * The last challenge's index and operand; getAuthResult is meaningful only after one of the
	 * generate methods has run.
	 */
	static byte mIndex = 0;
	static short mData = 0;
	
	public static byte[] generateAuthentication() {
		Random r = new SecureRandom();
		int result = r.nextInt() & 0xffff;

		mIndex = (byte) (r.nextInt() & 0xff);

		// The operation is the unsigned index mod 6; for example, index 0xC9 is 201, and 201 % 6 =
		// 3, which selects ALGOR_SHR.
		int realIndex = (0xff & mIndex) % 6;
		if (ALGOR_SHL == realIndex || ALGOR_SHR == realIndex) {
			// Shift operands are kept from 1 to 15, so a 16-bit value always changes and is never
			// shifted out entirely.
			mData = (short) (r.nextInt(15) + 1);
		} else {
			mData = (short) (r.nextInt() & 0xffff);
		}

		// Byte layout: 0-1 filler, 2-3 the random value, 4 the index, 5-6 the operand.
		ByteBuffer bb = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort((short) (r.nextInt() & 0xffff));
		bb.putShort((short) result);
		bb.put(mIndex);
		bb.putShort(mData);

		return bb.array();
	}
	
	public static byte[] generateAuthenticationForTest() {
		Random r = new Random();
		int result = r.nextInt() & 0xffff;

		// Once the index is in the range 0 to 5, each call moves to the next operation and wraps
		// from 5 back to 0, so every operation is exercised in turn.
		mIndex += 1;
		if (5 < mIndex) {
			mIndex = 0;
		}

		int realIndex = (0xff & mIndex) % 6;
		if (ALGOR_SHL == realIndex || ALGOR_SHR == realIndex) {
			mData = (short) (r.nextInt(15) + 1);
		} else {
			mData = (short) (r.nextInt() & 0xffff);
		}

		ByteBuffer bb = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort((short) (r.nextInt() & 0xffff));
		bb.putShort((short) result);
		bb.put(mIndex);
		bb.putShort(mData);

		return bb.array();
	}
	
	public static short getAuthResult(short rand) {
		return calcResult(rand, mData, mIndex);
	}
	
	static short calcResult(short rand, short data, byte index) {
		// For a shift left the result is truncated to 16 bits: rand 0x1234 with data 4 gives
		// 0x2340.
		int intIndex = (0xff & index) % 6;
		short result = 0;
		switch (intIndex) {
		case ALGOR_SHL:
			result = (short) (rand << data);
			break;
		case ALGOR_SHR:
			// The mask makes the shift unsigned, so 0x8000 shifted by 1 gives 0x4000 with no sign
			// bit copied in.
			result = (short) ((0xffff & rand) >>> data);
			break;
		case ALGOR_AND:
			result = (short) (rand & data);
			break;
		case ALGOR_OR:
			result = (short) (rand | data);
			break;
		case ALGOR_XOR:
			result = (short) (rand ^ data);
			break;
		case ALGOR_XAND:
			// The complement of XOR: rand 0x00FF with data 0x0F0F gives 0x0FF0 after XOR, then
			// 0xF00F.
			result = (short) ~(rand ^ data);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Uses the same layout as a challenge: bytes 0-1 hold a fresh random value, 2-3 that value run
	 * through the challenge's operation, and 4-6 random filler for the index and operand.
	 */
	public static byte[] generateResult(byte index, short data) {
		Random r = new SecureRandom();
		short rand = (short) (r.nextInt() & 0xffff);
		short result = calcResult(rand, data, index);
		byte tmpIndex = (byte) (r.nextInt() & 0xff);
		short tmpData = (short) (r.nextInt() & 0xffff);
		
		ByteBuffer bb = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort(rand);
		bb.putShort(result);
		bb.put(tmpIndex);
		bb.putShort(tmpData);
		
		return bb.array();
	}
}
