package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts VR in MicroEmulator in this JVM and works its keys like a user. */
final class Phone {
    /**
     * These are raw key codes for keyPressed, not Canvas game actions.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MIDlet midlet;

    /** Starts the MIDlet with the given station directory and waits for the player page. */
    static void start(String directory) throws Exception {
        // The JAD carries VR-Directory, so the MIDlet loads its station directory from the test's
        // URL.
        File jad = File.createTempFile("vr-test", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-1: VR, /vr_title.png, vradio.VrMidlet\nMIDlet-Name: VR\nMIDlet-Vendor: VR\n"
                    + "MIDlet-Version: 1.0.0\nVR-Directory: " + directory + "\n");
        }
        // Using the system class loader means the MIDlet's classes are the same ones the tests
        // cast to and read fields from.
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "vradio.VrMidlet" });
        // The splash screen comes first; only the player page means start-up is done.
        waitFor("splash", () -> current() instanceof TitleCanvas);
        waitFor("player page", () -> current() instanceof GameCanvas);
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // This is null before any MIDlet is current.
        return m == null ? null : Display.getDisplay(m).getCurrent();
    }

    static GameCanvas canvas() {
        return (GameCanvas) current();
    }

    /** Presses keys one after another, as the canvas drops presses less than 50 ms apart. */
    static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            // The pause before each key spaces presses more than 50 ms apart. The pause after the
            // last lets it be handled before the test reads state.
            Thread.sleep(60);
            canvas().keyPressed(code);
        }
        Thread.sleep(60);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // This polls every 50 ms and fails after 40 s.
        for (long end = System.currentTimeMillis() + 40000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /** A private field of an object, as the tests look at what the screens hold. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField sees only a class's own fields, so the superclasses are searched
            // too. It throws once the top class is passed.
            for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(owner);
                } catch (NoSuchFieldException e) {
                    if (c.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            // Checked reflection errors become test failures.
            throw new AssertionError(e);
        }
    }

    static Object page() {
        return field(canvas(), "panel");
    }

    static RadioController controller() {
        return field(canvas(), "listener");
    }

    static PlayerScreen player() {
        return field(controller(), "playerScreen");
    }

    /** Waits until the station directory is loaded and the toast has stopped. */
    static StreamPlayer loaded() throws InterruptedException {
        // The player must exist and be initialized, and a null repaintTimer means the toast has
        // stopped.
        waitFor("directory", () -> field(controller(), "player") != null
                && Phone.<StreamPlayer>field(controller(), "player").initialized && field(canvas(), "repaintTimer") == null);
        return field(controller(), "player");
    }

    /** Whether a line of the controller's log contains the text. */
    static boolean logged(String text) {
        java.util.Vector log = field(controller(), "log");
        // The log is iterated under its lock, because Vector's iterator is not synchronized and
        // another thread may append.
        synchronized (log) {
            for (Object line : log) {
                if (((String) line).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String softKey(String name) {
        return ((Label) field(canvas(), name)).text;
    }

    /** The lines of the list page shown. */
    static java.util.Vector listItems() {
        return field(page(), "items");
    }
}
