package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main full-screen canvas.
 *
 * <p>Renders:</p>
 * <ul>
 *   <li>the header, body and footer frames,</li>
 *   <li>a top text row with two labels,</li>
 *   <li>the central content panel,</li>
 *   <li>the dialog, an HTML message overlay and an alert overlay,</li>
 *   <li>a bottom soft-key bar and an optional toast.</li>
 * </ul>
 *
 * State:
 * <ul>
 *   <li>{@link #state} = 0 – normal</li>
 *   <li>{@link #state} = 1 – waiting for the left soft-key</li>
 *   <li>{@link #state} = 2 – waiting for the '*' key</li>
 * </ul>
 */
public final class GameCanvas extends Canvas implements Screen, EventListener {

    // ────────────────────────────────────────────────────────────
    //  Event action codes (passed to EventListener.onEvent)
    // ────────────────────────────────────────────────────────────
    public static final int EVENT_RIGHT_SOFTKEY     = 0;   // right soft-key pressed with no overlay
    public static final int EVENT_DIALOG_OPENED     = 1;   // a dialog/menu opened
    public static final int EVENT_BACK_SOFTKEY      = 2;   // RIGHT game action while the menu has focus
    public static final int EVENT_LEFT_SOFTKEY      = 3;   // left soft-key pressed with no dialog set
    public static final int EVENT_OVERLAY_HIDDEN    = 4;   // left soft-key while the overlay is shown
    public static final int EVENT_OVERLAY_DISMISSED = 5;   // right soft-key while the overlay is shown
    public static final int EVENT_OVERLAY_KEY       = 6;   // other key while the overlay is shown
    public static final int EVENT_SECRET_TRIGGERED  = 7;   // secret code completed

    private static final int STATE_NORMAL = 0;

    // ────────────────────────────────────────────────────────────
    //  Fields
    // ────────────────────────────────────────────────────────────
    /** 32×32 gray tile drawn behind the overlays */
    public Image tileImage;

    /** Current state (0=normal, 1=waiting for left soft-key, 2=waiting for '*') */
    private int state = STATE_NORMAL;

    /** Receiver of EVENT_* callbacks */
    private EventListener listener;

    /** Shared application context (style, text provider, config) */
    private AppContext context = null;

    /** The middle content panel */
    private PageDisplay panel = null;

    /** The current dialog/menu, or null when none is set */
    private Menu dialog = null;

    /** true while the dialog is drawn and receiving input */
    private boolean dialogOpen = false;

    /** The two text labels of the top row */
    private Label titleLabel = null;
    private Label secondLabel = null;
    private Widget topRow = null;

    /** Root layout panel (vertical: top row / spacer / button row) */
    private Widget rootNode;

    // ── Overlay / alert ──────────────────────────────────────────
    /** HTML message overlay */
    private HtmlFormView overlay = null;

    /** Alert overlay; any key press hides it */
    private HtmlFormView alertOverlay = null;

    /** Pixel bounds of the overlay box (centered on screen) */
    private Bounds overlayBounds = new Bounds();

    /** Set by stop(); blocks further input */
    private boolean finished = false;

    /** Timer used to drive the toast repaint ticks */
    private Timer repaintTimer = null;

    /** Timer that removes the message overlay after a delay */
    private Timer stateTimer = null;

    private Timer animTimer = null;

    // ── Soft-key labels ──────────────────────────────────────────
    private Label softKeyLeft;
    private Label softKeyRight;

    /** Text id of the left soft-key label */
    private int softLeftIndex;

    /** Text id of the right soft-key label */
    private int softRightIndex;

    private String titleText = "";

    // ── Secret code buffer ───────────────────────────────────────
    /** Key sequence that fires EVENT_SECRET_TRIGGERED */
    private char[] secretCode = new char[]{ '0', '4', '3', '3', '9' };
    /** Current position in the secret code buffer */
    private int secretPos = 0;

    // ── Misc state ───────────────────────────────────────────────
    /** true when the currently set dialog has exactly one item */
    private boolean dialogHasOneItem = false;

    /**
     * Timestamps used to ignore key events that follow
     * each other within 50 ms.
     */
    private long lastKeyTime = System.currentTimeMillis();
    private long lastRepeatTime = System.currentTimeMillis();


    private int pendingAction = EVENT_OVERLAY_KEY;
    private boolean menuFocused = false;

    /** Currently displayed toast notification (null when none) */
    private Toast toast = null;

    // ─────────────────────────────────────────────────────────────
    //  Constructor / EventListener
    // ─────────────────────────────────────────────────────────────

    /**
     * Creates the canvas, prepares the font and the tile image,
     * builds the layout tree and switches into full-screen mode.
     *
     * @param context shared application context (style, text, config)
     */
    public GameCanvas(AppContext context) {
        // The context must already hold the style and text provider, because initLayout reads both
        // before the constructor returns.
        this.context = context;

        // measure the large system font
        Painter.measureFontOffset(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

        // create the repeating tile image
        tileImage = Painter.createCheckerImage(32, 32, 0xff808080);

        // Builds the layout tree first, so that rootNode, both labels and the overlay bounds exist
        // before any key or paint callback can reach them.
        initLayout();

        setFullScreenMode(true);
    }
    /**
     * Receives events from alert windows and only logs them.
     */
    public final void onEvent(Object src, int action, Object data) {
        // The canvas passes itself as the listener of each HtmlFormView it creates in
        // showMessage(), so events from the message overlay end up here.
        System.err.println("event from alert window: " + data);
    }

    public final void stop() {
        // Key, repeat and pointer handlers all check this flag, so no input is handled after
        // stop(), even if a callback is already queued.
        finished = true;

        // Cancelling stops the timer thread; the field is cleared so that setAnimating(true) would
        // build a new Timer rather than reuse a cancelled one.
        if( repaintTimer != null ) {
            repaintTimer.cancel();
            repaintTimer = null;
        }

        if( stateTimer != null ) {
            stateTimer.cancel();
            stateTimer = null;
        }

        if( animTimer != null ) {
            animTimer.cancel();
            animTimer = null;
        }
    }

    /**
     * Safe version of getGameAction() that never throws.
     */
    public final int getGameAction(int code) {
        // Canvas.getGameAction throws IllegalArgumentException for a key code that is not valid; 0
        // means "no game action" to every caller here.
        try {
            return super.getGameAction(code);
        } catch(Exception ex) {
            return 0;
        }
    }

    /**
     * Removes the message overlay, refreshes the soft keys and repaints.
     */
    public final synchronized void reset() {
        // This also runs on the stateTimer thread from scheduleReset, hence synchronized. It must
        // clear the overlay before refreshSoftKeys(), which does nothing while an overlay is set.
        overlay = null;
        refreshSoftKeys();
        repaint();
    }

    // ─────────────────────────────────────────────────────────────
    //  Input handling
    // ─────────────────────────────────────────────────────────────

    /**
     * Processes hardware key presses.
     *
     * <p>Keys go to the alert overlay, the message overlay, the dialog
     * or the content panel, depending on what is shown.</p>
     */
    public final synchronized void keyPressed(int code) {

        int keyAction = getGameAction(code);

        // Key code -11 is handled as the configured right soft-key before any comparison below.
        if( code == -11 ) {
            code = context.rightSoftKeyCode;
        }

        long now = System.currentTimeMillis();

        // Presses that come within 50 ms of the last accepted press are dropped. The timestamp
        // only moves forward on accepted presses.
        if( now - lastKeyTime < 50 ) {
            return;
        }

        lastKeyTime = now;

        // any key hides an active alert overlay
        if( alertOverlay != null ) {
            // Any key, even during the toast or after stop(), only dismisses the alert overlay and
            // is then consumed.
            hideOverlay();
            return;
        }

        // with no dialog open and the menu focused, RIGHT is reported as EVENT_BACK_SOFTKEY
        if( ( !dialogOpen ) && menuFocused ) {

            // This runs before the finished and toast checks, so RIGHT still reaches the listener
            // while the toast timer is running.
            if( keyAction == Canvas.RIGHT ) {
                listener.onEvent( this, EVENT_BACK_SOFTKEY, null );
                return;
            }

        }

        // While the toast repaint timer runs (repaintTimer != null), all other key input is
        // ignored.
        if( finished || repaintTimer != null ) {
            return;
        }

        // A focusable panel takes dial keys itself, so they skip the dialog branch below.
        boolean isTextInput = panel != null && panel.isFocusable();
        boolean isSelecting = panel != null && panel.isScrollable();

        try {

            switch( state ) {

                // In state 1, the left soft-key moves on to state 2 and any other key shows text
                // 1007. Each message is removed after 2 s by scheduleReset().
                case 1:
                    // waiting for the left soft-key
                    if( code != context.leftSoftKeyCode ) {
                        showMessageWithKeys(1007, 1003, 0);
                    } else {
                        showMessageWithKeys(1006, 0, 0);
                        state = 2;
                    }

                    scheduleReset(2000);
                    repaint();
                    return;

                case 2:
                    // waiting for the '*' key
                    if( code == KEY_STAR ) {
                        showMessageWithKeys(1005, 0, 0);
                        state = STATE_NORMAL;
                    } else {
                        showMessageWithKeys(1007, 1003, 0);
                        state = 1;
                    }

                    scheduleReset(2000);
                    repaint();
                    return;

                default:

                    // A key that matches the next char of the secret sequence is consumed here and
                    // goes nowhere else.
                    if( checkSecretCode(code) ) {
                        return;
                    }

                    // if the message overlay is open, it receives the key first
                    if( overlay != null ) {
                        if( code == context.leftSoftKeyCode ) {
                            // pendingAction == -1 hands the action to a thread waiting on this
                            // canvas's monitor through notify(), instead of calling the listener
                            // directly.
                            if( pendingAction == -1 ) {
                                pendingAction = EVENT_OVERLAY_HIDDEN;
                                notify();
                            } else {
                                listener.onEvent( this, EVENT_OVERLAY_HIDDEN, null );
                            }
                        } else if( code == context.rightSoftKeyCode ) {
                            if( pendingAction == -1 ) {
                                pendingAction = EVENT_OVERLAY_DISMISSED;
                                notify();
                            } else {
                                listener.onEvent( this, EVENT_OVERLAY_DISMISSED, null );
                            }
                        } else {
                            if( pendingAction == -1 ) {
                                pendingAction = EVENT_OVERLAY_KEY;
                                notify();
                            } else {
                                listener.onEvent( this, EVENT_OVERLAY_KEY, null );
                                // The overlay only sees non-soft keys, and only after the listener
                                // has been told.
                                overlay.handleKey(code, keyAction);
                            }
                        }
                    } else if( isDialKey( code ) && isTextInput == false ) {
                        // dial key: forward to the dialog
                        if( dialog != null ) {

                            // With the dialog closed, the LEFT and RIGHT game actions are
                            // rewritten to the 4 and 6 keys before the dialog sees them.
                            if( dialogOpen == false ) {
                                // map left/right to the 4/6 keys
                                switch( keyAction ) {
                                    case LEFT:
                                        code = KEY_NUM0 + 4;
                                        break;
                                    case RIGHT:
                                        code = KEY_NUM0 + 6;
                                        break;
                                }
                            }

                            // handleKey returning true means the dialog closed itself, so the soft
                            // keys go back to their non-dialog labels.
                            if( dialog.handleKey(code) ) {
                                dialogOpen = false;
                                refreshSoftKeys();
                            }
                        }
                    } else if( dialogOpen ) {

                        // In an open dialog, the left soft-key acts as FIRE (select) and the right
                        // soft-key acts as LEFT (back).
                        if( code == context.leftSoftKeyCode ) {
                            keyAction = Canvas.FIRE;
                        } else if( code == context.rightSoftKeyCode ) {
                            keyAction = Canvas.LEFT;
                        }

                        if( dialog.handleAction(keyAction) ) {
                            dialogOpen = false;
                            refreshSoftKeys();
                        }

                    } else if( isSelecting ) {

                        panel.handleKey( code, keyAction);

                    } else {

                        if( code == context.leftSoftKeyCode ) {
                            // Without an overlay or an open dialog, the left soft-key opens the
                            // dialog, or sends EVENT_LEFT_SOFTKEY if none is set.
                            openDialog();
                        } else if( code == context.rightSoftKeyCode ) {
                            listener.onEvent(this, EVENT_RIGHT_SOFTKEY, null);
                        } else if( panel != null ) {
                            panel.handleKey( code, keyAction );
                        }
                    }
                    repaint();
            }

        } catch(Exception e) {
            e.printStackTrace();
            // The short message tells which callback failed: "kp" for key press, "kr" for repeat,
            // "p" for paint.
            throw new RuntimeException("kp");
        }
    }

    /**
     * Opens the current dialog for interaction.
     * If no dialog is set, sends EVENT_LEFT_SOFTKEY.
     */
    private void openDialog() {
        if( dialog != null ) {
            // A one-item dialog never opens. Its only item is selected at once; its label is
            // already on the left soft-key.
            if( dialogHasOneItem ) {
                dialog.selectFirst();
            } else {
                // The listener is told before the dialog is laid out, opened and reset.
                listener.onEvent( this, EVENT_DIALOG_OPENED, dialog );
                if( dialog instanceof Menu ) {
                    dialog.layout();
                }
                dialogOpen = true;
                dialog.reset();
                refreshSoftKeys();
            }
        } else {
            listener.onEvent( this, EVENT_LEFT_SOFTKEY, null );
        }
    }

    /**
     * Handles key-repeat events (held-down navigation keys).
     * Binds key repeats to the panel only — overlays and dialogs are not affected.
     */
    public final synchronized void keyRepeated(int code) {

        int keyAction = getGameAction(code);

        // Holding FIRE must not repeat a selection, so repeated FIRE is always dropped.
        if( keyAction == Canvas.FIRE ) {
            return;
        }

        long now = System.currentTimeMillis();

        // Repeats use their own timestamp, so a repeat is not blocked by the press that started
        // it.
        if( now - lastRepeatTime < 50 ) {
            return;
        }

        lastRepeatTime = now;

        if( finished || repaintTimer != null ) {
            return;
        }

        try {

            // Repeats only scroll the panel. They do nothing in the key-sequence states, in an
            // open dialog or under the message overlay.
            if( state != STATE_NORMAL ) {
                return;
            }

            if( dialogOpen ) {
                return;
            }

            if( overlay != null ) {
                return;
            }

            // only forward repeated navigation keys to the panel
            if( panel != null ) {

                switch( keyAction ) {
                    case UP:
                    case DOWN:
                    case LEFT:
                    case RIGHT:
                        panel.handleKey( code, getGameAction(code) );
                        repaint();
                }
            }

        } catch(Exception e) {
            throw new RuntimeException("kr");
        }
    }

    /**
     * Renders the full canvas:
     * <ol>
     *   <li>header, body and footer frames</li>
     *   <li>layout tree (top text row and soft-key bar)</li>
     *   <li>panel area and tile background for overlays</li>
     *   <li>dialog</li>
     *   <li>alert/message overlay</li>
     *   <li>toast</li>
     * </ol>
     */
    public final synchronized void paint(Graphics g) {

        try  {
            Settings s = context.getStyle();

            int rowHeight = s.getMetric( Settings.ROW_HEIGHT );
            int panelHeight = s.getMetric( Settings.PANEL_HEIGHT );
            int height = s.getMetric(Settings.HEIGHT);
            int width = s.getMetric(Settings.WIDTH);

            // The toast timer repaints only the toast strip, which is 16 px high. A 16-px clip
            // while a toast is shown is taken as that repaint, and the full frame is skipped.
            boolean isPartial = (g.getClipHeight() == 16) && toast != null;
            if( isPartial ) {
                // partial repaint: only the toast is drawn
                toast.paint(g);
                return ;
            }

            s.drawFrame(g, Settings.STYLE_HEADER);
            s.drawFrame(g, Settings.STYLE_BODY);
            s.drawFrame(g, Settings.STYLE_FOOTER);

            rootNode.paint(g);

            if( panel != null || overlay != null ) {

                // The panel draws in its own coordinates: the origin is moved to the top of the
                // body, below the row of height ROW_HEIGHT, and drawing is clipped to
                // PANEL_HEIGHT.
                g.setClip( 0, rowHeight, width, panelHeight);

                g.translate( 0, rowHeight );

                if( panel != null ) {
                    panel.paint(g);
                }

                if( overlay != null || alertOverlay != null ) {

                    // The tiles are laid over the panel to mute it under an overlay. The loop runs
                    // over the full height, but the clip keeps it inside the panel area.
                    for(int y=0; y<height; y+=32) {
                        for(int x=0; x<width; x+=32) {
                            g.drawImage( tileImage, x, y, Graphics.LEFT|Graphics.TOP);
                        }
                    }

                }

                // The translation is undone before the clip is widened again, so that the dialog
                // and overlays below draw in screen coordinates.
                g.translate( 0, -rowHeight );

                g.setClip( 0, 0, width, height);
            }

            if( dialogOpen ) {
                dialog.paint(g);
            }

            // overlay / alert panel
            if( alertOverlay != null ) {
                // Only one overlay box is drawn; the alert takes precedence over the message
                // overlay.
                drawOverlay(g, s, alertOverlay);
            } else if( overlay != null ) {
                drawOverlay(g, s, overlay);
            }

            if( toast != null ) {
                toast.paint(g);
            }

        } catch(Exception e) {
            throw new RuntimeException("p");
        }
    }

    public final void pointerDragged(int x, int y) {

    }

    public final synchronized void pointerPressed(int x, int y) {

        if( finished || repaintTimer != null ) {
            return;
        }

        Settings s = context.getStyle();

        switch( state ) {

            // Only state 1 has a touch path: tapping the left soft-key goes straight back to
            // normal. State 2 falls through to the default handling.
            case 1:
                // waiting for the left soft-key
                if( rootNode.findWidgetAt(x, y) == softKeyLeft ) {
                    showMessageWithKeys(1005, 0, 0);
                    state = STATE_NORMAL;
                    scheduleReset(2000);
                    repaint();
                }
                break;

            default:

                if( overlay != null ) {

                    Widget hit = rootNode.findWidgetAt(x, y);

                    if( hit == softKeyLeft ) {
                        listener.onEvent( this, EVENT_OVERLAY_HIDDEN, null );
                    } else if( hit == softKeyRight ) {
                        listener.onEvent( this, EVENT_OVERLAY_DISMISSED, null );
                    } else {
                        // Overlay taps are converted to coordinates relative to the overlay box.
                        overlay.handlePointer( x-overlayBounds.left, y-overlayBounds.top);
                    }

                } else if( dialogOpen ) {
                    // A tap outside the soft keys leaves keyAction at 0, so the dialog then gets
                    // the tap in screen coordinates through handlePointer.
                    int keyAction = 0;
                    Widget hit = rootNode.findWidgetAt(x, y);
                    if( hit == softKeyLeft ) {
                        keyAction = Canvas.FIRE;
                    } else if( hit == softKeyRight ) {
                        keyAction = Canvas.LEFT;
                    }

                    if( dialog.handleAction( keyAction ) || dialog.handlePointer( x, y )) {

                        dialogOpen = false;
                        refreshSoftKeys();
                    }

                } else {

                    Widget hit = rootNode.findWidgetAt(x, y);

                    if( hit == softKeyLeft ) {

                        openDialog();

                    } else if( hit == softKeyRight ) {

                        listener.onEvent( this, EVENT_RIGHT_SOFTKEY, null );

                    } else if( panel != null ) {

                        // Panel taps are shifted up by the top row height, to match the
                        // translation used in paint().
                        int offset = s.getMetric( Settings.ROW_HEIGHT );

                        panel.handlePointer( x, y-offset );
                    }
                }

                repaint();
        }
    }

    public final void pointerReleased(int x, int y) {}

    // ─────────────────────────────────────────────────────────────
    //  Banner & panel helpers
    // ─────────────────────────────────────────────────────────────

    /** Convenience overload: looks up the text id and delegates to showMessage(). */
    private synchronized void showMessageWithKeys(int msgKey, int leftKey, int rightKey) {
        showMessage(context.getTextProvider().getString(msgKey), leftKey, rightKey);
    }

    /** Shows the message overlay; either soft key closes it through the listener. */
    public final void showMessage(String message) {
        // Left text id 0 and right text id 2008; either soft key reaches the listener as
        // EVENT_OVERLAY_HIDDEN or EVENT_OVERLAY_DISMISSED.
        showMessage(message, 0, 2008);
    }

    /**
     * Shows an HTML overlay with the given message.
     *
     * @param message  raw HTML/text to display
     * @param leftKey  text id for the left soft-key label
     * @param rightKey text id for the right soft-key label
     */
    private synchronized void showMessage(String message, int leftKey, int rightKey) {

        Localizer texts = context.getTextProvider();

        // The labels are set here directly, because refreshSoftKeys() leaves them alone while an
        // overlay is set.
        softKeyLeft.setText( texts.getString( leftKey ) );
        softKeyRight.setText( texts.getString( rightKey ) );

        rootNode.layout();

        // wrap content in a minimal HTML document
        DataContainer model = new DataContainer();
        model.addText( "<html align=center><p>" + message + "</p></html>" );

        // The view is sized to overlayBounds; drawOverlay later translates to the box's top-left
        // corner before painting it.
        overlay = new HtmlFormView(context, model, this, overlayBounds.width, overlayBounds.height, true, true, true);

        // Showing a message closes any open dialog, so key input goes to the overlay.
        dialogOpen = false;

        repaint();
    }

    /**
     * Sets the text ids of the left and right soft-key labels.
     */
    public final synchronized void setSoftKeys(
            int leftIndex,
            int rightIndex) {
        softLeftIndex = leftIndex;
        softRightIndex = rightIndex;
        refreshSoftKeys();
        repaint();
    }

    /** Sets the event listener that will receive EVENT_* callbacks. */
    public final void setListener(EventListener l) {
        listener = l;
    }

    /**
     * Sets the active dialog.
     * A dialog with exactly one item is reported with EVENT_DIALOG_OPENED at once.
     */
    public final synchronized void setDialog(Menu d) {
        dialog = d;
        // A null dialog counts as "no items", and the left soft-key falls back to softLeftIndex.
        dialogHasOneItem = d != null && d.getItemCount() == 1;
        if( dialogHasOneItem == true ) {
            // This calls the listener without a null check, so setListener() must come before
            // setDialog() with a one-item menu.
            listener.onEvent( this, EVENT_DIALOG_OPENED, dialog );
        }
        refreshSoftKeys();
    }

    /**
     * Swaps the center content panel.
     * Resets the dialog and menu focus state.
     */
    public final synchronized void setPanel(PageDisplay p) {
        panel = p;
        // The dialog itself is kept; only its open state and the menu focus are reset.
        menuFocused = false;
        dialogOpen  = false;
        repaint();
    }

    /**
     * Shows a text in the first label of the top row.
     * Accepts a text-provider key instead of a raw string.
     */
    public final synchronized void setTitleById(int titleId) {
        setTitleText(context.getTextProvider().getString( titleId ));
    }

    /** Sets the text of the first label of the top row. */
    public final synchronized void setTitleText(String title) {

        // This does nothing until buildTopRow() has created the label. titleText is only updated
        // when the label exists.
        if( titleLabel != null ) {
            titleText = title;
            titleLabel.setText( titleText );
            topRow.layout();
            repaint();
        }
    }

    /** Sets the text of the second label of the top row. */
    public final synchronized void setSecondText(String text) {

        if( secondLabel != null ) {
            secondLabel.setText( text );
            topRow.layout();
            repaint();
        }
    }

    public final synchronized void setAnimating(boolean animating) {

        if( animating == true ) {

            Settings s = context.getStyle();

            // The toast is placed just above the soft-key bar: y = HEIGHT - FOOTER_HEIGHT - 16.
            toast = new Toast(
                0,
                s.getMetric(Settings.HEIGHT) - s.getMetric(Settings.FOOTER_HEIGHT) - 16,
                s.getMetric(Settings.WIDTH),
                s.getMetric(Settings.TOAST_COLOR),
                s.getMetric(Settings.TOAST_BORDER),
                s.getMetric(Settings.TOAST_SHADE_COLOR),
                s.getMetric(Settings.TOAST_LIGHT_COLOR),
                s.getMetric(Settings.TOAST_LIGHT_SHADE_COLOR),
                s.getMetric(Settings.TOAST_TEXT_COLOR)
            );

            // initial delay
            if( repaintTimer == null ) {
                repaintTimer = new Timer();
                // The first tick comes after 1500 ms, then every 75 ms. Each tick repaints only
                // the toast rectangle when the toast has a region.
                repaintTimer.schedule(
                        new TimerTask() {
                            public final void run() {
                                if( toast.hasRegion() ) {
                                    repaint(0, toast.y, toast.width, toast.height);
                                } else {
                                    repaint();
                                }
                            }
                        },
                        1500, 75);
            }

        } else {

            if( repaintTimer != null ) {
                // Cancelling the timer lets input through again at once. The thread below keeps
                // repainting every 75 ms until the toast reports it has finished.
                repaintTimer.cancel();
                repaintTimer = null;

                (new java.lang.Thread() {
                    public final void run() {
                        while( toast != null ) {

                            try {
                                java.lang.Thread.sleep(75);
                            }
                            catch(Exception e) {}

                            // The toast field is cleared under the canvas lock so that paint(),
                            // which is synchronized, never sees it change midway.
                            synchronized( GameCanvas.this ) {
                                if( toast != null && toast.isFinished() ) {
                                    toast = null;
                                }
                            }
                            repaint();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Returns true when the screen is considered "small":
     * twice min(width, height) divided by the default font height is below 19.
     */
    public final boolean isSmallScreen() {

        Font df = Font.getDefaultFont();
        int fh = df.getHeight();
        int h  = Math.min(getWidth(), getHeight());

        // For example, 176×208 with a 16 px font gives 352/16 = 22, which is not small. 128×160
        // with a 14 px font gives 256/14 = 18, which is small.
        return (h*2 / fh) < 19;
    }

    private boolean checkSecretCode(int code) {

        // Digit key codes equal their character codes, so the key code is compared as a char.
        if( ((char) code) == secretCode[ secretPos ] ) {

            secretPos++;

            if( secretPos >= secretCode.length ) {
                listener.onEvent( this, EVENT_SECRET_TRIGGERED, null );
                // The position wraps to 0 after a full match, so the sequence can fire again.
                secretPos = 0;
                System.out.println("secret unlocked");
            }

            return true;
        }

        // Any key that does not match restarts the sequence from its first char.
        secretPos = 0;
        return false;
    }

    /**
     * Draws the overlay panel with:
     * 1. Main content box (gradient)
     * 2. Black outline and gray border ring
     * 3. The view's content
     *
     * @param g     Graphics context
     * @param s     style settings
     * @param view  view to draw inside the box
     */
    private void drawOverlay(Graphics g, Settings s, HtmlFormView view){

        // main filled box
        s.drawBox( g, overlayBounds.left, overlayBounds.top,
            overlayBounds.width, overlayBounds.height);

        // black border around overlay
        g.setColor(0x00000000);
        // drawRect covers width+1 pixels, so this outline sits exactly one pixel outside the
        // filled box on every side.
        g.drawRect( overlayBounds.left-1, overlayBounds.top-1,
                    overlayBounds.width+1, overlayBounds.height+1);
        // gray border ring
        Painter.drawBorder(
            g,
            overlayBounds.left-1,
            overlayBounds.top-1,
            overlayBounds.width+2,
            overlayBounds.height+2,
            2,
            0xff808080);

        // The view paints relative to the box's top-left corner; the translation is undone
        // afterwards.
        g.translate(
                overlayBounds.left,
                overlayBounds.top);

        view.paint(g);

        g.translate(
                -overlayBounds.left,
                -overlayBounds.top );
    }

    /**
     * Hides the active alert overlay and repaints.
     */
    private void hideOverlay() {
        if( alertOverlay != null ) {
            alertOverlay = null;
            repaint();
        }
    }

    /**
     * Builds the root layout tree (three-child vertical panel):
     * <ol>
     *   <li>topRow – top text strip</li>
     *   <li>spacer  – empty panel</li>
     *   <li>buttonRow – bottom soft-key strip</li>
     * </ol>
     */
    private void initLayout() {

        Settings s = context.getStyle();

        int width  = s.getMetric(Settings.WIDTH);
        int height = s.getMetric(Settings.HEIGHT);

        rootNode = new Widget();
        // The children stack top row, spacer, button row; the spacer takes the height left between
        // the two fixed rows.
        rootNode.direction = 1; // vertical
        rootNode.setWidth( width );
        rootNode.setHeight( height );
        rootNode.padding = 0;
        rootNode.margin = 0;

        {
            // top text row
            topRow = buildTopRow();
            rootNode.addChild(topRow);
        }
        {
            // spacer
            Widget spacer = new Widget();
            rootNode.addChild(spacer);
        }
        {
            // bottom soft-key bar
            Widget buttonRow = buildButtonRow();
            rootNode.addChild(buttonRow);
        }

        rootNode.layout();

        // compute overlay bounds
        overlayBounds.width  = Math.min( height, width );
        // For example, on 240×320: width = 3·240/4 = 180, height = 3·180/4 = 135, left = 30, top =
        // (320-135)/2 = 92.
        overlayBounds.width  = 3 * overlayBounds.width / 4;
        overlayBounds.height = 3 * overlayBounds.width / 4;
        overlayBounds.left = (width  - overlayBounds.width )/2;
        overlayBounds.top = (height - overlayBounds.height)/2;
    }

    /**
     * Builds the bottom soft-key bar (height = footerHeight from style):
     * left label, gap, right label.
     */
    private Widget buildButtonRow() {

        Settings s = context.getStyle();

        int padding = s.getMetric(Settings.COL_SPACING);

        Widget buttonRow = new Widget();
        buttonRow.setHeight( s.getMetric(Settings.FOOTER_HEIGHT) );
        buttonRow.direction = 2; // horizontal
        buttonRow.padding = padding;

        {
            // left soft-key
            softKeyLeft = new Label(
                s.getFont(),
                null,
                Graphics.HCENTER,
                s.getMetric(Settings.FONT_COLOR_SOFTKEY)
            );
            softKeyLeft.weight = 2;
            buttonRow.addChild(softKeyLeft);
        }
        {
            // gap between the soft-keys
            Widget gap = new Widget();
            buttonRow.addChild(gap);
        }
        {
            // right soft-key
            softKeyRight = new Label(
                s.getFont(),
                null,
                Graphics.HCENTER,
                s.getMetric(Settings.FONT_COLOR_SOFTKEY)
            );
            softKeyRight.weight = 2;
            buttonRow.addChild(softKeyRight);
        }

        // The labels get their first texts here, while the overlay and dialog are still null, so
        // softLeftIndex and softRightIndex apply.
        refreshSoftKeys();

        return buttonRow;
    }

    /**
     * Builds the top row (height = rowHeight from style) with:
     * - an inset on the left (1/12 of width) when started
     * - two label slots with a gap between them
     */
    private Widget buildTopRow() {

        Settings s = context.getStyle();

        int rowHeight = s.getMetric( Settings.ROW_HEIGHT );

        topRow = new Widget();
        topRow.direction = 2; // horizontal
        topRow.setHeight( rowHeight );
        topRow.padding = s.getMetric( Settings.COL_SPACING);

        Widget spacer = null;

        // The inset of WIDTH/12 is only added when the context is already started when the row is
        // built.
        if( context.started ) {
            // spacer before the text
            spacer = new Widget();
            spacer.setWidth( s.getMetric(Settings.WIDTH)/ 12);
            topRow.addChild(spacer);
        }
        {
            // main status / message field
            titleLabel = new Label(
                s.getFont(),
                titleText,
                Graphics.HCENTER,
                s.getMetric(Settings.FONT_COLOR_TOP_ROW)
            );

            topRow.addChild(titleLabel);
        }
        {
            // spacer
            spacer = new Widget();
            topRow.addChild(spacer);
        }
        {
            // secondary text field
            secondLabel = new Label(
                s.getFont(),
                titleText,
                Graphics.HCENTER,
                s.getMetric(Settings.FONT_COLOR_TOP_ROW)
            );
            topRow.addChild(secondLabel);
        }

        return topRow;
    }

    private static boolean isDialKey(int code) {

        if( code >= KEY_NUM0 && code <= KEY_NUM9 ) {
            return true;
        }

        if( code == KEY_STAR || code == KEY_POUND ) {
            return true;
        }

        return false;
    }

    /**
     * Cancels any pending reset timer and schedules a new one to
     * call reset() after {@code delayMs} milliseconds.
     * Outside the normal state it then sets the left soft-key to text 1003
     * and clears the right one.
     */
    private void scheduleReset(int delayMs) {

        if( stateTimer != null ) {
            // Only the latest reset stays pending; a message shown in the meantime cancels the
            // earlier one.
            stateTimer.cancel();
        }

        stateTimer = new Timer();

        stateTimer.schedule(
                new TimerTask() {
                    public final void run() {
                        // This runs on the timer thread. reset() takes the canvas lock, but the
                        // label changes below do not.
                        reset();

                        // After each message in the key-sequence states, the left soft-key shows
                        // text 1003 and the right soft-key is blank.
                        if( GameCanvas.this.state != STATE_NORMAL ) {
                            Localizer texts = context.getTextProvider();
                            softKeyLeft.setText( texts.getString( 1003 ) );
                            softKeyRight.setText("");
                            rootNode.layout();
                        }

                        repaint();
                    }
                }, delayMs);
    }

    /**
     * Updates the soft-key label texts:
     * - dialog open  → texts 1000 / 1001
     * - dialog set   → dialog's first label (single item) or text 1002, and the right text id
     * - otherwise    → the configured left and right text ids
     */
    private void refreshSoftKeys() {

        if( overlay != null ) {
            return; // the message overlay keeps its own labels
        }

        Localizer texts = context.getTextProvider();

        if( dialogOpen ) {

            softKeyLeft .setText( texts.getString( 1000 ) );
            softKeyRight.setText( texts.getString( 1001 ) );

        } else {

            if( dialog != null ) {
                // active dialog → use dialog's first label
                softKeyLeft.setText( dialogHasOneItem ? dialog.getFirstLabel(): texts.getString( 1002 ) );
            } else {
                // configured soft-key label
                softKeyLeft.setText( texts.getString(softLeftIndex) );
            }

            softKeyRight.setText( texts.getString(softRightIndex) );
        }
        // Label widths depend on their text, so the whole tree is laid out again after any change.
        rootNode.layout();
    }
}
