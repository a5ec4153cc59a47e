package unnamed;

/**
 * Finds the whole MPEG audio frames in a buffer. offset is the end of the
 * last whole frame: buf[0..offset) can be played, buf[offset..] is the start
 * of a frame that continues in the next buffer.
 */
public final class Mp3Frame {
	/** Bitrates in kbps, by table and bitrate index. */
	private static final int[][] BITRATES = {
		{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},	// MPEG1 L1
		{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},	// MPEG1 L2
		{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},	// MPEG1 L3
		{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},	// MPEG2/2.5 L1
		{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}		// MPEG2/2.5 L2, L3
	};

	/** MPEG1 sample rates; MPEG2 halves them, MPEG2.5 quarters them. */
	private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

	public int version = 0;		// 1, 2 or 25 (MPEG 2.5)
	public int layer = 0;		// 1, 2 or 3
	public int bitrate = 0;		// bit/s of the first frame
	public int sampleRate = 0;	// Hz
	public int padding = 0;		// 0 or 1
	public int frameLength = 0;	// Bytes in the first frame
	public int frames = 0;		// Whole frames in the buffer
	public int start = -1;		// Offset of the first frame header, -1 if none
	public int offset = 0;		// End of the last whole frame

	public static Mp3Frame parse(byte[] buf) {
		Mp3Frame f = new Mp3Frame();
		int n = buf.length;
		int pos = find(buf, 0);
		if (pos >= n || length(buf, pos, null) == 0) {
			// No frame header at all: hand everything on
			f.offset = n;
			return f;
		}
		f.start = pos;
		f.frameLength = length(buf, pos, f);

		while (pos < n) {
			int len = length(buf, pos, null);
			if (len == 0) {
				// Sync lost: skip to the next header, if any
				int next = find(buf, pos);
				if (next == pos)
					break;	// Possibly a header split at the end: carry it
				pos = next;
				continue;
			}
			if (pos + len > n)
				break;		// Partial frame: carry it over
			pos += len;
			f.frames++;
		}
		f.offset = pos;
		return f;
	}

	/**
	 * Returns the first valid header at or after from whose next frame (if
	 * inside the buffer) starts with a matching header; a later one within
	 * 4 KiB wins if more of its following frames can be checked. Else returns
	 * the position of a possible header cut off by the end of the buffer;
	 * else buf.length.
	 */
	private static int find(byte[] buf, int from) {
		int n = buf.length;
		int best = -1;
		int bestScore = -1;
		int i;
		for (i = from; i + 4 <= n && (best < 0 || i < best + 4096); i++) {
			int score = chained(buf, i);
			if (score > bestScore) {
				best = i;
				bestScore = score;
				if (score == 3)
					break;
			}
		}
		if (best >= 0)
			return best;
		for (i = Math.max(from, n - 3); i < n; i++) {
			if ((buf[i] & 0xFF) == 0xFF
					&& (i + 1 >= n || (buf[i + 1] & 0xE0) == 0xE0))
				return i;
		}
		return n;
	}

	/**
	 * Returns -1 if there is no valid header at pos or the next frame lies
	 * in the buffer and does not start with a matching header (same version,
	 * layer and sample rate); else how many of the next (up to 3) frames
	 * start with a matching header inside the buffer.
	 */
	private static int chained(byte[] buf, int pos) {
		int len = length(buf, pos, null);
		if (len == 0)
			return -1;
		int next = pos;
		int count = 0;
		while (count < 3) {
			next += len;
			if (next + 4 > buf.length)
				break;
			len = length(buf, next, null);
			if (len == 0 || (buf[next + 1] & 0xFE) != (buf[pos + 1] & 0xFE)
					|| (buf[next + 2] & 0x0C) != (buf[pos + 2] & 0x0C))
				return (count == 0) ? -1 : count;
			count++;
		}
		return count;
	}

	/**
	 * Returns the frame length of the header at pos, or 0 if there is no
	 * whole valid header there. Stores the header fields into f if not null.
	 */
	private static int length(byte[] buf, int pos, Mp3Frame f) {
		if (pos < 0 || pos + 4 > buf.length)
			return 0;
		int b1 = buf[pos + 1] & 0xFF;
		int b2 = buf[pos + 2] & 0xFF;
		if ((buf[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0)
			return 0;
		int ver = (b1 >> 3) & 3;	// 0: 2.5, 1: reserved, 2: 2, 3: 1
		int lay = 4 - ((b1 >> 1) & 3);	// 4: reserved
		int rateIndex = b2 >> 4;
		int srIndex = (b2 >> 2) & 3;
		if (ver == 1 || lay == 4 || rateIndex == 0 || rateIndex == 15
				|| srIndex == 3)
			return 0;

		int table = (ver == 3) ? lay - 1 : (lay == 1 ? 3 : 4);
		int br = BITRATES[table][rateIndex] * 1000;
		int sr = SAMPLE_RATES[srIndex] >> (ver == 3 ? 0 : (ver == 2 ? 1 : 2));
		int pad = (b2 >> 1) & 1;
		int len;
		if (lay == 1)
			len = (12 * br / sr + pad) * 4;
		else if (lay == 3 && ver != 3)
			len = 72 * br / sr + pad;
		else
			len = 144 * br / sr + pad;

		if (f != null) {
			f.version = (ver == 3) ? 1 : (ver == 2 ? 2 : 25);
			f.layer = lay;
			f.bitrate = br;
			f.sampleRate = sr;
			f.padding = pad;
		}
		return len;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (start < 0)
			return sb.append("no MPEG frame end=").append(offset).toString();
		sb.append("MPEG");
		if (version == 25)
			sb.append("2.5");
		else
			sb.append(version);
		sb.append(" L").append(layer).append(' ').append(bitrate).append("bps ")
			.append(sampleRate).append("Hz frames=").append(frames)
			.append(" start=").append(start).append(" end=").append(offset);
		return sb.toString();
	}
}
