/*
 * Serves a radio directory and streams over HTTP/1.0 on a loopback port, one thread per
 * connection. The request path picks the reply: the directory page plain or gzipped, a 302 to
 * /rock2, a stream of zero bytes that then stalls, ICY MP3 streams for paths like /rock1, and 404
 * for anything else. The page's links are built from base, so a player that loads it comes back to
 * this same server. The streams counter is raised by each stream reply, for the tests to read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.GZIPOutputStream;

/**
 * A local radio station for the tests: the directory page (plain and gzip), ICY streams of
 * silent MP3 frames carrying a StreamTitle, a redirect, a stream of no MP3 data and 404s.
 */
final class Station implements Runnable {
    static final int FRAME = 104; // MPEG-1 layer III, 32 kbit/s, 44.1 kHz, mono
    final ServerSocket server;
    final String base;
    volatile int streams;

    Station() throws IOException {
        // Port 0 takes a free port, so each Station gets its own; only loopback connections are
        // accepted, with a backlog of 50.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + server.getLocalPort();
        Thread t = new Thread(this, "station");
        t.setDaemon(true);
        t.start();
    }

    String page() {
        return "<html><body><h2>Rock</h2><p><a href=\"" + base + "/rock1\">Rock One</a><br>"
                + "<a href=\"" + base + "/redirect\">Rock Two</a><br><a href=\"" + base + "/broken\">Broken</a><br><a href=\"" + base + "/list.txt\">Text</a></p><h2>Jazz</h2><p>"
                + "<a href=\"" + base + "/jazz1\">Jazz One</a><br><a href=\"" + base + "/missing\">Missing</a></p></body></html>";
    }

    public void run() {
        while (true) {
            try {
                Socket s = server.accept();
                // Each connection has its own thread, since a stream reply never ends and would
                // hold up later requests.
                new Thread(() -> serve(s)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s; OutputStream out = socket.getOutputStream()) {
            InputStream in = socket.getInputStream();
            StringBuilder request = new StringBuilder();
            // Reads one byte at a time up to the blank line that closes the headers, with CRLF or
            // bare LF line ends.
            while (!request.toString().endsWith("\r\n\r\n") && !request.toString().endsWith("\n\n")) {
                int c = in.read();
                if (c == -1) {
                    return;
                }
                request.append((char) c);
            }
            String path = request.toString().split(" ")[1];
            if (path.startsWith("/stations.html")) {
                byte[] body = page().getBytes("UTF-8");
                if (path.endsWith(".gz")) {
                    ByteArrayOutputStream gz = new ByteArrayOutputStream();
                    try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
                        z.write(body);
                    }
                    body = gz.toByteArray();
                }
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes());
                out.write(body);
            } else if (path.equals("/redirect")) {
                out.write(("HTTP/1.0 302 Found\r\nLocation: " + base + "/rock2\r\nContent-Length: 0\r\n\r\n").getBytes());
            } else if (path.equals("/broken")) {
                // Claims a stream but sends 100000 zero bytes, with no MP3 frame header among
                // them, then holds the connection open for 30 s.
                out.write("HTTP/1.0 200 OK\r\nicy-br:32\r\n\r\n".getBytes());
                out.write(new byte[100000]);
                Thread.sleep(30000);
            } else if (path.matches("/(rock|jazz)\\d")) {
                stream(out, "Artist " + path.substring(1) + " - Title");
            } else {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** 20 s of audio at once, then in real time, with the title after every 4000 audio bytes. */
    private void stream(OutputStream out, String title) throws Exception {
        streams++;
        out.write("HTTP/1.0 200 OK\r\nicy-br:32\r\nicy-metaint:4000\r\nicy-name:test\r\n\r\n".getBytes());
        byte[] meta = ("StreamTitle='" + title + "';").getBytes("UTF-8");
        // An ICY metadata block is one length byte counting 16-byte units, then the text padded
        // with zeros: StreamTitle='Artist rock1 - Title'; is 35 bytes, so (35 + 15) / 16 = 3 units
        // and a block of 1 + 48 = 49 bytes.
        byte[] block = new byte[1 + (meta.length + 15) / 16 * 16];
        block[0] = (byte) ((meta.length + 15) / 16);
        System.arraycopy(meta, 0, block, 1, meta.length);
        byte[] frame = new byte[FRAME];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfb;
        frame[2] = 0x10;
        frame[3] = (byte) 0xc0;
        for (long sent = 0; ; sent += 4000) {
            for (int i = 0; i < 4000; i++) {
                // Indexing by the running total keeps the frames back to back across chunks, so a
                // metadata block may fall in the middle of a frame.
                out.write(frame[(int) ((sent + i) % FRAME)]);
            }
            out.write(block);
            out.flush();
            // Chunks for sent = 0 through 80000 go out with no pause, 21 × 4000 = 84000 bytes,
            // which is 21 s at 32 kbit/s; after that one 4000-byte chunk a second keeps pace with
            // real time.
            if (sent > 80000) {
                Thread.sleep(1000);
            }
        }
    }
}
