/*
 * Tests IcyInputStream, which strips Shoutcast-style metadata blocks from an audio stream and
 * reports only title changes to a listener. The source is cut into 1 to 3 byte reads and read back
 * through a 7-byte buffer, so metadata boundaries land at varying offsets inside reads. Trickle
 * and readAll are shared with GzipInputStreamTest.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class IcyInputStreamTest {
	/** Hands out 1, 2 or 3 bytes per read, as a slow socket does. */
	static class Trickle extends FilterInputStream {
		private int count;

		Trickle(byte[] data) {
			super(new ByteArrayInputStream(data));
		}

		public int read(byte[] b, int off, int len) throws IOException {
			// count cycles the read limit through 1, 2, 3, 1, ...
			return super.read(b, off, Math.min(len, 1 + count++ % 3));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 7-byte buffer does not line up with the 4-byte audio runs, so reads straddle metadata
		// blocks.
		byte[] buf = new byte[7];
		int n;
		while ((n = in.read(buf, 0, buf.length)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** A metadata block: length byte L, then text padded with NULs to 16 * L bytes. */
	static void meta(ByteArrayOutputStream out, String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		// Rounds up: an empty text gives L = 0 with no payload; 17 bytes give L = 2 and 32 bytes.
		int blocks = (t.length + 15) / 16;
		out.write(blocks);
		out.write(t, 0, t.length);
		out.write(new byte[blocks * 16 - t.length], 0, blocks * 16 - t.length);
	}

	@Test
	public void stripsMetadataAndReportsChangedTitles() throws IOException {
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		// The audio holds 0 and 0xFF, which must pass through as data; ISO-8859-1 maps each char
		// to exactly one byte.
		s.writeBytes("\0\u00ffcd".getBytes(StandardCharsets.ISO_8859_1));
		meta(s, "StreamTitle='Mötley Crüe; Tommy - Kickstart';StreamUrl='';");
		s.writeBytes("efgh".getBytes());
		meta(s, "");	// L = 0
		s.writeBytes("ijkl".getBytes());
		meta(s, "StreamTitle='Mötley Crüe; Tommy - Kickstart';");
		s.writeBytes("mnop".getBytes());
		meta(s, "StreamTitle='Next';");
		s.writeBytes("qr".getBytes());

		List<String> events = new ArrayList<>();
		IcyInputStream in = new IcyInputStream((src, id, arg) -> events.add(id + ":" + arg),
				new Trickle(s.toByteArray()), 4);
		assertEquals("\0\u00ffcdefghijklmnopqr", new String(readAll(in), StandardCharsets.ISO_8859_1));
		// Event id 0 carries the decoded UTF-8 title, cut at the closing quote and not at the ';'
		// inside it. The empty block and the repeated identical title report nothing.
		assertEquals(List.of("0:Mötley Crüe; Tommy - Kickstart", "0:Next"), events);
	}
}
