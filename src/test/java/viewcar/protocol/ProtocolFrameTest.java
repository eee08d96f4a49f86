/*
 * Tests the frame layer that commands use to talk to the device. They check the bytes a command
 * sends, with their checksum, and the escaping that keeps marker bytes out of a frame's body. They
 * also check that a reply is taken only when it comes back from the unit the command addressed,
 * and that silent or ended streams fail rather than hang. The last tests cover the byte
 * conversions and the parsers for sensor packets and trip index records.
 */
package viewcar.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import viewcar.protocol.bcm.GetDoorStatus;
import viewcar.protocol.sensordata.SensorDataValueResolver;
import viewcar.protocol.trip.GetLatestTripAddr;
import viewcar.protocol.trip.TripHash;
import viewcar.protocol.trip.TripHashResolver;

public class ProtocolFrameTest {

	/**
	 * Keeps the low 8 bits of each int, so values such as 0x90 can be written without a byte cast
	 * at each use.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	@Test
	public void commandFrameCarriesTargetSourceAndChecksum() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GetDoorStatus().sendCommand(out);
		// 02 + 90 + 12 + 80 + 05 = 0x129, kept modulo 256
		assertArrayEquals(bytes(0x02, 0x90, 0x12, 0x80, 0x05, 0x00, 0x00, 0x29, 0x0D), out.toByteArray());
	}

	@Test
	public void frameBytesAreEscapedAndRestored() {
		byte[] frame = bytes(0x02, 0x90, 0x12, 0x0D, 0x02, 0x7D, 0x0A, 0x41, 0x0D);
		// The first byte (0x02) and the last byte (0x0D) stay as they are. Inside the frame, each
		// 0x02, 0x0A, 0x0D or 0x7D becomes 0x7D followed by the byte XOR 0x20; for example, 0x0D
		// becomes 7D 2D and 0x7D becomes 7D 5D.
		byte[] sent = ObdCommand.encodingforJastek(frame);
		assertArrayEquals(bytes(0x02, 0x90, 0x12, 0x7D, 0x2D, 0x7D, 0x22, 0x7D, 0x5D, 0x7D, 0x2A, 0x41, 0x0D), sent);
		assertArrayEquals(bytes(0x02, 0x90, 0x12, 0x0D, 0x02, 0x7D, 0x0A, 0x41, 0x0D), ObdCommand.decodingforJastek(sent));
	}

	@Test
	public void replyIsMatchedToItsCommandAndParsed() throws Exception {
		GetDoorStatus command = new GetDoorStatus();
		byte[] reply = ObdCommand.makeFullPacketResponseForJaste((byte) 0x12, (byte) 0x90, bytes(0x80, 0x05, 0x00, 0x01, 0x01));
		command.run(new ByteArrayInputStream(ObdCommand.encodingforJastek(reply)), new ByteArrayOutputStream(), 1);
		assertArrayEquals(bytes(0x01), command.getFormattedResult());

		// a frame from another unit is not taken as the reply
		byte[] foreign = ObdCommand.makeFullPacketResponseForJaste((byte) 0x12, (byte) 0xA0, bytes(0x80, 0x05, 0x00, 0x01, 0x01));
		// The same command object is run again, so the null below also shows that the earlier
		// result does not carry over.
		command.run(new ByteArrayInputStream(ObdCommand.encodingforJastek(foreign)), new ByteArrayOutputStream(), 1);
		assertEquals(null, command.getFormattedResult());
	}

	@Test
	public void missingReplyTimesOut() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		// Each read blocks until the latch is released, standing in for a device that never
		// answers.
		InputStream silent = new InputStream() {
			@Override
			public int read() throws IOException {
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return 0x0D;
			}

			// Overridden to do nothing, because the default InputStream.reset throws an
			// IOException.
			@Override
			public synchronized void reset() {
			}
		};
		try {
			new GetDoorStatus().run_timout(silent, new ByteArrayOutputStream(), 1, 200);
			fail("a reply was read from a silent device");
		} catch (ObdCommand.ResultTimeoutException expected) {
			assertTrue(expected.getMessage().contains("timeout"));
		} finally {
			// Releases the reader that is still blocked in read, so its thread can finish after
			// the test.
			release.countDown();
		}
	}

	/**
	 * The test timeout turns a hang into a failure.
	 */
	@Test(timeout = 10000)
	public void aStreamThatEndsBeforeTheFramesEndFails() throws Exception {
		try {
			// The stream ends partway through a frame; the read is expected to end in a timeout
			// rather than block.
			new GetDoorStatus().run_timout(new ByteArrayInputStream(bytes(0x02, 0x12)), new ByteArrayOutputStream(), 1, 200);
			fail("a frame was read from an ended stream");
		} catch (ObdCommand.ResultTimeoutException expected) {
		}
		try {
			new GetDoorStatus().readBlukResult(new ByteArrayInputStream(new byte[0]));
			fail("a bulk read was taken from an ended stream");
		} catch (EOFException expected) {
		}
	}

