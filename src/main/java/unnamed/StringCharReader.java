/*
 * Reads characters one at a time from a string and returns -1 once the position passes its length;
 * close has nothing to release.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class StringCharReader extends Reader {

    private String s;
    private int pos = 0;
    private int len;

    public StringCharReader(String s) {
        this.s = s;
        this.len = s.length();
    }

    public final void close() throws IOException {
    }

    public final int read() throws IOException {
        return pos < len ? s.charAt(pos++) : -1;
    }

    public final int read(char[] cbuf, int off, int len) throws IOException {
        return -1;
    }
}
