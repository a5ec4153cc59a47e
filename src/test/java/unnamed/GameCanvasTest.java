/*
 * Exercises GameCanvas through direct keyPressed calls on a fresh canvas for each test, with a 176
 * by 220 context on the emulated midlet. A listener turns every report into a string in events, so
 * each test compares the exact sequence of reports. The emulator is started once for the class.
 * canvas() rebuilds the canvas, its listener and its soft keys before every test, so no dialog or
 * overlay carries over from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** GameCanvas's rules: soft keys, the dialog, dial keys, the secret code and the overlay. */
public class GameCanvasTest {
    RadioContext context;
    GameCanvas canvas;
    final Vector<String> events = new Vector<>();

    @BeforeClass
    public static void emulator() throws Exception {
        Phone.start(new Station().base + "/stations.html");
    }

    @Before
    public void canvas() {
        context = new RadioContext(Phone.midlet, Display.getDisplay(Phone.midlet), 176, 220, -6, -7, false);
        canvas = new GameCanvas(context);
        // Reports whose source is the canvas are recorded as "canvas <event>", any other source as
        // "menu <arg>".
        canvas.setListener((source, event, arg) -> events.add(source == canvas ? "canvas " + event : "menu " + arg));
        canvas.setSoftKeys(0, 2000);
    }

    /**
     * Each key waits 60 ms first, because a press within 50 ms of the previous one is dropped.
     */
    void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            Thread.sleep(60);
            canvas.keyPressed(code);
        }
    }

    String softKeys() {
        return Phone.<Label>field(canvas, "softKeyLeft").text + "/" + Phone.<Label>field(canvas, "softKeyRight").text;
    }

    @Test
    public void softKeysOpenTheDialogOrReportAndDialKeysGoToIt() throws Exception {
        keys(Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
        canvas.keyPressed(Phone.SOFT_RIGHT); // within 50 ms: dropped
        // With no dialog set, the left soft key reports event 3 and the right one event 0.
        assertEquals("[canvas 3, canvas 0]", events.toString());

        Menu menu = new Menu(context);
        menu.addItem(2002, 2002, null, '1', null);
        menu.addItem(2003, 2003, null, '2', null);
        canvas.setDialog(menu);
        menu.setListener((source, event, arg) -> events.add("menu " + arg));
        assertEquals("Options/Exit", softKeys());
        keys(Phone.SOFT_LEFT);
        // The open dialog relabels the soft keys; choosing with the left key closes it and brings
        // back Options/Exit.
        assertEquals("Select/Cancel", softKeys());
        keys(Phone.DOWN, Phone.SOFT_LEFT);
        assertEquals("Options/Exit", softKeys());
        keys('1', Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
        // Each opening of the dialog reports canvas 1 and each choice reports the item's id. Dial
        // key 1 picks item 2002 without opening the dialog, and the final right soft key, which
        // cancels, adds nothing.
        assertEquals("[canvas 3, canvas 0, canvas 1, menu 2003, menu 2002, canvas 1]", events.toString());
    }

    @Test
    public void secretCodeFiresWhenComplete() throws Exception {
        // A 1 after the 0 breaks the code, and the remaining 4 3 3 9 does not begin it again.
        keys('0', '1', '4', '3', '3', '9'); // a wrong key starts the code again
        keys('0', '4', '3', '3');
        assertTrue(events.isEmpty());
        keys('9');
        // Only the complete sequence 0 4 3 3 9 reports event 7.
        assertEquals("[canvas 7]", events.toString());
    }

    @Test
    public void overlayTakesTheKeysUntilReset() throws Exception {
        canvas.showMessage("hello");
        keys(Phone.SOFT_LEFT, Phone.SOFT_RIGHT, Phone.DOWN);
        // While a message overlay shows, left soft, right soft and DOWN are reported as events 4,
        // 5 and 6 instead of their usual meanings.
        assertEquals("[canvas 4, canvas 5, canvas 6]", events.toString());
        canvas.reset();
        assertNull(Phone.field(canvas, "overlay"));
        keys(Phone.SOFT_RIGHT);
        assertEquals("canvas 0", events.lastElement());
    }

    @Test
    public void aToastHighRegionWithNoToastPaintsTheCanvas() {
        Graphics g = Image.createImage(176, 220).getGraphics();
        // The clip is a 16 pixel band, the height of a Toast bar; the test passes if paint throws
        // nothing when no toast exists.
        g.setClip(0, 180, 176, 16);
        canvas.paint(g);
    }
}
