/*
 * Exercises HCBox over the RFCOMM socket that Robolectric shadows, with Spp feeding bytes in and
 * reading what was sent. Commands leave as framed packets, acks are parsed across reads and
 * queued, bad headers and lengths become error acks, and info packets are decoded. JUnit builds a
 * fresh box for each test.
 */
package com.ZenlaVan.BT.HCBox;

import static com.ZenlaVan.BT.Spp.ADDR;
import static com.ZenlaVan.BT.Spp.bytes;
import static com.ZenlaVan.BT.Spp.received;
import static com.ZenlaVan.BT.Spp.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.ZenlaVan.BT.Spp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HCBoxTest {
	HCBox box = new HCBox();

	@Before
	public void setUp() {
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR)).setName("Lazy@Home 1");
	}

	@Test
	public void commandsGoOutAsPackets() throws IOException {
		assertTrue(box.connect(ADDR));
		assertEquals("Lazy@Home 1", box.getConnectedName());
		assertEquals(ADDR, box.getConnectedMACAddress());
		box.cmdGetInformation();
		// The frame is 0xB0, the length bytes 5 and 0 for the 5 bytes in all, the command, and a
		// checksum that equals the command when there is no data.
		assertArrayEquals(bytes(0xB0, 5, 0, 0x08, 0x08), received(5));
		box.cmdLightOnTimer((byte) 1, (byte) 2, 0x0102);
		int sum = 0xA3 + 0x0D + 0x22 + 0x55 + 0x02 + 0x01;
		// Worked checksum: 0xA3+0x0D+0x22+0x55+0x02+0x01 is 0x12A, and bytes() keeps only the low
		// byte 0x2A; the timer value 0x0102 goes out low byte first.
		assertArrayEquals(bytes(0xB0, 10, 0, 0xA3, 0x0D, 0x22, 0x55, 0x02, 0x01, sum), received(10));
		box.cmdShootingRepeat();
		assertArrayEquals(bytes(0xB4), received(1));
		box.disconnect();
		// A command after disconnect must not throw, and the box then reports itself disconnected.
		box.cmdGetInformation();
		assertFalse(box.isConnected());
	}

	@Test
	public void failedConnectAnswersFalse() throws IOException {
		// The host's socket refuses once it is closed.
		Spp.socket().close();
		assertFalse(box.connect(ADDR));
		assertFalse(box.isConnected());
	}

	@Test
	public void acksSplitAcrossReadsComeOutInOrder() throws IOException {
		box.connect(ADDR);
		box.cmdEnterLearningMode();
		send(0xB0, 0x05);
		// Two bytes of a five-byte packet have arrived, so read returns the 2 bytes held back and
		// queues no ack; once the rest arrives, it returns 0.
		assertEquals(2, box.read());
		assertFalse(box.hasAckPacket());
		// The rest of the first, and the second whole, in one read.
		send(0x00, 0x81, 0x81, 0xB0, 0x05, 0x00, 0x36, 0x36);
		assertEquals(0, box.read());
		// Acks come out in arrival order, and getAckPacket gives null once the queue is empty.
		assertEquals(HCBox.ACK_ENTER_LEARNING, box.getAckPacket().packet_command);
		assertEquals(HCBox.ACK_LEARNING, box.getAckPacket().packet_command);
		assertNull(box.getAckPacket());
		assertTrue(box.isLearningMode());
		assertTrue(box.isLearning());

		send(0xB0, 0x05, 0x00, 0x8F, 0x8F);
		box.read();
		assertTrue(box.mIsUpgrading);
		assertFalse(box.isLearning());
	}

	@Test
	public void badHeaderOrLengthGivesReadError() throws IOException {
		box.connect(ADDR);
		// A first byte other than 0xB0 queues a header-error ack; a length of 0 below queues a
		// length-error ack instead.
		send(0x11, 0x05, 0x00, 0x88);
		box.read();
		assertEquals(HCBox.ACK_READ_HEADER_ERROR, box.getAckPacket().packet_command);
		send(0xB0, 0x00, 0x00, 0x88);
		box.read();
		assertEquals(HCBox.ACK_READ_LEN_ERROR, box.getAckPacket().packet_command);
	}

	@Test
	public void infoAndPacketDecoding() {
		// Building a packet from a command and data, then parsing its buffer back, checks that
		// both directions agree.
		HCBoxPacket ack = new HCBoxPacket(new HCBoxPacket((byte) 0x88, bytes(1, 2, 3, 4, 5, 0xAB, 1, 2, 3, 0x64, 9)).buffer);
		assertEquals(0x88, ack.packet_command & 0xFF);
		HCBoxInfo info = new HCBoxInfo(ack.packet_data);
		assertEquals("0102030405AB", info.hexID);
		assertEquals(1, info.irOutputPort);
		assertEquals(2, info.mcuMinorVersion);
		assertEquals(3, info.mcuMajorVersion);
		assertEquals(0x64, info.batteryStatus);
		assertArrayEquals(bytes(9), info.reserve);
		// Data too short for the six id bytes leaves hexID empty.
		assertEquals("", new HCBoxInfo(bytes(1, 2)).hexID);
	}

	@Test
	public void authResultChecksForEveryOperation() {
		for (int i = 0; i < 6; i++) {
			java.nio.ByteBuffer challenge = java.nio.ByteBuffer.wrap(THLAuth.generateAuthenticationForTest())
					.order(java.nio.ByteOrder.LITTLE_ENDIAN);
			java.nio.ByteBuffer answer = java.nio.ByteBuffer.wrap(THLAuth.generateResult(challenge.get(4), challenge.getShort(5)))
					.order(java.nio.ByteOrder.LITTLE_ENDIAN);
			assertEquals(answer.getShort(2), THLAuth.getAuthResult(answer.getShort(0)));
		}
	}
}
