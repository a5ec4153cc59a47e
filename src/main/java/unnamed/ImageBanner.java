/*
 * Wraps an image as a control sized to that image; painting fills a full-width strip of the
 * image's height with one colour and draws the image centred horizontally at its top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBanner extends Control {

    private final Image image;

    public ImageBanner(Image image, Context context) {
        super(image.getWidth(), image.getHeight(), context);
        this.image = image;
    }

    public void paint(int x, int y, int width, Graphics g) {
        g.setColor(0x00ffffff);
        g.fillRect(x, y, width, image.getHeight());
        g.drawImage(image, x + (width >> 1), y, Graphics.HCENTER | Graphics.TOP);
    }
}
