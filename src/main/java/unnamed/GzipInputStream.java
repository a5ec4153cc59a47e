/*
 * Inflates a gzip stream on demand. The first read parses and checks the header. Then each read
 * call pulls bits through bits() and nextByte() from a 512-byte input buffer and decodes them with
 * canonical Huffman tables that are built per block. Every output byte goes both to the caller and
 * into a 32 KiB window that back-references copy from. Progress lives in fields (pending copy,
 * stored bytes left, current tables), so output can stop at any byte and resume on the next call,
 * and after the final block the trailer's CRC-32 and size are checked against the running values.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a gzip (RFC 1952) stream with its own DEFLATE (RFC 1951) inflater,
 * as CLDC has no java.util.zip. The header is read on the first read.
 */
public final class GzipInputStream extends InputStream {
	/**
	 * Indexed by length symbol minus 257, for example symbol 265 gives base 11 plus 1 extra bit,
	 * so a length of 11 or 12.
	 */
	private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13,
		15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195,
		227, 258};
	private static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1,
		1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
	/**
	 * Indexed by distance symbol, for example symbol 4 gives base 5 plus 1 extra bit, so a
	 * distance of 5 or 6; the largest is 24577 plus 13 bits, which is 32768, the window size.
	 */
	private static final int[] DIST_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25,
		33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073,
		4097, 6145, 8193, 12289, 16385, 24577};
	private static final int[] DIST_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3,
		4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
	/** Order of the code length code lengths in a dynamic block header. */
	private static final int[] CLEN_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5,
		11, 4, 12, 3, 13, 2, 14, 1, 15};
	/**
	 * Byte-wise CRC-32 lookup table, filled once by the static block below with the reflected gzip
	 * polynomial.
	 */
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int c = i;
			for (int k = 0; k < 8; k++)
				c = ((c & 1) != 0) ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
			CRC_TABLE[i] = c;
		}
	}

	/**
	 * Compressed source; it is only read through nextByte().
	 */
	private InputStream in;
	private byte[] inBuf = new byte[512];
	private int inPos = 0;
	private int inLen = 0;
	private int bitBuf = 0;		// Pending input bits, LSB first
	private int bitCount = 0;

	/**
	 * Ring buffer of the last 32768 output bytes, addressed with total & 0x7FFF.
	 */
	private byte[] window = new byte[32768];
	private int total = 0;		// Bytes output so far (ISIZE)
	/**
	 * Running CRC of the output, kept inverted; readTrailer compares it after xor with all ones.
	 */
	private int crc = 0xFFFFFFFF;
	/**
	 * CRC over the header bytes only, needed when the FHCRC flag is set.
	 */
	private int headerCrc;

	private boolean started = false;
	private boolean finished = false;
	private boolean lastBlock = false;
	private int stored = 0;		// Bytes left in a stored block
	private int[][] litCode = null;	// Huffman tables of the current block
	private int[][] distCode = null;
	private int copyLength = 0;	// Bytes left to copy from the window
	private int copyDistance = 0;

	public GzipInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * Reads through the array variant with a one-byte buffer; -1 means end of stream, otherwise
	 * the byte is returned as 0..255.
	 */
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n;
		while ((n = read(one, 0, 1)) == 0)
			;
		return (n < 0) ? -1 : (one[0] & 0xFF);
	}

	/**
	 * Each loop pass yields at most one output byte. Branches that change state without producing
	 * a byte (end of block, start of a copy, new block header) use continue, and the order of the
	 * checks makes a pending copy or stored run finish before a new symbol or block is read.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (!started) {
			readHeader();
			started = true;
		}
		// The header is still consumed on a zero-length read, so format errors show up on the
		// first call either way.
		if (len == 0)
			return 0;
		int n = 0;
		while (n < len && !finished) {
			int c;
			if (copyLength > 0) {
				// Because total grows after each copied byte, a distance shorter than the length
				// repeats bytes already copied, for example distance 1 with length 5 repeats the
				// last byte five times.
				c = window[(total - copyDistance) & 0x7FFF] & 0xFF;
				copyLength--;
			} else if (stored > 0) {
				c = bits(8);
				stored--;
			} else if (litCode != null) {
				int sym = decode(litCode);
				if (sym < 256) {
					c = sym;
				} else {
					if (sym == 256)
						litCode = null;	// End of block
					else
						startCopy(sym - 257);
					continue;
				}
			} else if (lastBlock) {
				readTrailer();
				finished = true;
				break;
			} else {
				readBlockHeader();
				continue;
			}
			// Literal, stored and copied bytes all go through the window, the count and the CRC,
			// so later copies and the trailer check see the same data the caller got.
			window[total & 0x7FFF] = (byte) c;
			total++;
			crc = updateCrc(crc, c);
			b[off + n++] = (byte) c;
		}
		// Returns the bytes produced even if the stream ended in this call; -1 is given only when
		// nothing was produced.
		return (n == 0 && finished) ? -1 : n;
	}

	public void close() throws IOException {
		in.close();
	}

	////////////////////////////////////////////////////////////////
	// gzip framing

	private void readHeader() throws IOException {
		// The header checks run in the field order of the gzip header, so FEXTRA, FNAME, FCOMMENT
		// and FHCRC must be read in this sequence.
		headerCrc = 0xFFFFFFFF;
		if (headerByte() != 0x1F || headerByte() != 0x8B)
			throw new IOException("not in gzip format");
		if (headerByte() != 8)
			throw new IOException("unsupported compression method");
		int flags = headerByte();
		if ((flags & 0xE0) != 0)
			throw new IOException("reserved gzip flags set");
		for (int i = 0; i < 6; i++)
			headerByte();	// MTIME, XFL, OS
		if ((flags & 4) != 0) {	// FEXTRA
			// The two-byte little-endian FEXTRA length says how many extra bytes to skip.
			int len = headerByte() | (headerByte() << 8);
			while (len-- > 0)
				headerByte();
		}
		if ((flags & 8) != 0)	// FNAME, zero-terminated
			while (headerByte() != 0)
				;
		if ((flags & 16) != 0)	// FCOMMENT, zero-terminated
			while (headerByte() != 0)
				;
		if ((flags & 2) != 0) {	// FHCRC
			// The stored header check is the low 16 bits of the CRC-32 of every header byte before
			// it. The check bytes are read with nextByte so that they stay out of that CRC.
			int check = (headerCrc ^ 0xFFFFFFFF) & 0xFFFF;
			if ((nextByte() | (nextByte() << 8)) != check)
				throw new IOException("gzip header CRC mismatch");
		}
	}

	private int headerByte() throws IOException {
		int c = nextByte();
		headerCrc = updateCrc(headerCrc, c);
		return c;
	}

	/**
	 * Advances a CRC-32 by one byte through the table; callers start from all ones and invert at
	 * the end.
	 */
	private static int updateCrc(int crc, int c) {
		return CRC_TABLE[(crc ^ c) & 0xFF] ^ (crc >>> 8);
	}

	private void readTrailer() throws IOException {
		// The trailer starts on a byte boundary, so leftover bits of the last block are dropped
		// first; whole buffered bytes stay in bitBuf.
		bitBuf >>>= bitCount & 7;	// To a byte boundary
		bitCount -= bitCount & 7;
		// CRC-32 and ISIZE are little-endian 32-bit values, each read as two 16-bit halves. ISIZE
		// is the size modulo 2^32, which int wrap-around of total also gives.
		int expectedCrc = bits(16) | (bits(16) << 16);
		int expectedSize = bits(16) | (bits(16) << 16);
		if (expectedCrc != (crc ^ 0xFFFFFFFF))
			throw new IOException("gzip CRC mismatch");
		if (expectedSize != total)
			throw new IOException("gzip size mismatch");
	}

	////////////////////////////////////////////////////////////////
	// DEFLATE

	private void readBlockHeader() throws IOException {
		// Block header: 1 bit marks the final block, then 2 bits give the type (0 stored, 1 fixed
		// Huffman, 2 dynamic Huffman).
		lastBlock = bits(1) == 1;
		int type = bits(2);
		if (type == 0) {
			bitBuf >>>= bitCount & 7;	// To a byte boundary
			bitCount -= bitCount & 7;
			int len = bits(16);
			// A stored block gives its length followed by the ones' complement of the length; both
			// must agree.
			if ((bits(16) ^ 0xFFFF) != len)
				throw new IOException("bad stored block length");
			stored = len;
		} else if (type == 1) {
			// A fixed block uses preset code lengths: 288 literal/length codes followed by 30
			// distance codes of 5 bits, in one array that is split by offset.
			int[] lengths = new int[288 + 30];
			for (int i = 0; i < 288; i++)
				lengths[i] = (i < 144) ? 8 : (i < 256) ? 9 : (i < 280) ? 7 : 8;
			for (int i = 288; i < 318; i++)
				lengths[i] = 5;
			litCode = build(lengths, 0, 288);
			distCode = build(lengths, 288, 30);
		} else if (type == 2) {
			readDynamicTables();
		} else {
			throw new IOException("bad block type");
		}
	}

	private void readDynamicTables() throws IOException {
		// HLIT, HDIST and HCLEN counts, each offset by its minimum.
		int nlen = bits(5) + 257;
		int ndist = bits(5) + 1;
		int ncode = bits(4) + 4;
		if (nlen > 286 || ndist > 30)
			throw new IOException("bad code counts");
		int[] lengths = new int[19];
		// Code-length code lengths come in CLEN_ORDER order, and any not sent stay 0.
		for (int i = 0; i < ncode; i++)
			lengths[CLEN_ORDER[i]] = bits(3);
		int[][] lenCode = build(lengths, 0, 19);

		// One array holds the literal and distance lengths, so a repeat run may cross from one
		// into the other.
		lengths = new int[nlen + ndist];
		int i = 0;
		while (i < nlen + ndist) {
			int sym = decode(lenCode);
			if (sym < 16) {
				lengths[i++] = sym;
				continue;
			}
			int value = 0;
			int repeat;
			// 16 repeats the previous length 3..6 times, 17 gives 3..10 zeros and 18 gives 11..138
			// zeros.
			if (sym == 16) {
				if (i == 0)
					throw new IOException("repeat with no first length");
				value = lengths[i - 1];
				repeat = 3 + bits(2);
			} else if (sym == 17) {
				repeat = 3 + bits(3);
			} else {
				repeat = 11 + bits(7);
			}
			if (i + repeat > nlen + ndist)
				throw new IOException("too many code lengths");
			while (repeat-- > 0)
				lengths[i++] = value;
		}
		// Without a code for symbol 256 a block could never end.
		if (lengths[256] == 0)
			throw new IOException("no end-of-block code");
		litCode = build(lengths, 0, nlen);
		distCode = build(lengths, nlen, ndist);
	}

	private void startCopy(int index) throws IOException {
		if (index >= 29)
			throw new IOException("bad length code");
		// Copy length is read first, then the distance code that follows it in the stream; this
		// order matches the bit layout.
		copyLength = LENGTH_BASE[index] + bits(LENGTH_EXTRA[index]);
		int d = decode(distCode);
		if (d >= 30)
			throw new IOException("bad distance code");
		copyDistance = DIST_BASE[d] + bits(DIST_EXTRA[d]);
		// A distance back past the first output byte would read window bytes that were never
		// written.
		if (copyDistance > total)
			throw new IOException("distance too far back");
	}

	/**
	 * Builds a canonical Huffman table from code lengths[off..off+n):
	 * { count of codes per length 0..15, symbols ordered by code }.
	 */
	private static int[][] build(int[] lengths, int off, int n) throws IOException {
		int[] count = new int[16];
		for (int i = 0; i < n; i++)
			count[lengths[off + i]]++;
		// Kraft check: left counts the codes still free at each length. Going below 0 means more
		// codes than the lengths allow, while incomplete codes are accepted.
		int left = 1;
		for (int len = 1; len < 16; len++) {
			left = (left << 1) - count[len];
			if (left < 0)
				throw new IOException("over-subscribed Huffman code");
		}
		// next[len] becomes the first slot in symbols for codes of that length, so symbols are
		// sorted by length and then by symbol value, which is canonical code order.
		int[] next = new int[16];
		for (int len = 1; len < 15; len++)
			next[len + 1] = next[len] + count[len];
		int[] symbols = new int[n];
		for (int i = 0; i < n; i++)
			if (lengths[off + i] != 0)
				symbols[next[lengths[off + i]]++] = i;
		count[0] = 0;
		return new int[][] {count, symbols};
	}

	/** Decodes one symbol, reading the code bit by bit (MSB of code first). */
	private int decode(int[][] table) throws IOException {
		// Canonical decoding: for each length, codes are consecutive from first. The code read so
		// far is a valid code of this length exactly when code - first < count[len].
		int[] count = table[0];
		int code = 0;	// Code bits read so far
		int first = 0;	// First code of the current length
		int index = 0;	// Index of the first symbol of the current length
		for (int len = 1; len < 16; len++) {
			code |= bits(1);
			int c = count[len];
			if (code - first < c)
				return table[1][index + code - first];
			index += c;
			// The first code of the next length is the end of this length's codes shifted left one
			// bit.
			first = (first + c) << 1;
			code <<= 1;
		}
		throw new IOException("bad Huffman code");
	}

	/** Returns the next n (0..16) input bits, LSB first. */
	private int bits(int n) throws IOException {
		// Whole bytes are added above the pending bits; with n at most 16 and at most 15 bits
		// pending, the buffer never holds more than 23 bits.
		while (bitCount < n) {
			bitBuf |= nextByte() << bitCount;
			bitCount += 8;
		}
		// For n = 0 the mask is 0, so zero extra bits read nothing and return 0.
		int v = bitBuf & ((1 << n) - 1);
		bitBuf >>>= n;
		bitCount -= n;
		return v;
	}

	private int nextByte() throws IOException {
		if (inPos == inLen) {
			inLen = in.read(inBuf, 0, inBuf.length);
			inPos = 0;
			// End of input here means the stream ended early, because the trailer has not been
			// checked yet.
			if (inLen <= 0) {
				inLen = 0;
				throw new IOException("unexpected end of gzip stream");
			}
		}
		return inBuf[inPos++] & 0xFF;
	}
}
