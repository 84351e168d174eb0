package com.ZenlaVan.BT.Dongle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Random;

/**
 * This is the authentication key of firmware level.<br>
 *
 */
public class THLAuth {

	/** The Constant ALGOR_AND. */
	final static int ALGOR_AND = 1;
	
	/** The Constant ALGOR_XOR. */
	final static int ALGOR_XOR = 2;
	
	/** The Constant ALGOR_SHL. */
	final static int ALGOR_SHL = 3;
	
	/** The Constant ALGOR_SHR. */
	final static int ALGOR_SHR = 4;
	
	/** The Constant ALGOR_XAND. */
	final static int ALGOR_XAND = 5;
	
	/** The Constant ALGOR_OR. */
	final static int ALGOR_OR = 0;
	
	/** The m index. */
	static byte mIndex = 0;
	
	/** The m data. */
	static short mData = 0;

	/**
	 * Generate authentication.<br>
	 *
	 * @return the byte[]
	 */
	public static byte[] generateAuthentication() {
		Random r = new SecureRandom();
		// The algorithm is (mIndex & 0xFF) % 6. The mask matters because byte is signed: (byte)
		// 0xFF gives 255 % 6 = 3 (shift left), not -1.
		mIndex = (byte) (r.nextInt() & 0xFF);
		if (((mIndex & 0xFF) % 6 == ALGOR_SHL)
				|| ((mIndex & 0xFF) % 6 == ALGOR_SHR)) {
			// A count of 16 or more would make both shifts return 0, and a count of 0 would return
			// rand unchanged.
			mData = (short) (r.nextInt(15) + 1); // shift count 1..15
		} else {
			mData = (short) (r.nextInt() & 0xFFFF);
		}
		// Three bytes: the index, then data little-endian. Index 0x07 with data 0x1234 gives 07 34
		// 12.
		ByteBuffer bb = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN);
		bb.put(mIndex);
		bb.putShort(mData);
		return bb.array();
	}

	/**
	 * Use algorithm test sequence (0 1 2 3 4 5 0 1 2...).
	 *
	 * @return the byte[]
	 * @hide
	 */
	public static byte[] generateAuthenticationForTest() {
		Random r = new Random();
		// Starting from 0, the first call yields 1, and the value wraps to 0 after 5.
		mIndex = (byte) (mIndex + 1);
		if (5 < mIndex) {
			mIndex = 0;
		}

		if (((mIndex & 0xFF) % 6 == ALGOR_SHL)
				|| ((mIndex & 0xFF) % 6 == ALGOR_SHR)) {
			mData = (short) (r.nextInt(15) + 1); // shift count 1..15
		} else {
			mData = (short) (r.nextInt() & 0xFFFF);
		}
		ByteBuffer bb = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN);
		bb.put(mIndex);
		bb.putShort(mData);
		return bb.array();
	}

	/**
	 * Gets the auth result.<br>
	 *
	 * @param rand The rand
	 * @return the auth result
	 */
	public static short getAuthResult(short rand) {
		// Uses the challenge from the most recent generate call; a newer call overwrites mIndex
		// and mData.
		return calcResult(rand, mData, mIndex);
	}

	/**
	 * Calculate the result of arguments input.<br>
	 *
	 * @param rand The rand
	 * @param data The data
	 * @param index The index
	 * @return the short
	 */
	static short calcResult(short rand, short data, byte index) {
		short tmp = 0;
		switch ((index & 0xFF) % 6) {
		case ALGOR_SHL: // shift left
			tmp = (short) (rand << data);
			break;
		case ALGOR_SHR: // shift right
			tmp = (short) ((rand & 0xFFFF) >>> data);
			break;
		case ALGOR_AND: // and operator
			tmp = (short) (rand & data);
			break;
		case ALGOR_OR: // or operator
			tmp = (short) (rand | data);
			break;
		case ALGOR_XAND: // xand operator
			tmp = (short) ~(rand ^ data);
			break;
		case ALGOR_XOR: // xor operator
			tmp = (short) (rand ^ data);
			break;
		default:
			tmp = 0;
			break;
		}
		return tmp;
	}

	/**
	 * Generate the result of arguments input.<br>
	 *
	 * @param index The index
	 * @param data The data
	 * @return the byte[]
	 * @hide
	 */
	public static byte[] generateResult(byte index, short data) {
		Random r = new SecureRandom();
		short rand = (short) (r.nextInt() & 0xFFFF);
		short result = calcResult(rand, data, index);
		// Four bytes little-endian: rand, then its result.
		ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort(rand);
		bb.putShort(result);
		return bb.array();
	}
}
