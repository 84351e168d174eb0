/*
 * Exercises this package's HCBox over the shadowed RFCOMM socket through Spp. Commands go out as
 * checksummed 0xB0 frames, incoming bytes are split into acks that queue in order, and long
 * packets may arrive in pieces. Bad headers and lengths become error acks, and a failing stream
 * drops the connection.
 */
package com.ZenlaVan.BT.HCBox2;

import static com.ZenlaVan.BT.Spp.ADDR;
import static com.ZenlaVan.BT.Spp.bytes;
import static com.ZenlaVan.BT.Spp.received;
import static com.ZenlaVan.BT.Spp.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ZenlaVan.BT.Spp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class HCBox2Test {
	HCBox box = new HCBox();

	@Test
	public void commandsGoOutAsPackets() throws IOException {
		assertTrue(box.connect(ADDR));
		box.cmdGetInfo();
		assertArrayEquals(bytes(0xB0, 5, 0, 0x01, 0x01), received(5));
		box.cmdShooting((byte) 2, (byte) 10, bytes(0x20, 0x30));
		// Length 9 is the 3 header bytes, the command, the two parameters, the two data bytes and
		// the checksum; the checksum 0x05+2+10+0x20+0x30 is 0x66.
		assertArrayEquals(bytes(0xB0, 9, 0, 0x05, 2, 10, 0x20, 0x30, 0x05 + 2 + 10 + 0x20 + 0x30), received(9));
		box.cmdIROnOff(true);
		assertArrayEquals(bytes(0xB0, 6, 0, 0x50, 1, 0x51), received(6));
	}

	@Test
	public void acksAreSplitQueuedAndCheckedForErrors() throws IOException {
		box.connect(ADDR);
		send(0xB0, 0x05, 0x00);
		// Only the header has arrived, so read returns the 3 bytes held back; the final two bytes
		// complete the packet, and read returns 0.
		assertEquals(3, box.read());
		send(0x8A, 0x8A);
		assertEquals(0, box.read());
		assertTrue(box.mIsUpgrading);
		// Two in one read.
		send(0xB0, 0x05, 0x00, 0x82, 0x82, 0xB0, 0x06, 0x00, 0x81, 0x07, 0x88);
		assertEquals(0, box.read());
		assertEquals(HCBox.ACK_UPGRADE, box.getAckPacket().packet_command);
		assertEquals(HCBox.ACK_TEST, box.getAckPacket().packet_command);
		HCBoxPacket info = box.getAckPacket();
		assertEquals(HCBox.ACK_GET_INFO, info.packet_command);
		assertArrayEquals(bytes(0x07), info.packet_data);
		assertFalse(box.mIsUpgrading);

		// A first byte other than 0xB0 queues a header-error ack; the length bytes 0x00, 0x10
		// below queue a length-error ack.
		send(0x42, 0x05, 0x00);
		box.read();
		assertEquals(HCBox.ACK_ERR_RECV_HEADER, box.getAckPacket().packet_command);
		send(0xB0, 0x00, 0x10);
		box.read();
		assertEquals(HCBox.ACK_ERR_RECV_LEN, box.getAckPacket().packet_command);
	}

	/** Feeds len bytes of buf to the box, then lets it read twice. */
	void feed(byte[] buf, int off, int len) throws IOException {
		shadowOf(Spp.socket()).getInputStreamFeeder().write(buf, off, len);
		box.read();
		box.read();
	}

	@Test
	public void longPacketsArrivingInPiecesFitTheBuffer() throws IOException {
		box.connect(ADDR);
		// 1995 data bytes make a packet of 2000, and 595 make 600. The pieces below are 1024 and
		// 476 bytes of the first, then its last 500 with the second's first 100, then the second's
		// remaining 500.
		byte[] first = new HCBoxPacket(HCBox.ACK_LEARNING_DATA, new byte[1995]).buffer;
		byte[] second = new HCBoxPacket(HCBox.ACK_LEARNING_DATA, new byte[595]).buffer;
		feed(first, 0, 1024);
		feed(first, 1024, 476);
		// The rest of the first packet, with the start of the second.
		byte[] joined = new byte[600];
		System.arraycopy(first, 1500, joined, 0, 500);
		System.arraycopy(second, 0, joined, 500, 100);
		feed(joined, 0, 600);
		feed(second, 100, 500);
		assertEquals(2000, box.getAckPacket().packet_length);
		assertEquals(600, box.getAckPacket().packet_length);
	}

	@Test
	public void droppedLinkIsNoLongerConnected() {
		// The link drops before the read: its stream fails.
		HCBox dropped = new HCBox() {
			@Override
			public int read() {
				btInStream = new InputStream() {
					@Override
					public int available() throws IOException {
						throw new IOException("link lost");
					}

					@Override
					public int read() {
						return -1;
					}
				};
				return super.read();
			}
		};
		dropped.connect(ADDR);
		dropped.read();
		assertFalse(dropped.isConnected());
	}

	@Test
	public void infoTakesIdVersionsAndState() {
		HCBoxInfo info = new HCBoxInfo(bytes(1, 2, 3, 4, 5, 6, 7, 0xEF, 3, 1, 0, 2, 9, 9, 9, 9));
		// Eight id bytes become uppercase hex, minor and major follow, and the last four bytes are
		// the reserve; three bytes are too few for an id, so hexID is empty.
		assertEquals("01020304050607EF", info.hexID);
		assertEquals(3, info.minor);
		assertEquals(1, info.major);
		assertEquals(2, info.state);
		assertArrayEquals(bytes(9, 9, 9, 9), info.reserve);
		assertEquals("", new HCBoxInfo(bytes(1, 2, 3)).hexID);
	}

	@Test
	public void authResultChecksForEveryOperation() {
		for (int i = 0; i < 6; i++) {
			// The challenge's byte 4 and its little-endian short at offset 5 feed generateResult;
			// the answer's short at offset 2 must match getAuthResult of its short at 0.
			ByteBuffer challenge = ByteBuffer.wrap(THLAuth.generateAuthenticationForTest()).order(ByteOrder.LITTLE_ENDIAN);
			ByteBuffer answer = ByteBuffer.wrap(THLAuth.generateResult(challenge.get(4), challenge.getShort(5)))
					.order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(answer.getShort(2), THLAuth.getAuthResult(answer.getShort(0)));
		}
	}
}
