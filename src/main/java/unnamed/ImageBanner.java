package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBanner extends Control {

    private final Image i;

    public ImageBanner(Image image, Context context) {
        super(image.getWidth(), image.getHeight(), context);
        i = image;
    }

    public void paint(int x, int y, int wid, Graphics g) {
        g.setColor(0x00ffffff);
        g.fillRect(x, y, wid, i.getHeight());
        g.drawImage(i, x + (wid >> 1), y, Graphics.HCENTER | Graphics.TOP);
    }
}
