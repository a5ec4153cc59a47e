package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DeviceInfoScreen
        implements PageDisplay {

    private AppContext app;
    private Widget panel;
    private TextView2 infoBox;
    private ScrollBar softKeys;
    private int contentWidth;
    private int rowHeight;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public DeviceInfoScreen(AppContext app) {
        this.app = app;
        Settings style = app.getStyle();

        contentWidth = style.getMetric(200) - 5;
        rowHeight = style.getMetric(204);

        panel = new Widget();
        panel.setWidth(contentWidth + 5);
        panel.setHeight(rowHeight);
        panel.direction = 2;

        infoBox = new TextView2(style.getMetric(250), 0, 0,
                font);
        infoBox.setWidth(contentWidth);
        infoBox.setHeight(rowHeight);

        StringBuffer deviceInfo = new StringBuffer();
        appendDeviceInfo(deviceInfo);
        infoBox.setText(deviceInfo.toString());

        softKeys =
                new ScrollBar(5,
                style.getMetric(257),
                style.getMetric(258),
                style.getMetric(259),
                style.getMetric(260));
        softKeys.setHeight(rowHeight);
        softKeys.padding = 0;

        panel.addChild(infoBox);
        panel.addChild(softKeys);
        panel.layout();

        updateSoftKeys();
    }

    public final void handleKey(int x, int action) {
        switch (action) {
            case 6:
                infoBox.selectNext();
                break;
            case 1:
                infoBox.selectPrevious();
                break;
        }
        updateSoftKeys();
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

    private void updateSoftKeys() {
        softKeys.setThumb(infoBox.contentHeight, infoBox.innerHeight, infoBox.getScrollY());
    }

    private void appendDeviceInfo(StringBuffer s) {
        int brandid = DeviceInfo.getBrandId(app.canvas);
        String brand = DeviceInfo.getBrandName(brandid);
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
