package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class Mp3FrameTest {
	/** A frame: the 4 header bytes, then zeros up to len bytes. */
	static byte[] frame(int b1, int b2, int len) {
		// Byte 3 and the frame body stay zero.
		byte[] f = new byte[len];
		f[0] = (byte) 0xFF;
		f[1] = (byte) b1;
		f[2] = (byte) b2;
		return f;
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.writeBytes(p);
		return out.toByteArray();
	}

	@Test
	public void headerFieldsAndLengthOfOneFrame() {
		// b1, b2, version, layer, bit/s, Hz, padding, frame length
		int[][] cases = {
			{0xFB, 0x92, 1, 3, 128000, 44100, 1, 418},	// MPEG1 L3: 144*br/sr + pad
			{0xF3, 0x84, 2, 3, 64000, 24000, 0, 192},	// MPEG2 L3: 72*br/sr
			{0xFF, 0x92, 1, 1, 288000, 44100, 1, 316},	// MPEG1 L1: (12*br/sr + pad)*4
			{0xE2, 0x80, 25, 3, 64000, 11025, 0, 417},	// MPEG2.5 L3
		};
		for (int[] c : cases) {
			Mp3Frame f = Mp3Frame.parse(frame(c[0], c[1], c[7]));
			String at = Integer.toHexString(c[0]);
			assertEquals(at, c[2], f.version);
			assertEquals(at, c[3], f.layer);
			assertEquals(at, c[4], f.bitrate);
			assertEquals(at, c[5], f.sampleRate);
			assertEquals(at, c[6], f.padding);
			assertEquals(at, c[7], f.frameLength);
			// A buffer holding exactly one frame gives start 0, one frame, and an offset at its
			// end.
			assertEquals(at, 0, f.start);
			assertEquals(at, 1, f.frames);
			assertEquals(at, c[7], f.offset);
		}
	}

	@Test
	public void cutsAtTheEndOfTheLastWholeFrame() {
		// MPEG1 L3 128 kbit/s 44.1 kHz: 417 bytes, 418 with the padding bit;
		// the last frame lacks one byte
		byte[] buf = cat(frame(0xFB, 0x90, 417), frame(0xFB, 0x92, 418),
				frame(0xFB, 0x90, 417), frame(0xFB, 0x90, 416));
		Mp3Frame f = Mp3Frame.parse(buf);
		assertEquals(3, f.frames);
		assertEquals(417 + 418 + 417, f.offset);

		// A header cut by the end of the buffer is carried over too
		buf = cat(frame(0xFB, 0x90, 417), frame(0xFB, 0x90, 417), new byte[] {(byte) 0xFF, (byte) 0xFB});
		f = Mp3Frame.parse(buf);
		assertEquals(2, f.frames);
		// 834 = 2 * 417. The two header bytes stay after the offset.
		assertEquals(834, f.offset);
	}

	@Test
	public void skipsGarbageAndFalseSyncs() {
		// A valid-looking header at 1 whose next frame does not follow,
		// and 0xFF 0xFF (bad bitrate) at 6 before the real frames at 7
		byte[] garbage = {0x12, (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0, 0x34, (byte) 0xFF};
		byte[] fr = frame(0xFB, 0x90, 417);
		byte[] buf = cat(garbage, fr, fr, fr, fr, new byte[] {0x55, 0x55, 0x55}, fr, fr);
		Mp3Frame f = Mp3Frame.parse(buf);
		assertEquals(7, f.start);
		assertEquals(6, f.frames);
		// The 0x55 bytes break the chain, but frames after them are still counted, up to the end
		// of the buffer.
		assertEquals(buf.length, f.offset);

		// No header with three frames chained: the first with one
		f = Mp3Frame.parse(cat(garbage, fr, fr, new byte[5]));
		assertEquals(7, f.start);
		assertEquals(2, f.frames);

		// No header at all: everything is handed on
		f = Mp3Frame.parse(new byte[] {0x12, (byte) 0xFF, 0x10, 0x56, 0});
		assertEquals(-1, f.start);
		assertEquals(0, f.frames);
		// The offset then covers the whole buffer.
		assertEquals(5, f.offset);
	}
}
