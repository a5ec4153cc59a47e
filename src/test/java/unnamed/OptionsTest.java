/*
 * Drives the Options menu of a running VR by key presses and checks each result by reading private
 * fields of the canvas and its pages. Order matters: the debug key sequence must come before the
 * Log and Clear log keys, and Exit comes last because it ends the MIDlet that every earlier step
 * reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Options menu, the secret code, Log, Clear log, Info, About and Exit. */
public class OptionsTest {
    @Test
    public void menuDebugItemsAfterTheCodeThenLogInfoAboutAndExit() throws Exception {
        // Set before Phone.start so the Info page can show this IMEI; no IMSI property is set, and
        // the Info check expects that to show as unknown.
        System.setProperty("com.nokia.mid.imei", "356938035643809");
        Phone.start(new Station().base + "/stations.html");
        Phone.loaded();

        Phone.keys(Phone.SOFT_LEFT); // Options
        assertTrue(Phone.<Boolean>field(Phone.canvas(), "dialogOpen"));
        assertEquals("Select", Phone.softKey("softKeyLeft"));
        assertEquals("Cancel", Phone.softKey("softKeyRight"));
        Phone.keys(Phone.SOFT_RIGHT, '5'); // Cancel, then Log: still off
        assertTrue(Phone.page() instanceof PlayerScreen);

        Phone.keys('0', '4', '3', '3', '9', '5');
        assertTrue(Phone.page() instanceof ItemList);
        assertTrue(Phone.listItems().toString().contains("opening HTTP for"));
        Phone.keys(Phone.SOFT_RIGHT, '6', '5'); // Back, Clear log, Log
        assertEquals(0, Phone.listItems().size());

        Phone.keys(Phone.SOFT_RIGHT, '7'); // Info
        String info = Phone.field(Phone.field(Phone.page(), "infoBox"), "text");
        assertTrue(info, info.contains("IMEI: 356938035643809") && info.contains("IMSI: unknown"));

        Phone.keys(Phone.SOFT_RIGHT, '8'); // About
        String about = Phone.field(Phone.field(Phone.field(Phone.canvas(), "overlay"), "text"), "text");
        // VR and 1.0.0 come from the MIDlet-Name and MIDlet-Version lines of the JAD that
        // Phone.start writes.
        assertTrue(about, about.contains("VR") && about.contains("1.0.0"));
        assertEquals("Back", Phone.softKey("softKeyRight"));
        Phone.keys(Phone.SOFT_RIGHT);
        assertNull(Phone.field(Phone.canvas(), "overlay"));

        // Taken before Exit, since once the MIDlet is destroyed the current displayable can no
        // longer be read as this canvas.
        GameCanvas canvas = Phone.canvas();
        Phone.keys(Phone.SOFT_RIGHT); // Exit
        Phone.waitFor("destroyed", () -> Phone.field(Phone.midlet, "controller") == null);
        assertTrue(Phone.<Boolean>field(canvas, "finished"));
    }
}
