/*
 * Passes audio through from an underlying stream while cutting out the metadata block that follows
 * every metaInterval audio bytes, and reports each new stream title to the listener. Reads are
 * capped at the next block boundary, where the block is read whole before more audio is returned.
 * A metaInterval of 0 or less passes the bytes through unchanged.
 */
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
		// Example: with an interval of 16000, 100 bytes left and len 4096, this reads at most 100
		// bytes; the next call reads the block.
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
		// The length byte counts 16-byte units, so 2 means 32 bytes and 0 means an empty block.
		size *= 16;
		byte[] meta = new byte[size];
		int got = 0;
		while (got < size) {
			int n = in.read(meta, got, size - got);
			if (n < 0)
				return false;
			got += n;
		}
		int end = 0;
		// Zero padding after the text is cut off at the first zero byte.
		while (end < size && meta[end] != 0)
			end++;
		if (size > 0)
			parseMetadata(new String(meta, 0, end, "UTF-8"));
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
			// lastTitle starts as null, so the first title is always reported.
			if (!title.equals(lastTitle)) {
				lastTitle = title;
				if (listener != null)
					listener.onEvent(this, 0, title);
			}
		}
	}
}
