/*
 * Drives the emulated phone end to end. It loads the station page, starts playback with dial key
 * 1, moves the focus up to the banner row and presses FIRE. It then checks that playback stopped
 * and that the link was requested, which shows up only as a line on standard error. Finally it
 * zeroes the midlet's renewal interval by reflection and waits for the context to hold a different
 * banner object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The banner row shows the banner, FIRE on it stops playback and opens its link; renewal. */
public class BannerTest {
    @Test
    public void bannerSelectsStopsPlaybackOpensItsLinkAndRenews() throws Exception {
        Phone.start(new Station().base + "/stations.html");
        Phone.loaded();
        PlayerScreen screen = Phone.player();
        AppContext context = Phone.field(screen, "context");
        // Kept as a reference so that the renewal can be detected by identity (!=), not by
        // content.
        Object banner = context.getProperty("smaato_banner_item");
        SelectableItem row = Phone.field(screen, "adItem");
        // The row is 4 pixels taller than the 30 pixel banner it holds.
        assertEquals(30, screen.getBannerHeight());
        assertEquals(34, row.height);

        Phone.keys('1');
        Phone.waitFor("playing", () -> screen.playing);
        Phone.keys(Phone.UP, Phone.UP); // the first key selects Play, UP the banner row
        assertTrue(row.selected);

        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // Standard error is restored in finally, so a timeout in waitFor does not leave later
        // output going into this buffer.
        System.setErr(new PrintStream(err, true));
        try {
            Phone.keys(Phone.FIRE);
            Phone.waitFor("stopped", () -> !screen.playing);
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString().contains("platform request: http://localhost/ad?"));

        java.lang.reflect.Field interval = Phone.midlet.getClass().getDeclaredField("renewalIntervalMillis");
        interval.setAccessible(true);
        // Zeroing the private interval lets a renewal come without waiting out the normal
        // interval.
        interval.setInt(Phone.midlet, 0);
        Phone.waitFor("a renewed banner", () -> context.getProperty("smaato_banner_item") != banner);
    }
}
