package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Strips SHOUTcast/ICY metadata from a stream and reports changed stream
 * titles to the listener as event 0.
 */
public final class IcyInputStream extends InputStream {
	private EventListener listener;
	private InputStream in;
	private int metaInterval;
	private int audioLeft;		// Audio bytes before the next metadata block
	private String lastTitle = null;
	private boolean eof = false;

	public IcyInputStream(EventListener listener, InputStream in, int metaInterval) {
		this.listener = listener;
		this.in = in;
		this.metaInterval = metaInterval;
		audioLeft = metaInterval;
	}

	public int read() throws IOException {
		byte[] one = new byte[1];
		int n;
		while ((n = read(one, 0, 1)) == 0)
			;
		return (n < 0) ? -1 : (one[0] & 0xFF);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		if (eof)
			return -1;
		if (metaInterval > 0 && audioLeft == 0) {
			if (!readMetadata()) {
				eof = true;
				return -1;
			}
			audioLeft = metaInterval;
		}
		if (metaInterval > 0 && len > audioLeft)
			len = audioLeft;
		int n = in.read(b, off, len);
		if (n < 0) {
			eof = true;
			return -1;
		}
		audioLeft -= n;
		return n;
	}

	public void close() throws IOException {
		in.close();
	}

	/** Reads one whole metadata block; false at end of stream. */
	private boolean readMetadata() throws IOException {
		int size = in.read();
		if (size < 0)
			return false;
		size *= 16;
		byte[] meta = new byte[size];
		int got = 0;
		while (got < size) {
			int n = in.read(meta, got, size - got);
			if (n < 0)
				return false;
			got += n;
		}
		if (size > 0)
			parseMetadata(decode(meta));
		return true;
	}

	private void parseMetadata(String text) {
		// fields are Key='value'; a value may hold ';' itself
		Vector parts = StringSplitter.split(text, "';");
		for (int i = 0; i < parts.size(); i++) {
			String part = (String) parts.elementAt(i);
			if (!part.startsWith("StreamTitle='"))
				continue;
			String title = part.substring("StreamTitle='".length());
			if (!title.equals(lastTitle)) {
				lastTitle = title;
				if (listener != null)
					listener.onEvent(this, 0, title);
			}
		}
	}

	/** Decodes up to the first NUL as UTF-8, or as ISO-8859-1 if not valid UTF-8. */
	private static String decode(byte[] b) {
		int end = 0;
		while (end < b.length && b[end] != 0)
			end++;
		StringBuffer sb = new StringBuffer(end);
		int i = 0;
		while (i < end) {
			int c = b[i] & 0xFF;
			int extra = (c >= 0xF0) ? 3 : (c >= 0xE0) ? 2 : (c >= 0xC0) ? 1 : 0;
			if (c >= 0x80 && (extra == 0 || c >= 0xF8 || i + extra >= end))
				return latin1(b, end);
			int v = (extra == 0) ? c : c & (0x3F >> extra);
			for (int k = 1; k <= extra; k++) {
				int d = b[i + k] & 0xFF;
				if ((d & 0xC0) != 0x80)
					return latin1(b, end);
				v = (v << 6) | (d & 0x3F);
			}
			if (v > 0xFFFF) {	// Supplementary: surrogate pair
				v -= 0x10000;
				sb.append((char) (0xD800 + (v >> 10)));
				sb.append((char) (0xDC00 + (v & 0x3FF)));
			} else {
				sb.append((char) v);
			}
			i += extra + 1;
		}
		return sb.toString();
	}

	private static String latin1(byte[] b, int end) {
		StringBuffer sb = new StringBuffer(end);
		for (int i = 0; i < end; i++)
			sb.append((char) (b[i] & 0xFF));
		return sb.toString();
	}
}