	@Test
	public void aReplyShorterThanItsLengthGivesNoResult() throws Exception {
		GetLatestTripAddr command = new GetLatestTripAddr();
		byte[] reply = ObdCommand.makeFullPacketResponseForJaste((byte) 0x12, (byte) 0x90, bytes(0x00, 0x40, 0x00, 0x06, 0x01, 0x02));
		command.run(new ByteArrayInputStream(ObdCommand.encodingforJastek(reply)), new ByteArrayOutputStream(), 1);
		assertNull(command.getFormattedResult());
	}

	@Test
	public void anEightByteValueIsReadFromItsOffset() {
		byte[] frame = new byte[12];
		// The eight bytes start at offset 4, not 0, so the read must honour the offset; the delta
		// of 0 asks for an exact round trip.
		System.arraycopy(ObdCommand.doubleTobyteArray(12345.6), 0, frame, 4, 8);
		assertEquals(12345.6, ObdCommand.byteArrayToDouble(frame, 4), 0);
	}

	@Test
	public void aReplyAfterATimedOutCommandIsReadWhole() throws Exception {
		final CountDownLatch stopped = new CountDownLatch(1);
		PipedOutputStream device = new PipedOutputStream();
		// PipedInputStream throws InterruptedIOException when its reader is interrupted; the latch
		// records that the timed-out read has stopped.
		InputStream in = new PipedInputStream(device) {
			@Override
			public synchronized int read() throws IOException {
				try {
					return super.read();
				} catch (InterruptedIOException e) {
					stopped.countDown();
					throw e;
				}
			}

			@Override
			public synchronized void reset() {
			}
		};
		try {
			new GetDoorStatus().run_timout(in, new ByteArrayOutputStream(), 1, 200);
			fail("a reply was read from a silent device");
		} catch (ObdCommand.ResultTimeoutException expected) {
		}
		// Waits up to two seconds for that reader to stop before the reply is written, so the
		// abandoned read cannot take any of the reply's bytes.
		stopped.await(2, TimeUnit.SECONDS);
		device.write(ObdCommand.encodingforJastek(ObdCommand.makeFullPacketResponseForJaste((byte) 0x12, (byte) 0x90, bytes(0x80, 0x05, 0x00, 0x01, 0x01))));
		GetDoorStatus command = new GetDoorStatus();
		// A fresh command on the same stream must get the whole reply, which shows the timeout
		// left nothing half-read.
		command.run(in, new ByteArrayOutputStream(), 1);
		assertArrayEquals(bytes(0x01), command.getFormattedResult());
	}

	@Test
	public void aSensorFieldIsSkippedByTheSizeItsMarkerGives() {
		// a 2-byte field (B2) whose bytes look like float markers, then a float field: 2.0
		Vector values = new SensorDataValueResolver().parsePacket(bytes(0xB2, 0x95, 0x95, 0x95, 0x00, 0x00, 0x00, 0x40, 0x00, 0x00));
		assertEquals(1, values.size());
		assertEquals(2.0f, values.get(0));
	}

	@Test
	public void tripIndexRecordIsParsed() {
		// Layout: index at offset 0, two 7-byte timestamps at offsets 4 and 11, start address at
		// 18 and end address at 22, each int written little-endian.
		byte[] record = new byte[32];
		System.arraycopy(ObdCommand.intToByteArrayLittleEndian(7), 0, record, 0, 4);
		System.arraycopy(bytes(0xE8, 0x07, 0x03, 0x05, 0x0E, 0x07, 0x09), 0, record, 4, 7);
		System.arraycopy(bytes(0xE8, 0x07, 0x03, 0x05, 0x0F, 0x00, 0x00), 0, record, 11, 7);
		System.arraycopy(ObdCommand.intToByteArrayLittleEndian(0x1000), 0, record, 18, 4);
		System.arraycopy(ObdCommand.intToByteArrayLittleEndian(0x1400), 0, record, 22, 4);
		TripHash hash = TripHashResolver.parsePacket(record);
		assertEquals(7, hash.getSave_index());
		assertEquals(0x1000, hash.getStartAddress());
		assertEquals(0x1400, hash.getEndAddress());
		assertTrue(hash.getStatrTime().before(hash.getEndTime()));
	}
}
