package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class StreamPlayer implements PlayerListener {
	private String[] urlParts = null;
	private Hashtable headers = null;
	private String currentUrl = null;
	private int pendingMode = 0;

	private boolean useHttp = false;
	public int volume = 50;

	private WorkQueue bufferQueue = new WorkQueue("buffer");
	private WorkQueue playerQueue = new WorkQueue("player");
	private WorkQueue closeQueue = new WorkQueue("ply2close");

	/** Highest bitrate, in kbps, that an MPEG audio frame header can declare. */
	private static final int MAX_KBPS = 448;

	private int bitrate = 0; // In bits per second
	private int bytesPerSecond;
	private int metaInterval = -1;
	private int bufferedBytes = 0;
	private int playbackOffset = 0;

	private StationList playlist = new StationList();

	public EventListener listener = null;

	private Gate active = new Gate(false);
	private Gate stopping = new Gate(false);
	private Gate producerDone = new Gate(false);	// Flag indicating when producer thread has stopped
	private Gate consumerDone = new Gate(false);	// Flag indicating when consumer thread has stopped
	private Gate playerDone = new Gate(false);		// Flag indicating when player thread has stopped
	public boolean initialized = false;
	private String sourceUrl;

	public StreamPlayer(String url) {
		sourceUrl = url;
	}

	public final void close() {
		stop();
	}

	public final StationList getPlaylist() {
	    // Only true after open() has loaded the listing.
	    if (!initialized)
	        throw new RuntimeException("VR engine not initialized");
	    return playlist;
	}

	public final void open() {
		// Any other scheme does nothing, so initialized stays false.
		if (sourceUrl.startsWith("http://"))
			startStream(1);
		else if (sourceUrl.startsWith("file://"))
			startFile();
	}

	public final void playNext() {
		// Refuse while a session is running or still tearing down, so only one set of worker
		// threads exists at a time.
		if (active.isFlag() || stopping.isFlag())
			return;

		Option channel = playlist.getCurrentChannel();
		if (channel != null)
			play(channel.value);
	}

	public final void playerUpdate(Player player, String event, Object eventData) {

		Log.trace("S");

		// The finished player is dropped from closeQueue by Playable.matches against a wrapper of
		// the same Player.
		if (PlayerListener.END_OF_MEDIA.equals(event)) {
			// Callback for finished player
			closeQueue.removeMatching(new AudioPlayer(player));
		}
		logStatus("ev=" + event + " " + eventData);
	}

	public final void playChannel(int channel) {
	    if (playlist.selectChannel(channel)) {
    	    // Restart playback with the current channel
    	    stop();
    	    // stop() returns only after teardown has cleared active and stopping, so playNext
    	    // passes its check.
    	    playNext();
	    }
	}

	public final void playChannel(int group, int channel) {
	    if (playlist.select(group, channel)) {
    	    // Restart playback with the current channel
    	    stop();
    	    playNext();
	    }
	}

	public final void setVolume(int percent)
	{
		log("volume: " + percent);
		volume = percent;
		AudioPlayer current;
		// The head of closeQueue is the oldest started player not yet removed. Players started
		// later get the stored volume when they start.
		if (active.isFlag()
				&& (current = (AudioPlayer) closeQueue.peek()) != null)
			current.setVolume(percent);
	}

	public final void stop() {
		// Blocks the caller until all three worker threads have ended, because teardown waits on
		// their gates.
		if (active.isFlag()){
			signalStop();
			teardown();
		}
	}

	////////////////////////////////////////////////////////////////
	// Buffering

	/** The buffer consume (buffer to players) loop */
	private void runPlayerCreator()
	{
		Log.trace("C");

		while (active.isFlag()) {
			AudioChunk chunk =
				(AudioChunk) bufferQueue.take();
			// A null chunk is the marker teardown adds to wake this thread. take also returns null
			// when its wait is interrupted.
			if (chunk == null) break;

			try {
				// Create player
				playerQueue.add(
						new AudioPlayer(
								this, chunk, bitrate, volume));
				logStatus("created player");
			} catch (Exception e) {
				fail("creating player", e);
			}
		}
		log("consumer thread ended");
		Gate.raiseFlag(consumerDone);
	}

	////////////////////////////////////////////////////////////////
	// HTTP get

	private void startStream(int mode) {
		Log.trace("UI");
		// Mode 1 downloads the listing at sourceUrl and parses it into the playlist.
		pendingMode = mode;

		// Read file as background thread, calls parseContent when finished
		(new Thread()
		{ private final StreamPlayer owner = StreamPlayer.this;

		public final void run()
		{
			owner.runHttpDownload();
		}
		}).start();
	}

	private void startFile() {
		Log.trace("UI");

		// Read file as background thread, calls parseContent when finished
		(new Thread() {
			private final StreamPlayer owner = StreamPlayer.this;

			public final void run() {
				owner.loadResource();
			}
		}).start();
	}

	private void loadResource() {
		InputStream input =
			getClass().getResourceAsStream(
					"/" + sourceUrl.substring("file://".length()));
		parseContent(input);
		closeAll(null, null, input, null);
		// Set even when parsing failed, since parseContent only logs its errors.
		initialized = true;

		// Always be sure to check listener for null
		if (listener != null)
			listener.onEvent(this, 3, null);
	}

	/** Cancels everything */
	private void fail(String func, Exception e) {
		logError(func, e);
		abort();
	}

	private static void closeAll(StreamConnection socket, HttpConnection htc,
			InputStream input, OutputStream output) {
		if (input != null)
			try {
				input.close();
			} catch (Exception f) {}
		if (output != null)
			try {
				output.close();
			} catch (Exception f) {}
		if (socket != null)
			try {
				socket.close();
			} catch (Exception f) {}
		if (htc != null)
			try {
				htc.close();
			} catch (Exception f) {}
	}

	/** Splits the URL and ensures the port is defined */
	private void parseUrl(String url)
	{
		urlParts = HttpUtil.parseUrl(url);
		// Index 1 holds the host, 2 the port and 3 the path, as connect uses them. An empty port
		// becomes "80".
		if ("".equals(urlParts[2]))
			urlParts[2] = "80";
	}

	private void runHttpDownload() {
		Log.trace("D");

		while (true) {
			switch (pendingMode) {
			case 1: currentUrl = sourceUrl; break;
			}

			HttpConnection htc = null;
			InputStream input = null;
			try {
				parseUrl(currentUrl);
				log("opening HTTP for " + currentUrl);

				htc = (HttpConnection) Connector.open(currentUrl);
				HttpUtil.checkResponseCode(htc.getResponseCode());
				// A non-200 response skips parsing, but the playlist is still marked initialized
				// below.
				if (htc.getResponseCode() == HttpConnection.HTTP_OK) {
					input = htc.openInputStream();
					if (currentUrl.endsWith(".gz"))
						input = new GzipInputStream(input);
					switch (pendingMode) {
					case 1:
						parseContent(input);
						break;
					}
					input.close();
				}
				htc.close();

				log("file download thread ended");
			} catch (Exception e) {
				logError("file download thread", e);
				closeAll(null, htc, input, null);
				// On failure, initialized stays false and no event 3 is sent.
				return;
			}

			switch (pendingMode) {
			case 1:
				initialized = true;
				if (listener != null)
					listener.onEvent(this, 3, null);
				return;
			default:
				continue;
			}
		}
	}

	private void readIcyHeaders() {
		Object value = headers.get("icy-br");
		int kbps = (value != null) ? Integer.parseInt((String) value) : 0;
		// icy-br is in kbps, and values outside 1..448 fall back to the default. For example, 128
		// gives 128000 bps and 16000 bytes per second. A non-numeric value makes parseInt throw,
		// which ends the session through connect's catch.
		if (kbps > 0 && kbps <= MAX_KBPS) {
			bitrate = kbps * 1000;
			bytesPerSecond = bitrate / 8;
		} else { // Default 32 kbps, 4kB/s
			bitrate = 32000;
			bytesPerSecond = 4096;
		}

		// Read metadata interval
		value = headers.get("icy-metaint");
		// Without icy-metaint, metaInterval stays -1 and no IcyInputStream is inserted.
		if (value != null)
			metaInterval = Integer.parseInt((String) value);
	}

	private void runProducer() {
		Log.trace("N");

		parseUrl(currentUrl);
		// A .txt URL carries no audio. The producer must still raise producerDone, or teardown
		// would wait forever.
		if (currentUrl.endsWith(".txt")) {
			Gate.awaitFlag(stopping);	// Nothing to produce until stopped
			Gate.raiseFlag(producerDone);
			return;
		}

		connect(0); // Gets all buffer data until stopped
	}

	/** Reads mp3 data into buffers and feeds them to player creator. */
	private void readIntoBuffers(InputStream input)
	{
		long prevTime = System.currentTimeMillis();
		// Buffers start at 16 seconds of audio and may grow to 90 seconds, capped at 512 KB. At
		// 16000 bytes per second that is 256000 bytes, growing to at most 524288.
		int bufferSize = bytesPerSecond * 16; int maxSize = bytesPerSecond * 90;
		if (maxSize > 512 * 1024) maxSize = 512 * 1024;

		byte[] nextBuffer = new byte[bytesPerSecond];
		int nextBytes = 0;
		boolean looksGood = false;

		while (active.isFlag()) {
			byte[] buf = new byte[bufferSize];
			if (nextBytes > 0) // There are unserved bytes in previous buffer
				System.arraycopy(nextBuffer, 0, buf, 0, nextBytes); // Insert
			// remaining
			// bytes to
			// beginning of new buffer
			int toRead = bufferSize - nextBytes; // Bytes still to read
			bufferedBytes = nextBytes; // Bytes in buffer

			while (active.isFlag() && toRead != 0) {
				// Read at most one second of audio per call so the active flag is rechecked often.
				// A failed read calls fail(), which clears active and ends both loops.
				int maxLen = Math.min(bytesPerSecond, toRead);
				try {
					int len = input.read(buf, bufferSize - toRead, maxLen);
					if (len == -1)
						throw new IOException("EOF reached");
					toRead -= len;
					bufferedBytes += len;
				} catch (Exception e) {
					fail("reading buffer", e);
				}
			}

			if (!active.isFlag())
				break;

			Mp3Frame frame = Mp3Frame.parse(buf);

			// Find size of data to be returned to player
			int dataSize = frame.offset;

			// Prepare next buffer
			nextBytes = bufferSize - dataSize;
			// Only the bytes before frame.offset go to the player. The rest is carried to the
			// start of the next buffer.
			System.arraycopy(buf, dataSize, nextBuffer, 0, nextBytes);

			if (!looksGood) {
				// Only the first buffer's frame header may replace the bitrate taken from the HTTP
				// headers.
				if (bitrate != frame.bitrate) {
					bitrate = frame.bitrate;
					bytesPerSecond = bitrate / 8;
				}
				looksGood = true;
			}

			long curTime = System.currentTimeMillis();

			// Round up
			long duration = (curTime - prevTime + 1);

			// Measured download rate in bits per second, used only for logging. For example, 16000
			// bytes in 1000 ms gives 128000. The +1 above keeps duration above zero.
			long rate = (dataSize * 8000L) / duration;
			prevTime = curTime;

			log("buf=" + dataSize + " t=" + duration + " bps=" + rate);
			log("mp3=" + frame.toString());
			bufferQueue.add(new AudioChunk(buf, dataSize));
			bufferedBytes = 0;

			int tot = getBufferedBytes();
			int newSize = 3 * tot / 4;	// Three quarters of the buffered total
			newSize = Math.min(maxSize, newSize);
			// The buffer only grows, up to maxSize. For example, 400000 bytes buffered gives
			// 300000.
			if (newSize > bufferSize)
				bufferSize = newSize;
			logStatus("created buffer (tot=" + tot + ")");
		}
		// Chunks left after stop are dropped, since no player will be created for them.
		bufferQueue.clear();
		log("producer thread ended");
		Gate.raiseFlag(producerDone);
	}

	/** Parses listing and enqueues stations. */
	private void parseContent(InputStream input)
	{
		HtmlParser listParser = new HtmlParser(playlist);
		try {
			listParser.parse(input);
		} catch (Exception e) {
			logError("parsing", e);
		}
	}

	/** Runs an HTTP session, following redirects */
	private void connect(int mode) {
		StreamConnection socket = null;
		InputStream input = null;
		OutputStream output = null;
		HttpConnection htc = null;
		try {
			boolean redirect;
			do {
				String location = null;
				// Port 80 uses the platform HttpConnection. Any other port uses a raw socket with
				// a hand-built HTTP/1.1 request that asks for ICY metadata.
				if (!useHttp && "80".equals(urlParts[2])) {
					//Build HTTP session
					log("opening " + currentUrl);
					htc = (HttpConnection) Connector.open(currentUrl);
					int responseCode = htc.getResponseCode();
					HttpUtil.checkResponseCode(responseCode);
					location = htc.getHeaderField("location");
					redirect = (responseCode == HttpConnection.HTTP_MOVED_TEMP
							&& location != null);
					headers = HttpUtil.readHeaders(htc);
					log("headers: " + headers);
					log("response: " + responseCode);
					input = htc.openInputStream();
				} else {
					// Open socket URL
					String socketUrl = "socket://" + urlParts[1] + ":" + urlParts[2];
					log("opening " + socketUrl);
					socket = (StreamConnection) Connector.open(socketUrl);
					output = socket.openOutputStream();

					// Build GET request
					String req = "GET /"+urlParts[3]+" HTTP/1.1\r\n"
						+ "Host: "+urlParts[1]+"\r\n" 
						+ "User-Agent: vrj/0.2\r\n"
						+ "Icy-MetaData: 1\r\n" + "\r\n\r\n";
					log("request: " + req);
					output.write(req.getBytes());
					output.flush(); // Send request

					input = socket.openInputStream(); // Read response

					Vector response = HttpUtil.readWords(input);

					// Read headers
					headers = HttpUtil.readHeaders(input);
					log("headers: " + headers);

					log("response: " + response);
					// The status code is the second word of the status line, e.g. "302" in
					// "HTTP/1.1 302 Found".
					String code = (String) response.elementAt(1);
					HttpUtil.checkResponseCodeText(code);
					location = (String) headers.get("location");
					redirect = code.equals("302")
							&& location != null;
				}

				// Only a 302 with a location header is followed. The loop closes the current
				// connection and opens the new URL.
				if (redirect) {
					currentUrl = location;
					parseUrl(currentUrl); // Resolve again
				} else {
					// Mode 0 streams audio into buffers and mode 1 parses a listing. runProducer
					// always uses mode 0.
					switch (mode) {
					case 0:
						readIcyHeaders();
						if (metaInterval != -1)
							input = new IcyInputStream(listener, input, metaInterval);
						readIntoBuffers(input);
						break;

					case 1:
						parseContent(input);
						break;
					}
				}
				closeAll(socket, htc, input, output);
			} while (redirect);
		} catch (Exception e) {
			// fail() resets producerDone through signalStop, so producerDone must be raised after
			// it, not before.
			fail("http session", e);
			closeAll(socket, htc, input, output);
			Gate.raiseFlag(producerDone);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Debug logging

	private void log(String text) {
		String dt = Log.format(text);
		if (listener != null)
			listener.onEvent(this, 0, dt);
		System.err.println(dt);
	}

	/** Logs unexpected exceptions */
	private void logError(String function, Exception e) {
		e.printStackTrace();
		String errorText = function + ": " + e.toString() + " ("
				+ e.getMessage() + ")";
		if (listener != null)
			listener.onEvent(this, 5, errorText);
	}

	private void logStatus(String message) {
		StringBuffer status = new StringBuffer();
		status.append(message);
		status.append(", b=" + bufferQueue.size());
		status.append(", p=" + playerQueue.size());
		status.append(", d=" + closeQueue.size());
		log(status.toString());
	}

	private void play(String url) {
		Log.trace("UI");
		// active is set before the threads start so their loops run, and so playNext refuses
		// further calls until teardown clears it.
		active.setFlag(true);
		if (listener != null)
			listener.onEvent(this, 4, null);

		bufferedBytes = 0;
		// Reset counters and queues so nothing from the previous session is played or counted.
		playbackOffset = 0;
		bufferQueue.clear();
		playerQueue.clear();
		closeQueue.clear();
		metaInterval = -1;
		currentUrl = url;

		// Producer downloads samples to bufferQueue
		Thread producer = new Thread()
		{
			private final StreamPlayer owner = StreamPlayer.this;

			public final void run()
			{
				try {
					if (owner.listener != null)
						owner.listener.onEvent(
							owner, 6, null);
					owner.runProducer();
				} catch (Exception e) {
					owner.logError("producer thread", e);
				}
			}
		};
		producer.start();

		// Consumer creates AudioPlayers in background from the downloaded samples
		Thread consumer = new Thread()
		{
			private final StreamPlayer owner = StreamPlayer.this;

			public final void run()
			{
				try {
					owner.runPlayerCreator();
				} catch (Exception e) {
					owner.logError("consumer thread", e);
				}
			}
		};
		consumer.start();

		// Player starts AudioPlayers and notifies EventListener, then sleeps
		Thread playerThread = new Thread()
		{
			private final StreamPlayer owner = StreamPlayer.this;

			public final void run()
			{
				try {
					owner.runPlayerLoop();
				} catch (Exception e) {
					owner.logError("player thread", e);
				}
			}
		};
		playerThread.start();
	}

	private void runPlayerLoop()
	{
		Log.trace("P");

		AudioPlayer nextPlayer;
		long playTime = -1;		// Not-a-time

		// Preload
		try {
			Thread.sleep(6000);
		} catch (Exception e) {}

		while (active.isFlag()
				&& (nextPlayer = (AudioPlayer)	// Blocks
									playerQueue.take()) != null) {
			// playbackOffset counts the current player's bytes not yet played. It is reduced below
			// while sleeping.
			playbackOffset = nextPlayer.dataSize;

			// take can return a player after stop, so close it instead of starting it.
			if (!active.isFlag()) {
				nextPlayer.close();
				break;
			}
			// playTime is the wall-clock time when the started players will have finished. Each
			// player's duration extends it.
			if (playTime == -1)
				playTime = System.currentTimeMillis();
			playTime += nextPlayer.duration;
			try {
				nextPlayer.start();
				nextPlayer.setVolume(volume);
				if (listener != null)
					listener.onEvent(this, 1, new Integer(bitrate));
				logStatus("started player");
				closeQueue.add(nextPlayer);
			} catch (Exception e) {
				fail("starting player", e);
			}

			// Now we sleep for the duration of the buffer, and repeat
			long sleepTime;
			// Sleep in steps so a stop is noticed within a second.
			while (active.isFlag()
					&& (sleepTime = Math.min(1000, 	// Never sleep more than a
												// second
							playTime - System.currentTimeMillis()))
							>= 20	// If less than 20ms left, do it right away
					) {
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {}

				// We currently play the sample we slept for
				playbackOffset -= ((sleepTime * bytesPerSecond) / 1000);
			}
		}
		log("player thread ended");
		Gate.raiseFlag(playerDone);
	}

	private void abort() {
		signalStop();
		// teardown runs on its own thread because fail() is called from the worker threads, and
		// teardown waits for those same threads to raise their gates.
		Thread watchdog = new Thread()
		{
			private final StreamPlayer owner = StreamPlayer.this;

			public final void run()
			{
				owner.teardown();
			}
		};
		watchdog.start();
	}

	private void signalStop() {
		// Clear flags in case we were reading already
		producerDone.setFlag(false);
		consumerDone.setFlag(false);
		playerDone.setFlag(false);

		active.setFlag(false);	// Stop playing
		Gate.raiseFlag(stopping);	// and set stopping state until threads
								// are done with their work
	}

	private void teardown()
	{
		AudioPlayer nextPlayer = null;

		// Wait for the producer and consumer threads to finish
		Gate.awaitFlag(producerDone);
		bufferQueue.add(null);		// Breaks out from blocked consumer

		Gate.awaitFlag(consumerDone);
		bufferQueue.clear();
		playerQueue.add(null);		// Breaks out from blocked player

		Gate.awaitFlag(playerDone);

		// Close players until all have been closed
		while ((nextPlayer = (AudioPlayer)
							playerQueue.tryTake()) != null)
			nextPlayer.close();
		while ((nextPlayer = (AudioPlayer)
							closeQueue.tryTake()) != null)
			nextPlayer.close();

		// Clearing stopping last lets playNext start a new session only once every player is
		// closed.
		stopping.setFlag(false);
		active.setFlag(false);
		if (listener != null)
			listener.onEvent(this, 2, null);
	}

	/** Total bytes buffered but not yet played. */
	private int getBufferedBytes()
	{
		// Used to size the next buffer. playbackOffset is the current player's share, already
		// reduced by what has played.
		return bufferedBytes + bufferQueue.totalBytes()
							+ playerQueue.totalBytes() + playbackOffset;
	}
}
