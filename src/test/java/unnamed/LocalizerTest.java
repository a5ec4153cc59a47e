/*
 * Checks Localizer lookups. Numeric codes go through getString and text keys through translate,
 * with a ':' in a key read as '_'. Entries in overrides win over built-in strings and are keyed by
 * the code's decimal text. An unknown code or key comes back as given.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LocalizerTest {
	@Test
	public void looksUpCodesAndKeysOverridesFirst() {
		Localizer l = new Localizer();
		assertEquals("Exit", l.getString(2000));
		assertEquals("Play", l.getString(2002));
		assertEquals("Server error", l.translate("C_SRVERR"));
		assertEquals("Storage error", l.translate("M:STORAG"));	// ':' reads as '_'

		l.overrides.put("2000", "Quit");
		l.overrides.put("M_COMERR", "No network");
		assertEquals("Quit", l.getString(2000));
		assertEquals("No network", l.translate("M:COMERR"));
		// Overriding 2000 leaves the other codes untouched.
		assertEquals("Stop", l.getString(2003));
	}

	@Test
	public void unknownCodesAndKeysComeBackUnchanged() {
		Localizer l = new Localizer();
		assertEquals("9999", l.getString(9999));
		assertEquals("X:NOPE", l.translate("X:NOPE"));
	}
}
