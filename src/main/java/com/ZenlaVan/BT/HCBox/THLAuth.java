/*
 * Builds and answers a 7-byte challenge in which a 16-bit value is combined with an operand by one
 * of six bit operations. generateAuthentication picks a random index, whose value modulo 6 selects
 * the operation, and a random operand, stores both in static fields and packs them with random
 * filler. getAuthResult then uses that same process-wide state to compute the expected answer for
 * a given rand, and a new generate call replaces the state. generateResult is the answering side:
 * it applies a given index and operand to a fresh random value and packs both in the same layout.
 */
package com.ZenlaVan.BT.HCBox;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class THLAuth {

	static final int		ALGOR_SHL				= 0;	//		result = rand << data
	static final int		ALGOR_XOR				= 1;	//		result = rand xor data
	static final int		ALGOR_AND				= 2;	//		result = rand and data
	
	static final int		ALGOR_SHR				= 3;	//		result = rand >>> data
	static final int		ALGOR_XAND				= 4;	//		result = not(rand xor data)
	
	static final int		ALGOR_OR				= 5;	//		result = rand or data
	
	/**
	 * Index and operand of the last challenge, shared by every caller in the process and read by
	 * getAuthResult.
	 */
	static byte				mIndex					= 0;
	static short			mData					= 0;
	
	public static byte[] generateAuthentication() {
		Random random		= new Random();
		short result		= (short)(random.nextInt()&0xFFFF);
		
		mIndex		= (byte)(random.nextInt()&0xFF);
		// The unsigned index modulo 6 picks the case: 0xFA is 250, and 250 % 6 = 4 selects
		// ALGOR_XAND.
		switch ((mIndex&0xFF)%6) {
		case ALGOR_SHL:
			/* fall through */
		case ALGOR_SHR:
			mData = (short)(random.nextInt(15)+1);	// 1~15, shift amount must be less than 16.
			break;
		default:
			mData = (short)(random.nextInt()&0xFFFF);
			break;
		}
		
		// Little-endian layout: bytes 0-1 random filler, 2-3 another random short, 4 the index,
		// 5-6 the operand.
		ByteBuffer bb		= ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
		
		bb.putShort((short)(random.nextInt()&0xFFFF));
		bb.putShort(result);
		bb.put(mIndex);
		bb.putShort(mData);
		
		return bb.array();
	}//generateAuthentication
	
	public static byte[] generateAuthenticationForTest() {
		Random random		= new Random();
		short result		= (short)(random.nextInt()&0xFFFF);
		
		// Steps the index through 0 to 5 in turn instead of drawing it, so successive calls cover
		// each operation.
		mIndex++;
		if (5 < mIndex) {
			mIndex = ALGOR_SHL;
		}
		
		switch ((mIndex&0xFF)%6) {
		case ALGOR_SHL:
			/* fall through */
		case ALGOR_SHR:
			mData = (short)(random.nextInt(15)+1);	// 1~15, shift amount must be less than 16.
			break;
		default:
			mData = (short)(random.nextInt()&0xFFFF);
			break;
		}
		
		ByteBuffer bb		= ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
		
		bb.putShort((short)(random.nextInt()&0xFFFF));
		bb.putShort(result);
		bb.put(mIndex);
		bb.putShort(mData);
		
		return bb.array();
	}//generateAuthenticationForTest
	
	public static short getAuthResult(short rand) {
		return calcResult(rand,mData,mIndex);
	}//getAuthResult
	
	static short calcResult(short rand,short data,byte index) {
		short result		= 0;
		// Uses the same unsigned modulo as the generators, so index bytes above 127 still select a
		// case.
		int intIndex		= (index&0xFF)%6;
		
		switch (intIndex) {
		case ALGOR_SHL:
			// Bits pushed past bit 15 are lost in the cast: 0x1234 << 4 is 0x12340, kept as
			// 0x2340.
			result = (short)(rand<<data);
			break;
		// Example: 0x1234 ^ 0x00FF = 0x12CB.
		case ALGOR_XOR:
			result = (short)(rand^data);
			break;
		case ALGOR_AND:
			result = (short)(rand&data);
			break;
		case ALGOR_SHR:
			// Masking first stops sign extension: 0xF000 >>> 4 gives 0x0F00, while the negative
			// short unmasked would leave 0xFF00 in the low bits.
			result = (short)((0xFFFF&rand)>>>data);
			break;
		case ALGOR_XAND:
			result = (short)(~(rand^data));
			break;
		case ALGOR_OR:
			result = (short)(rand|data);
			break;
		default:
			// error !!
			break;
		}
		
		
		return result;
	}//calcResult
	
	public static byte[] generateResult(byte index,short data) {
		Random random		= new Random();
		short rand			= (short)(random.nextInt()&0xFFFF);
		
		short authResult	= calcResult(rand,data,index);
		
		// The index and operand slots get random bytes; only the first four bytes carry the
		// answer.
		byte tmpIndex		= (byte)(random.nextInt()&0xFF);
		short tmpData		= (short)(random.nextInt()&0xFFFF);
		
		ByteBuffer bb		= ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
		
		bb.putShort(rand);
		bb.putShort(authResult);
		bb.put(tmpIndex);
		bb.putShort(tmpData);
		
		return bb.array();
	}//generateResult
	
}//THLAuth
