/*
 * Supplies a fresh input stream on demand; opening may throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
	public InputStream open() throws IOException;
}
