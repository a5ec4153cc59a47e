/*
 * Full-screen start canvas that draws a gradient background, an animated spinner and a title logo.
 * A timer repaints it every 100 ms until stopTimer is called. The widget tree is built on the
 * first paint, which also picks the soft key codes for the device. softKeyLeft, softKeyRight,
 * nokia and initialized reflect that detection only after the first paint has run.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Initial canvas, used to draw the title screen. It also detects the key codes
 * of the soft keys.
 */
public final class TitleCanvas extends Canvas {

    public boolean initialized = false;
    public int softKeyLeft = -6;
    public int softKeyRight = -7;
    public boolean nokia = false;
    private Spinner spinner;
    private Timer repaintTimer; /* repaints the canvas 10x a sec */
    private Widget root = null;

    public TitleCanvas() {
        setFullScreenMode(true);
        repaintTimer = new Timer();
        // The first repaint comes after 100 ms and then one every 100 ms; the timer thread keeps
        // running until stopTimer cancels it.
        repaintTimer.schedule(new TimerTask() {

            public final void run() {
                repaint();
            }
        }, 100L, 100L);
    }

    public final void stopTimer() {
        repaintTimer.cancel();
    }

    // ============ Graphics ================
    public final void paint(Graphics g) {
        Painter.drawGradientBar(g, 0x22227E, 0x99BBFF, 0, 0, getWidth(), getHeight(), false, true);
        // The layout is built on the first paint, so the soft key fields keep their defaults until
        // then.
        if (root == null) {
            initLayout();
        }
        // Each frame moves the spinner one step, so its speed follows the 100 ms repaint rate.
        spinner.advance();
        root.paint(g);
    }

    // ============ Initialization ================
    /**
     * Initializes the canvas to make it ready to draw.
     */
    private void initLayout() {
        // detect nokia and get command keys
        try {
            String platform = System.getProperty("microedition.platform");
            nokia = platform != null && platform.startsWith("Nokia");

            // Platform strings starting with Nokia or Sony keep the -6 and -7 codes; a
            // three-character prefix found in the list selects -1 and -4 instead.
            if (platform != null && (nokia || platform.startsWith("Sony"))) {
                softKeyLeft = -6;
                softKeyRight = -7;

            } else if (platform != null && platform.length() >= 3
                    && "M65 M6C M6V C65 CX6 S65 S6V S6C SK6 SIE SXG".indexOf(
                    platform.substring(0, 3)) != -1) {
                softKeyLeft = -1;
                softKeyRight = -4;
            } else {
                // Otherwise, -21 and -22 are used when key code -3 does not map to the LEFT game
                // action; any exception during these checks falls back to -21 and -22 as well.
                if (getGameAction(-3) != LEFT) {
                    softKeyLeft = -21;
                    softKeyRight = -22;
                }
            }
        } catch (Exception ex) {
            softKeyLeft = -21;
            softKeyRight = -22;
        }

        root = new Widget();
        root.setWidth(getWidth());
        root.setHeight(getHeight());
        root.direction = 1;

        Widget spacer0 = new Widget();
        root.addChild(spacer0);

        spinner = new Spinner(0x102A63, 0x526ACE, 0xFFBF80, 0xFF7F00);
        spinner.gravity = 3;
        root.addChild(spinner);

        Widget msgView = new Widget();
        msgView.direction = 1;

        Widget spacer1 = new Widget();
        msgView.addChild(spacer1);

        Widget spacer2 = new Widget();
        msgView.addChild(spacer2);

        ImageItem logo = new ImageItem(
                (getWidth() >= 240) ? "/vr_title_qvga.png" : "/vr_title.png");
        logo.gravity = 1;
        msgView.addChild(logo);

        Widget spacer = new Widget();
        msgView.addChild(spacer);

        root.addChild(msgView);

        root.layout();
        initialized = true;
    }
}
