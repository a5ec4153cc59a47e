/*
 * Plays a channel of the local Station by key presses and follows the player screen's fields and
 * the controller's log through start, the stream title and bitrate, a volume change and stop, then
 * a channel whose URL gets a 404.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playing a channel, now playing, volume, stop, and a stream that fails. */
public class PlaybackTest {
    @Test
    public void playShowsTitleAndBitrateVolumeStopAndA404() throws Exception {
        Phone.start(new Station().base + "/stations.html");
        Phone.loaded();
        PlayerScreen screen = Phone.player();

        Phone.keys('1'); // Play
        Phone.waitFor("a started player", () -> Phone.logged("started player"));
        Phone.waitFor("the stream title", () -> "Artist rock1 - Title".equals(screen.secondaryInfo));
        assertEquals("Rock One", screen.primaryInfo);
        // The station's stream header sends icy-br:32, shown here as 32 kbps.
        assertEquals("32 kbps", screen.secondaryDetail);
        assertTrue(screen.playing);

        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT); // to the volume row, up twice
        assertEquals(7, ((RatingBar) Phone.field(screen, "volumeBar")).level);
        // Two presses right take the bar to level 7, which the log records as 70.
        assertTrue(Phone.logged("volume: 70"));

        Phone.keys('2'); // Stop
        Phone.waitFor("stopped", () -> !screen.playing);
        assertTrue(Phone.logged("player thread ended"));

        Phone.keys('3', Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Jazz, Missing
        Phone.waitFor("the error", () -> Phone.field(Phone.canvas(), "overlay") != null);
        String error = Phone.field(Phone.field(Phone.field(Phone.canvas(), "overlay"), "text"), "text");
        assertTrue(error, error.contains("404"));
        // After the error text, the screen must also fall back to not playing.
        Phone.waitFor("stopped again", () -> !screen.playing);
    }
}
