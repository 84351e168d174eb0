/*
 * Checks CircleByteBuffer as a fixed-size FIFO: data wraps past the array's end, and an add or
 * read that does not fully fit changes nothing.
 */
package com.ZenlaVan.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CircleByteBufferTest {

	@Test
	public void fifoWrapsAroundTheEnd() {
		CircleByteBuffer ring = new CircleByteBuffer(8);
		assertTrue(ring.add(new byte[] { 1, 2, 3, 4, 5, 6 }));
		byte[] out = new byte[4];
		assertTrue(ring.read(out));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, out);
		// After reading 4 of 6 bytes, 5 and 6 remain; adding five bytes from offset 1, then 12,
		// wraps past the end and fills all 8 places.
		assertTrue(ring.add(new byte[] { 9, 7, 8, 9, 10, 11 }, 1, 5));
		assertTrue(ring.add((byte) 12));
		assertTrue(ring.isFull());
		out = new byte[8];
		assertTrue(ring.read(out, 0, 8));
		assertArrayEquals(new byte[] { 5, 6, 7, 8, 9, 10, 11, 12 }, out);
		assertEquals(0, ring.dataLength());
	}

	@Test
	public void addsAndReadsAreAllOrNothing() {
		CircleByteBuffer ring = new CircleByteBuffer(4);
		assertTrue(ring.add(new byte[] { 1, 2, 3 }));
		// Only one place is free, so both bytes are refused and the count stays 3; reading 4 bytes
		// when 3 are stored fails the same way.
		assertFalse(ring.add(new byte[] { 4, 5 }));
		assertFalse(ring.read(new byte[4]));
		assertFalse(ring.read(new byte[4], 0, 4));
		assertEquals(3, ring.dataLength());
		assertTrue(ring.add((byte) 4));
		assertFalse(ring.add((byte) 5));
		assertEquals(1, ring.read());
		ring.clear();
		// read() on an empty buffer returns 0.
		assertEquals(0, ring.read());
		assertEquals(0, ring.dataLength());
	}
}
