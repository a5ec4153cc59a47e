/*
 * Builds a player screen with a title panel above a vertical menu of an ad row, a row of three
 * transport icons, a volume bar and an info text panel, and turns key presses into listener
 * events. Key presses move a (row, column) selection through selectCell, which refreshes the icon,
 * volume and ad highlights and may open a short-lived popup label beside the newly highlighted
 * item. Fire and left/right presses become numbered listener events, and selection moves, volume
 * steps and popup changes each send event 0. The popup is opened and cleared both on the calling
 * thread and on a timer thread, so paint, showPopup and dismissPopup all synchronize on the
 * screen.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerScreen extends AbstractPlayerScreen {

    /**
     * Stays -1 until the first key press; row 0 is the ad, row 1 the transport icons, row 2 the
     * volume bar, and columns run 0-2.
     */
    private int selectedRow = -1;
    private int selectedCol = -1;
    
    private Widget menu;
    private Widget titleItem;
    private Widget popup = null;
    private Timer popupTimer = null;

    /**
     * Indices 0-3 hold the normal icons and 4-7 the highlighted ones in the same order, which
     * updateMenuItem relies on when it adds 4.
     */
    private Widget[] iconItems = new Widget[8];
    /**
     * Each slot shows one icon at a time; slot 0 shows play or stop depending on the playing flag.
     */
    private Widget[] menuItems = new Widget[3];
    private RatingBar volumeBar = null;
    private Widget infoPanel = null;
    private SelectableItem adItem;

    private String[] iconPaths = new String[] {
        "/p1.png", "/s1.png", "/cg1.png", "/c1.png",
        "/p2.png", "/s2.png", "/cg2.png", "/c2.png",
    };

    /**
     * Indexed by the same icon index 0-3 as iconPaths, so a popup names the icon actually shown.
     */
    private String[] menuLabels = new String[] {
        "Play", "Stop", "Channel Groups", "Channels"
    };

    private Font font;
    /**
     * Column spacing from the style, also used to offset popups from their anchor.
     */
    private int spacing = 0;
    
    public PlayerScreen(AppContext context, EventListener listener) {
        super(context, listener);

        initLayout();
    }
    
    /**
     * The banner property may hold a Control or an Image; any other value, or none, gives the
     * fallback height of 3.
     */
    public int getBannerHeight() {
        Object o = context.getProperty("smaato_banner_item");
        if (null != o) {
            if (o instanceof Control) {
                return ((Control) o).height;
            }
            else if (o instanceof Image) {
                return ((Image) o).getHeight();
            }
        }
        return 3;
    }
    
    /**
     * Same property lookup as getBannerHeight, with 20 as the fallback width.
     */
    public int getBannerWidth() {
        Object o = context.getProperty("smaato_banner_item");
        if (null != o) {
            if (o instanceof Control) {
                return ((Control) o).width;
            }
            else if (o instanceof Image) {
                return ((Image) o).getWidth();
            }
        }
        return 20;
    }
    
    /**
     * The first key press of any kind only sets up the selection and its action is dropped. After
     * that, up/down change the row and keep the column, left/right step columns on row 1 or the
     * volume on row 2 and do nothing on row 0, and fire activates the cell.
     */
    public void handleKey(int keyCode, int action) {

        boolean changed = false;

        if (selectedRow == -1) {
            // selection wasn't initialized; select the "play" button
            if (selectCell(1, 0)) {
                changed = true;
            }
        } else {
            switch (action) {
            case Canvas.UP:
                // From row 0 this asks for row -1, which selectCell refuses, so nothing changes.
                if (selectCell(selectedRow - 1, selectedCol)) {
                    changed = true;
                }
                break;
            case Canvas.DOWN:
                if (selectCell(selectedRow + 1, selectedCol)) {
                    changed = true;
                }
                break;
            case Canvas.RIGHT:
                switch (selectedRow) {
                case 1:
                    // Transport selection row
                    if (selectCell(selectedRow, selectedCol + 1)) {
                        changed = true;
                    }
                    break;
                case 2:
                    // Volume setter row
                    if (setVolume(volumeBar.level + 1)) {
                        changed = true;
                        // Event 5 is sent after the bar already holds the new level.
                        listener.onEvent(this, 5,
                            new Integer(volumeBar.level));
                    }
                    break;
                }
                break;
            case Canvas.LEFT:
                switch (selectedRow) {
                case 1:
                    // Transport selection row
                    if (selectCell(selectedRow, selectedCol - 1)) {
                        changed = true;
                    }
                    break;
                case 2:
                    // Volume setter row
                    if (setVolume(volumeBar.level - 1)) {
                        changed = true;
                        listener.onEvent(this, 5,
                            new Integer(volumeBar.level));
                    }
                    break;
                }
                break;

            case Canvas.FIRE:
                activateSelection();
                break;
            }
        }
        // At most one event 0 per key press.
        if (changed) {
            listener.onEvent(this, 0, null);
        }
    }

    /**
     * The popup is painted last so it overlays the menu; the lock keeps the timer thread from
     * clearing popup between the check and the paint.
     */
    public synchronized void paint(Graphics g) {
        titleItem.paint(g);
        menu.paint(g);
        
        if (null != popup) {
            popup.paint(g);
        }
    }

    /**
     * A Control banner paints itself across the given width, while an Image is drawn at its own
     * size from the top-left corner.
     */
    public void drawBanner(int x, int y, int wid, int ht, Graphics g) {
        Object o = context.getProperty("smaato_banner_item");
        if (null != o) {
            if (o instanceof Control) {
                ((Control) o).paint(x, y, wid, g);
            }
            else if (o instanceof Image) {
                g.drawImage((Image) o, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void handlePointer(int x, int y) {
    	
    }

    /**
     * Replaces whatever the info panel holds; a later setInfo or setDetails call rebuilds the
     * panel and overwrites this message.
     */
    public void setMessage(String text) {
        TextView message = new TextView(
            1579104,
            16744192,
            255,
            font
        );
        message.setText(text);
        infoPanel.clearChildren();
        infoPanel.addChild(message);
        infoPanel.layout();
    }

    /**
     * Reapplies the icon and volume highlights so the play/stop slot matches the current playing
     * flag.
     */
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        updateMenuItems();
        updateVolumeSelection();
    }

    /**
     * refreshInfoText reads primaryInfo and secondaryInfo, so it runs after the superclass call.
     */
    public void setInfo(String channelName, String title) {
        super.setInfo(channelName, title);
        refreshInfoText();
    }
        
    public void setDetails(String quality, String bitrate) {
        super.setDetails(quality, bitrate);
        refreshInfoText();
    }
        
    /**
     * Returns true only when the level really changes; the caller sends the event.
     */
    public boolean setVolume(int value) {
        if ((volumeBar == null) || (value < 0 || value > 10)) {
            return false;
        }
        if (value == volumeBar.level) {
            return false;
        }
        volumeBar.level = value;
        return true;
    }

    /**
     * On row 0, event 2 is sent first when playing, then a Control banner runs its own command and
     * an Image banner only logs. On row 1, column 0 sends 2 while playing and 1 otherwise, column
     * 1 sends 3 and column 2 sends 4; row 2 ignores fire.
     */
    private void activateSelection() {
        switch (selectedRow) {
        case 0:
            {

                Object ad = context.getProperty("smaato_banner_item");
                if (ad != null) {
                    if (playing) {
                        listener.onEvent(this, 2, null);
                    }
                    if (ad instanceof Control) {
                        Control ctl = (Control) ad;
                        ctl.handleCommand(ctl.command);
                    }
                    else if (ad instanceof Image) {
                        System.err.println("ad on fire");
                    }
                }
            }
            break;
        case 1:
            switch (selectedCol) {
            case 0:
                listener.onEvent(this, playing ? 2
                    : 1, null);
                break;
            case 1:
                listener.onEvent(this, 3, null);
                break;
            case 2:
                listener.onEvent(this, 4, null);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    private Widget createAdRow() {

        Settings metrics = context.getStyle();
        int highlightColor = metrics.getMetric(Settings.DARK_COLOR);

        Widget row = new Widget();
        row.setColors(
            1,
            7569599,
            4213376
        );
        row.setHeight(32);

        adItem = new SelectableItem(this, highlightColor);

        row.addChild(adItem);
        // The height is raised to fit the ad item plus two pixels but never drops below 32; a
        // 40-pixel item gives 42.
        row.setHeight(Math.max(adItem.height + 2, 32));
        
        return row;
    }
    
    /**
     * Screens at least 240 pixels wide get the larger title image, pushed down by 40 pixels of top
     * padding.
     */
    private Widget createTitle() {
        Settings metrics = context.getStyle();
        int width = metrics.getMetric(Settings.WIDTH);
        boolean bigScreen = width >= 240;
        Widget titleImage =
            new ImageItem(bigScreen ? "/vr_title_qvga_50.png" :
                "/vr_title_50.png");
        titleImage.topPadding = 40;
        return titleImage;
    }

    private Widget createMenu() {
        Widget menu = new Widget();
        menu.setColors(
            1,
            7569599,
            4213376
        );
        menu.setHeight(32);
        menu.direction = 2;

        // All eight icons are loaded once, so a highlight change only swaps existing images.
        for (int i = 0; i < iconItems.length; ++i) {
            iconItems[i] = new ImageItem(iconPaths[i]);
        }

        for (int i = 0; i < menuItems.length; ++i) {
            menuItems[i] = new Widget();
            menuItems[i].spacing = 0;
            // Every slot takes the size of icon 0 whatever icon it later shows.
            menuItems[i].setWidth(iconItems[0].width);
            menuItems[i].setHeight(iconItems[0].height);
            menu.addChild(menuItems[i]);
        }
        updateMenuItems();
        return menu;
    }

    /**
     * Children are stacked as ad row, transport row, volume panel, info panel, matching selection
     * rows 0, 1 and 2 for the first three.
     */
    private void initLayout() {

        Settings metrics = context.getStyle();
        font = metrics.getFont();
        
        spacing = metrics.getMetric(Settings.COL_SPACING);

        int width = metrics.getMetric(Settings.WIDTH);
        int height = metrics.getMetric(Settings.PANEL_HEIGHT);

        titleItem = new Widget();
        titleItem.setWidth(width);
        titleItem.setHeight(height);
        titleItem.addChild(createTitle());
        titleItem.layout();

        menu = new Widget();
        menu.setWidth(width);
        menu.setHeight(height);
        menu.spacing = spacing;
        menu.direction = 1;
        menu.addChild(createAdRow());
        menu.addChild(createMenu());
        menu.addChild(createVolumePanel());
        menu.addChild(createInfoPanel());
        menu.layout();
    }

    /**
     * Starts empty; refreshInfoText and setMessage fill it.
     */
    private Widget createInfoPanel() {
        infoPanel = new Widget();
        return infoPanel;
    }

    private void setVolumeSelected(boolean selected) {
        boolean wasSelected = volumeBar.highlighted;
        volumeBar.highlighted = selected;

        // The popup opens only on the change into selection, so repeated updates while the bar
        // stays selected do not reopen it.
        if (selected && !wasSelected) {
            showPopup(volumeBar, "Volume");
        }
    }

    private Widget createVolumePanel() {
        Widget panel = new Widget();
        panel.setColors(
            1,
            7569599,
            4213376
        );
        panel.setHeight(32);
        panel.direction = 2;

        volumeBar = new RatingBar(126);
        panel.addChild(volumeBar);

        // With selectedRow still -1 this leaves the bar unhighlighted and opens no popup.
        updateVolumeSelection();

        return panel;
    }
    
    /**
     * Joins the info and detail strings into one text view and skips blank parts. On screens at
     * least 320 pixels high every value gets its own line, and a marked blank line splits info
     * from details. For example, with info A and B, detail C and no second detail, the text is
     * A\nB\n\n\nC\n with a separator over offsets 4-5. On shorter screens the first value of each
     * pair is followed by ": ".
     */
    private void refreshInfoText() {
        Settings metrics = context.getStyle();
        
        int screenHeight = metrics.getMetric(Settings.HEIGHT);
        int textColor = metrics.getMetric(Settings.DARK_COLOR);

        boolean placeLineBreaks = screenHeight >= 320;
        
        TextView text = new TextView(
            1579104,
            textColor,
            255,
            font
        );
        StringBuffer buffer = new StringBuffer();
        if (!isBlank(primaryInfo)) {
            buffer.append(primaryInfo);
            buffer.append(placeLineBreaks ? "\n" : ": ");
        }
        if (!isBlank(secondaryInfo)) {
            buffer.append(secondaryInfo);
            buffer.append("\n");
        }
        int p0 = -1;
        int p1 = -1;

        if ((!isBlank(primaryDetail) || (!isBlank(secondaryDetail)))
                && placeLineBreaks) {
            // Make a blank line
            p0 = buffer.length();
            buffer.append("\n");
            p1 = buffer.length();
            buffer.append("\n");
        }
        if (!isBlank(primaryDetail)) {
            buffer.append(primaryDetail);
            buffer.append(placeLineBreaks ? "\n" : ": ");
        }
        if (!isBlank(secondaryDetail)) {
            buffer.append(secondaryDetail);
            buffer.append("\n");
        }
        text.setText(buffer.toString());
        // p1 exceeds p0 only when the blank-line block was added.
        if (p1 > p0 && placeLineBreaks) {
            text.addSeparatorRange(p0, p1, 1579104);
        }

        infoPanel.clearChildren();
        infoPanel.addChild(text);
        infoPanel.layout();
    }
    
    private void updateAdSelection() {
        setAdSelected(selectedRow == 0);
    }
    
    /**
     * Like setVolumeSelected, this opens a popup only when the ad item becomes selected.
     */
    private void setAdSelected(boolean selected) {
        boolean wasSelected = adItem.selected;
        adItem.selected = selected;

        if (selected && !wasSelected) {
            showPopup(adItem, "Ad");
        }
    }
    
    /**
     * The popup opens only when the shown icon changes to a highlighted one, such as on moving
     * onto the slot or on play turning into stop while the slot is selected. A refresh that keeps
     * the same icon stays quiet.
     */
    private void updateMenuItem(int index, int iconIndex, boolean selected) {
        Widget oldIcon = menuItems[index].getChildAt(0);
        // the highlighted icons follow the four normal ones
        Widget newIcon =
            iconItems[iconIndex + (selected ? 4 : 0)];

        menuItems[index].clearChildren();
        menuItems[index].addChild(newIcon);
        menuItems[index].layout();

        if (selected && oldIcon != newIcon) {
            showPopup(menuItems[index], menuLabels[iconIndex]);
        }
    }

    private void updateMenuItems() {
        // Slot 0 shows icon 1 while playing and icon 0 otherwise; slots 1 and 2 always use icons 2
        // and 3.
        updateMenuItem(0, playing ? 1 : 0,
            selectedRow == 1 && selectedCol == 0);
        updateMenuItem(1, 2, selectedRow == 1 && selectedCol == 1);
        updateMenuItem(2, 3, selectedRow == 1 && selectedCol == 2);
    }

    private void updateVolumeSelection() {
        setVolumeSelected(selectedRow == 2);
    }

    /**
     * Takes only rows and columns 0-2 and refuses the cell already selected; a false return means
     * the caller sends no event. The column is kept on rows 0 and 2, so going from row 1 column 2
     * up to row 0 and back down lands on column 2 again.
     */
    private boolean selectCell(int row, int col) {
        if (row < 0 || row >= 3) {
            return false;
        }
        if (col < 0 || col >= 3) {
            return false;
        }
        if (row == selectedRow && col == selectedCol) {
            return false;
        }
        selectedRow = row;
        selectedCol = col;
        // All three highlight updates run on every accepted move so the previous row loses its
        // highlight.
        updateMenuItems();
        updateVolumeSelection();
        updateAdSelection();
        return true;
    }

    /**
     * Any open popup is dismissed first, which sends its own event 0. The new label sits below the
     * anchor widget, offset by spacing, in a bordered box 4 pixels larger than the text. A fresh
     * timer clears it after 1500 ms on the timer thread.
     */
    private synchronized void showPopup(Widget widget, String title) {
        dismissPopup();

        Widget text = new Label(font, title, 0,
            9942015);
        popup = new Widget();
        popup.setSize(text.width + 4, text.height + 4);
        popup.setBorder(1, 16744192);
        popup.setBackgroundColor(1059427);
        popup.addChild(text);
        popup.x = widget.getX() + spacing;
        popup.y = widget.getY() + widget.height + spacing;
        popup.layout();

        popupTimer = new Timer();
        popupTimer.schedule(new TimerTask() {
            public void run() {
                onPopupTimeout(PlayerScreen.this);
            }
        }, 1500);

        listener.onEvent(this, 0, null);
    }

    /**
     * Runs on the timer thread; dismissPopup takes the same lock as paint and showPopup.
     */
    public static void onPopupTimeout(PlayerScreen screen) {
        screen.dismissPopup();
    }

    private synchronized void dismissPopup() {
        // With no popup open nothing happens, so repeated calls send no extra event.
        if (popup == null) {
            return;
        }
        popup = null;
        try {
            // Errors from cancel are swallowed so the popup state is still cleared and event 0
            // still sent.
            popupTimer.cancel();
        } catch (Exception e) {}
        popupTimer = null;
        listener.onEvent(this, 0, null);
    }

}
