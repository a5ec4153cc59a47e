/*
 * Read-only page that lists device details (brand, IMEI, IMSI, MNC, MCC, platform) in a text view
 * with a 5-pixel scroll bar beside it. The constructor sizes a panel from style metrics, fills the
 * text once, lays out the panel and then syncs the scroll bar. UP and DOWN keys move the text, and
 * the bar is resynced after every key. Pointer input is ignored, and the page reports itself as
 * neither scrollable nor focusable.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DeviceInfoScreen
        implements PageDisplay {

    private AppContext app;
    private Widget panel;
    private TextView infoBox;
    private ScrollBar scrollBar;
    private int contentWidth;
    private int panelHeight;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public DeviceInfoScreen(AppContext app) {
        this.app = app;
        Settings style = app.getStyle();

        // 5 pixels are held back for the scroll bar, so the text view and the bar together fill
        // the panel width.
        contentWidth = style.getMetric(Settings.WIDTH) - 5;
        panelHeight = style.getMetric(Settings.PANEL_HEIGHT);

        panel = new Widget();
        panel.setWidth(contentWidth + 5);
        panel.setHeight(panelHeight);
        panel.direction = 2;

        infoBox = new TextView(style.getMetric(Settings.BK_COLOR), 0, 0,
                font);
        infoBox.setWidth(contentWidth);
        infoBox.setHeight(panelHeight);

        StringBuffer deviceInfo = new StringBuffer();
        appendDeviceInfo(deviceInfo);
        infoBox.setText(deviceInfo.toString());

        scrollBar =
                new ScrollBar(5,
                style.getMetric(Settings.MENU_COLOR),
                style.getMetric(Settings.FG_COLOR),
                style.getMetric(Settings.TEXT_COLOR),
                style.getMetric(Settings.MENU_TEXT_COLOR));
        scrollBar.setHeight(panelHeight);
        scrollBar.padding = 0;

        panel.addChild(infoBox);
        panel.addChild(scrollBar);
        panel.layout();

        // Runs after setText and layout, so the text view's content height is already known.
        updateScrollBar();
    }

    public final void handleKey(int keyCode, int action) {
        switch (action) {
            case Canvas.DOWN:
                infoBox.selectNext();
                break;
            case Canvas.UP:
                infoBox.selectPrevious();
                break;
        }
        // Runs for every key, including keys that changed nothing, so the bar always matches the
        // text view's scroll.
        updateScrollBar();
    }

    public final void paint(Graphics graphics) {
        panel.paint(graphics);
    }

    public final void handlePointer(int pointX, int pointY) {
    }

    public final boolean isScrollable() {
        return false;
    }

    public final boolean isFocusable() {
        return false;
    }

    private void updateScrollBar() {
        // Thumb size and position come from the text view's content height, its visible height and
        // its current scroll offset.
        scrollBar.setThumb(infoBox.contentHeight, infoBox.innerHeight, infoBox.getScrollY());
    }

    /**
     * Each value goes on its own newline-terminated line.
     */
    private void appendDeviceInfo(StringBuffer s) {
        int brandId = DeviceInfo.getBrandId(app.canvas);
        String brand = DeviceInfo.getBrandName(brandId);
        String imei = DeviceInfo.getImei();
        String imsi = DeviceInfo.getImsi();
        String mnc = DeviceInfo.getMnc();
        String mcc = DeviceInfo.getMcc();
        String plat = DeviceInfo.getPlatform();

        s.append("Brand: " + brand + "\n");
        s.append("IMEI: " + imei + " \n");
        s.append("IMSI: " + imsi + " \n");
        s.append("MNC: " + mnc + " \n");
        s.append("MCC: " + mcc + " \n");
        s.append("Platform: " + plat + " \n");
    }
}
