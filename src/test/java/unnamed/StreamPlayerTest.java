/*
 * Tests StreamPlayer without the UI against one Station shared by the whole class. Each test
 * builds a player for a page, records its events through Events and waits on them with
 * Phone.waitFor, whose limit is 40 s. The event codes are used as these tests read them: 3 or 5
 * ends a directory load, 5 carries error text, 1 follows a start and 2 a stop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** StreamPlayer's rules: the directory forms, redirects, errors and stopping. */
public class StreamPlayerTest {
    static Station station;

    /** The player's events, in order. */
    static final class Events implements EventListener {
        final Vector<Object[]> list = new Vector<>();

        /**
         * Every method locks this Events, because the player's threads add events while the test
         * thread reads them.
         */
        public synchronized void onEvent(Object source, int event, Object arg) {
            list.add(new Object[] { event, arg });
        }

        /**
         * The argument of the first event with this code, or null if none has come yet.
         */
        synchronized Object arg(int event) {
            for (Object[] e : list) {
                if ((Integer) e[0] == event) {
                    return e[1];
                }
            }
            return null;
        }

        synchronized boolean has(int event) {
            for (Object[] e : list) {
                if ((Integer) e[0] == event) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Only the arguments, one per line; the player's log texts arrive as event arguments,
         * which the checks for headers: and the thread ended lines rely on.
         */
        synchronized String log() {
            StringBuilder b = new StringBuilder();
            for (Object[] e : list) {
                b.append(e[1]).append('\n');
            }
            return b.toString();
        }
    }

    @BeforeClass
    public static void emulator() throws Exception {
        station = new Station();
        Phone.start(station.base + "/stations.html"); // MicroEmulator's Connector and Manager
    }

    static StreamPlayer open(String page, Events events) throws InterruptedException {
        StreamPlayer player = new StreamPlayer(station.base + page);
        // Set before open, so no event of the directory load is missed.
        player.listener = events;
        player.open();
        Phone.waitFor("the directory", () -> events.has(3) || events.has(5));
        return player;
    }

    @Test
    public void gzipPageLoadsAndA404PageGivesTheErrorText() throws Exception {
        Events gzip = new Events();
        assertEquals(2, open("/stations.html.gz", gzip).getPlaylist().getGroupCount());
        Events missing = new Events();
        StreamPlayer player = open("/none.html", missing);
        assertTrue(((String) missing.arg(5)).contains("404"));
        assertFalse(missing.has(3) || player.initialized);
    }

    @Test
    public void redirectIsFollowedToTheStream() throws Exception {
        Events events = new Events();
        StreamPlayer player = open("/stations.html", events);
        player.playChannel(1); // Rock Two: /redirect -> /rock2
        Phone.waitFor("a started player", () -> events.has(1));
        // 32000 is the station's icy-br:32 times 1000.
        assertEquals(32000, events.arg(1));
        assertTrue(events.log().contains("opening socket://127.0.0.1"));
        player.stop();
        // Checked as soon as stop returns, so stop must already have sent event 2.
        assertTrue(events.has(2));
    }

    @Test
    public void stopWhileBufferingEndsEveryThread() throws Exception {
        Events events = new Events();
        StreamPlayer player = open("/stations.html", events);
        player.playChannel(1, 0);
        // Once headers: is logged the reply headers have been read; with event 1 still absent,
        // stop lands while buffering.
        Phone.waitFor("buffering", () -> events.log().contains("headers:"));
        player.stop();
        assertTrue(events.has(2));
        assertFalse(events.has(1));
        String log = events.log();
        assertTrue(log, log.contains("producer thread ended") && log.contains("consumer thread ended")
                && log.contains("player thread ended"));
    }

    @Test
    public void aTextStationStopsAndEveryWaiterWakes() throws Exception {
        Events events = new Events();
        StreamPlayer player = open("/stations.html", events);
        player.playChannel(0, 3); // Text: nothing to stream
        Phone.waitFor("connecting", () -> events.has(6));
        // Stop runs on its own thread, joined for at most 10 s, so a stop that hangs fails the
        // event 2 check instead of blocking the test.
        Thread stop = new Thread(player::stop);
        stop.start();
        stop.join(10000);
        assertTrue(events.has(2));

        Gate gate = new Gate(false);
        Thread[] waiters = { new Thread(() -> Gate.awaitFlag(gate)), new Thread(() -> Gate.awaitFlag(gate)) };
        for (Thread t : waiters) {
            t.start();
        }
        // Gives both waiters time to block first, so a single raise must wake both.
        Thread.sleep(200);
        Gate.raiseFlag(gate);
        for (Thread t : waiters) {
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void failingStreamReportsAndReturnsToStopped() throws Exception {
        Events events = new Events();
        StreamPlayer player = open("/stations.html", events);
        player.playChannel(1, 1); // Missing
        Phone.waitFor("stopped", () -> events.has(2));
        assertTrue(((String) events.arg(5)).contains("404"));
        // Cleared so the next wait sees only the second channel's events, not the 2 left from the
        // first run.
        events.list.clear();
        // Broken keeps its connection open for 30 s, so the player has to give up on the data
        // itself.
        player.playChannel(0, 2); // Broken: no MP3 frames
        Phone.waitFor("stopped again", () -> events.has(2));
        assertTrue(events.has(5));
    }
}
