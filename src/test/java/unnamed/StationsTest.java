/*
 * Walks the Channel groups list and a group's channels, built from the Station's page, chooses
 * Jazz One and checks the screen, the playlist and the station's stream count, then reopens the
 * current group's list and goes back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The channel groups and channels of the directory, and choosing a channel. */
public class StationsTest {
    @Test
    public void groupsListTheirChannelsAndAChosenChannelPlays() throws Exception {
        Station station = new Station();
        Phone.start(station.base + "/stations.html");
        StreamPlayer player = Phone.loaded();

        Phone.keys('3'); // Channel groups
        assertEquals(Arrays.asList("Rock", "Jazz"), Phone.listItems());
        assertEquals("Select", Phone.softKey("softKeyLeft"));
        assertEquals("Back", Phone.softKey("softKeyRight"));

        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(Arrays.asList("Jazz One", "Missing"), Phone.listItems());

        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertTrue(Phone.page() instanceof PlayerScreen);
        assertEquals("Jazz One", Phone.player().primaryInfo);
        // This test's own Station counts stream replies, so exactly one means choosing the channel
        // opened a single stream.
        Phone.waitFor("the channel's stream", () -> station.streams == 1);
        // player came from Phone.loaded before any key was pressed, so this checks that the same
        // StreamPlayer's playlist followed the choice.
        assertEquals("Jazz One", player.getPlaylist().getCurrentChannel().label);

        Phone.keys('4'); // Channels of the current group, the current one selected
        assertEquals(Arrays.asList("Jazz One", "Missing"), Phone.listItems());
        assertEquals(0, ((ItemList) Phone.page()).selectedIndex);
        Phone.keys(Phone.SOFT_RIGHT);
        assertTrue(Phone.page() instanceof PlayerScreen);
    }
}
