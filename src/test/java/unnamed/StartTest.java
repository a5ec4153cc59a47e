/*
 * Starts VR against the local Station and checks the first player page: its page type, the Options
 * menu already held as the canvas dialog before it is opened, and the soft key labels Options and
 * Exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** VR starts on its splash screen and then shows the player page. */
public class StartTest {
    @Test
    public void splashThenPlayerPageWithOptionsAndExit() throws Exception {
        Phone.start(new Station().base + "/stations.html");
        GameCanvas canvas = Phone.canvas();
        assertTrue(Phone.page() instanceof PlayerScreen);
        assertTrue(Phone.field(canvas, "dialog") instanceof Menu);
        assertEquals("Options", ((Label) Phone.field(canvas, "softKeyLeft")).text);
        assertEquals("Exit", ((Label) Phone.field(canvas, "softKeyRight")).text);
    }
}
