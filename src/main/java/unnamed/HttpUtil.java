package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * A collection of useful HTTP functions.
 */
public final class HttpUtil {

    /**
     * Stops at the first index where either key or value is null. Keys keep their case. A repeated
     * key keeps only its last value.
     */
    public static Hashtable readHeaders(HttpConnection conn)
            throws IOException {
        Hashtable headers = new Hashtable();

        for (int i = 0; ; i++) {
            String key = conn.getHeaderFieldKey(i);
            String value = conn.getHeaderField(i);

            if (key == null || value == null) {
                break; /* end of headers */
            }
            headers.put(key, value);
        }
        return headers;
    }

    /**
     * Reads headers from the given HTTP stream. This function should be called
     * before any data is read, since otherwise bad things (tm) will happen with
     * the data stream.
     *
     * @param in Connected stream
     * @return Hashtable with header keys and values
     * @throws IOException
     */
    public static Hashtable readHeaders(InputStream in) throws IOException {
        // Consumes lines up to the first empty line, which ends the header block, so the stream is
        // left at the body. End of stream also gives "" and ends the loop.
        Hashtable headers = new Hashtable(10);
        int colonIndex;

        for (String line = readLine(in); !"".equals(line); line = readLine(in)) {
            colonIndex = line.indexOf(':');
            // Keys are lower-cased and both sides trimmed, e.g. "Content-Type: text/html" gives
            // "content-type" and "text/html". A line without a colon makes substring throw
            // StringIndexOutOfBoundsException.
            String key = line.substring(0, colonIndex).trim().toLowerCase();
            String val = line.substring(colonIndex + 1).trim();

            headers.put(key, val);
        }
        return headers;
    }

    /**
     * Reads byte data from the stream until a newline is encountered.
     * ("\n" or "\r\n" are valid newlines; a carriage return is dropped)
     */
    private static String readLine(InputStream in)
            throws IOException {
        int c;
        StringBuffer buf = new StringBuffer();

        while ((c = in.read()) != -1) {
            if ('\r' == (char) c) {
                // dropped
            } else if ('\n' == (char) c) {
                break;
            } else {
                buf.append((char) c);
            }
        }

        return buf.toString();
    }

    /**
     * This function is used to read the first line of an HTTP response. It will
     * break the line up into its component words.
     *
     * @param in
     * @return Vector of Strings
     * @throws IOException
     */
    public static Vector readWords(InputStream in) throws IOException {
        Vector list = new Vector();
        String line = readLine(in);
        int i, last = 0;

        i = line.indexOf(' ');

        while (i != -1) {
            list.addElement(line.substring(last, i));
            last = i + 1;
            i = line.indexOf(' ', last);
        }
        list.addElement(line.substring(last));
        return list;
    }

    /**
     * Returns a URL parsed into its component parts. The returned array of
     * Strings will look like: [http, example.com, 80, some/file.ext]
     *
     * @param url String url
     * @return String[] String url broken into its component parts.
     * @throws java.lang.IllegalArgumentException
     */
    public static String[] parseUrl(String url) throws IllegalArgumentException {
        String[] parts = new String[4];
        for (int i = 0; i < 4; i++) {
            parts[i] = "";
        }

        int index, last = 0;

        if ((index = url.indexOf(":")) > 0) {
            parts[0] = url.substring(0, index);
            // Skips the "://" after the scheme.
            last = index + 3;

        } else if (index == 0) {
            // A URL that starts with ":" has no scheme to read.
            throw new IllegalArgumentException("protocol missing");
        }
        if ((index = url.indexOf(":", last)) > 0) {
            parts[1] = url.substring(last, index);
            last = index + 1;

            if ((index = url.indexOf("/", last)) > 0) {
                parts[2] = url.substring(last, index);
                last = index + 1;
            } else {
                parts[2] = url.substring(last);
                return parts;
            }
        } else if ((index = url.indexOf("/", last)) > 0) {
            parts[1] = url.substring(last, index);
            last = index + 1;
        } else {
            parts[1] = url.substring(last);
            return parts;
        }
        parts[3] = url.substring(last);
        return parts;
    }

    /**
     * Only 200 and 302 pass; every other code throws, including other 2xx and 3xx codes.
     */
    public static void checkResponseCode(int httpResp) throws IOException
    {
        switch (httpResp) {
            case HttpConnection.HTTP_OK:
            case HttpConnection.HTTP_MOVED_TEMP:
                break;
            default:
                throw new IOException("server response: " + httpResp);
        }
    }

    /**
     * Text that is not a number throws NumberFormatException, not IOException.
     */
    public static void checkResponseCodeText(String httpResp) throws IOException {
        checkResponseCode(Integer.parseInt(httpResp));
    }
}
