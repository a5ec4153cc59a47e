/*
 * Tests the helpers that read the HTTP and ICY responses of streaming servers. parseUrl splits a
 * URL into scheme, host, port and path. readWords and readHeaders consume exactly the status line
 * and the header block, ending lines at CRLF or a bare LF. The response code checks accept only
 * 200 and 302, in either numeric or text form.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import org.junit.Test;

public class HttpUtilTest {
	static InputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	@Test
	public void parseUrlSplitsSchemeHostPortPath() {
		// Missing parts come back as empty strings, and the path has no leading slash.
		String[][] cases = {
			{"http://radio.example:8000/live/stream.mp3", "http", "radio.example", "8000", "live/stream.mp3"},
			{"http://radio.example/stations.html", "http", "radio.example", "", "stations.html"},
			{"http://radio.example", "http", "radio.example", "", ""},
			{"http://radio.example:8000", "http", "radio.example", "8000", ""},
			{"radio.example/x", "", "radio.example", "", "x"},	// no scheme
		};
		for (String[] c : cases)
			assertArrayEquals(c[0], new String[] {c[1], c[2], c[3], c[4]}, HttpUtil.parseUrl(c[0]));
		// An empty scheme before "://" is rejected.
		assertThrows(IllegalArgumentException.class, () -> HttpUtil.parseUrl("://radio.example/"));
	}

	@Test
	public void readWordsSplitsTheStatusLine() throws IOException {
		InputStream s = in("HTTP/1.0 200 OK\r\nicy-name: x\r\n");
		assertEquals(List.of("HTTP/1.0", "200", "OK"), HttpUtil.readWords(s));
		// Exactly the status line and its CRLF are consumed.
		assertEquals('i', s.read());	// the status line is consumed, no more
	}

	@Test
	public void readHeadersStopsAtTheBlankLine() throws IOException {
		InputStream s = in("Content-Type:  audio/mpeg \r\nICY-MetaInt:8192\r\nicy-url: http://a:80/\r\n\r\nAUDIO");
		// Header names are lowercased, values are trimmed with or without a space after the colon,
		// and the blank line is consumed, so the next read returns body bytes.
		Hashtable<?, ?> h = HttpUtil.readHeaders(s);
		assertEquals(3, h.size());
		assertEquals("audio/mpeg", h.get("content-type"));
		assertEquals("8192", h.get("icy-metaint"));
		assertEquals("http://a:80/", h.get("icy-url"));
		assertEquals('A', s.read());
		s = in("ICY 200 OK\nicy-br:32\n\nAUDIO"); // bare newlines end lines too
		assertEquals(List.of("ICY", "200", "OK"), HttpUtil.readWords(s));
		assertEquals("32", HttpUtil.readHeaders(s).get("icy-br"));
		assertEquals('A', s.read());
	}

	@Test
	public void responseCodesOtherThan200And302Throw() throws IOException {
		HttpUtil.checkResponseCode(200);
		HttpUtil.checkResponseCode(302);
		HttpUtil.checkResponseCodeText("200");
		HttpUtil.checkResponseCodeText("302");
		assertThrows(IOException.class, () -> HttpUtil.checkResponseCode(404));
		assertThrows(IOException.class, () -> HttpUtil.checkResponseCodeText("404"));
	}
}
