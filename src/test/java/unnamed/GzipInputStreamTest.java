/*
 * Round-trips data through the JDK's GZIPOutputStream and decodes it with GzipInputStream. The
 * input arrives in 1 to 3 byte reads, so parsing must survive reads that stop inside headers and
 * blocks. Compression levels are chosen to produce stored, fixed and dynamic Huffman blocks.
 * Hand-built headers with all optional fields are skipped correctly, and damaged trailers, damaged
 * data and truncated streams must each end in an IOException.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

public class GzipInputStreamTest {
	static byte[] gzip(byte[] data, int level) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The anonymous subclass sets the level on the protected Deflater from its instance
		// initializer; level 0 yields stored blocks.
		try (GZIPOutputStream z = new GZIPOutputStream(out) { { def.setLevel(level); } }) {
			z.write(data);
		}
		return out.toByteArray();
	}

	static byte[] gunzip(byte[] gz) throws IOException {
		return IcyInputStreamTest.readAll(new GzipInputStream(new IcyInputStreamTest.Trickle(gz)));
	}

	static byte[] text() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 120; i++)
			sb.append("<a href=\"http://radio").append(i % 7).append(".example/\">Station ").append(i).append("</a>\n");
		Random r = new Random(42);
		for (int i = 0; i < 3000; i++)
			sb.append((char) (' ' + r.nextInt(95)));
		return sb.toString().getBytes();
	}

	@Test
	public void decodesStoredFixedAndDynamicBlocks() throws IOException {
		byte[] data = text();
		assertArrayEquals(data, gunzip(gzip(data, 0)));	// stored
		assertArrayEquals(data, gunzip(gzip(data, 9)));	// dynamic Huffman
		byte[] shortText = "radio radio radio!".getBytes();
		assertArrayEquals(shortText, gunzip(gzip(shortText, 6)));	// fixed Huffman
		assertArrayEquals(new byte[0], gunzip(gzip(new byte[0], 6)));
	}

	@Test
	public void skipsOptionalHeaderFields() throws IOException {
		byte[] data = text();
		byte[] gz = gzip(data, 9);
		// FHCRC | FEXTRA | FNAME | FCOMMENT
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		h.write(gz, 0, 10);
		// FEXTRA: a 2-byte little-endian length of 3, then those 3 bytes; the name and comment
		// that follow each end with a NUL.
		h.write(new byte[] {3, 0, 'x', 'y', 'z'}, 0, 5);
		h.writeBytes("stations.html\0".getBytes());
		h.writeBytes("a comment\0".getBytes());
		byte[] head = h.toByteArray();
		// Byte 3 holds the flags: 2 FHCRC, 4 FEXTRA, 8 FNAME, 16 FCOMMENT.
		head[3] = 2 | 4 | 8 | 16;
		CRC32 crc = new CRC32();
		// The header CRC is the low 16 bits of a CRC-32 over every header byte before it, written
		// little-endian; write keeps only the low byte of each int.
		crc.update(head);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.writeBytes(head);
		all.write((int) crc.getValue());
		all.write((int) crc.getValue() >> 8);
		// The rest of the original stream follows its fixed 10-byte header unchanged.
		all.write(gz, 10, gz.length - 10);
		assertArrayEquals(data, gunzip(all.toByteArray()));
	}

	@Test
	public void rejectsCorruptOrTruncatedStreams() throws IOException {
		byte[] gz = gzip(text(), 9);
		int n = gz.length;
		byte[] badCrc = gz.clone();
		// The trailer is the CRC-32 and then the input size, both little-endian, so n - 8 and n -
		// 4 are the low bytes of each.
		badCrc[n - 8] ^= 1;
		byte[] badSize = gz.clone();
		badSize[n - 4] ^= 1;
		byte[] badData = gz.clone();
		badData[n / 2] ^= 0x10;
		// The damaged data byte must also fail, and both cuts must fail: n - 5 stops inside the
		// trailer, n / 2 inside the compressed data.
		for (byte[] bad : new byte[][] {badCrc, badSize, badData, Arrays.copyOf(gz, n - 5),
				Arrays.copyOf(gz, n / 2)})
			assertThrows(IOException.class, () -> gunzip(bad));
	}
}
