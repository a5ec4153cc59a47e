/*
 * Widget that draws a strip from a left cap, a tiled middle and a right cap, using the second
 * image set when highlighted. Ten rising columns are drawn on top of it, and the first level of
 * them use the filled colour. The images are loaded in the constructor, and the first one sets the
 * widget's height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RatingBar extends Widget {
    /**
     * Indexes 0 to 2 are the left, middle and right images of the normal set and 3 to 5 the
     * highlighted set; paint adds 3 to choose the latter.
     */
    private static final String[] imagePaths;
    private Image[] images = new Image[6];
    public boolean highlighted = false;
    public int level = 5;

    static {
        String[] paths = new String[6];
        paths[0] = "/fl1.png";
        paths[1] = "/fm1.png";
        paths[2] = "/fr1.png";
        paths[3] = "/fl2.png";
        paths[4] = "/fm2.png";
        paths[5] = "/fr2.png";
        imagePaths = paths;
    }

    public RatingBar(int width) {
        loadImages();
        this.padding = 0;
        // Needs "/fl1.png" to load, because images[0] supplies the height; loadImages stores null
        // when an image cannot be loaded.
        setSize(width, this.images[0].getHeight());
    }

    private void loadImages() {
        for (int i = 0; i < 6; i++) {
            try {
                this.images[i] = Image.createImage(imagePaths[i]);
            } catch (Exception e) {
                this.images[i] = null;
            }
        }
    }

    public final void paint(Graphics g) {
        int offs = this.highlighted ? 3 : 0;
        int capWidth = this.images[0].getWidth();
        int middleWidth = this.images[1].getWidth();
        if (capWidth != -1 && middleWidth != -1) {
            g.drawImage(this.images[0 + offs], this.x, this.y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.images[offs + 2], this.x + this.width, this.y, Graphics.TOP | Graphics.RIGHT);
            int x = this.x + capWidth;
            int maxX = (this.x + this.width) - capWidth;
            saveClip(g);
            // The clip keeps the middle tiles between the caps, so the last tile is cut off
            // instead of covering the right cap.
            g.setClip(this.x + capWidth, this.y, this.width - (2 * capWidth), this.height);
            while (x < maxX) {
                g.drawImage(this.images[1 + offs], x, this.y, Graphics.TOP | Graphics.LEFT);
                x += middleWidth;
            }
            restoreClip(g);
            // There are ten columns, each 10 px wide with 1 px gaps, 109 px in all, centred across
            // the width; width 129 gives barX = x + 10. Column i is i px tall and all columns
            // share the bottom edge (height + 10) / 2 below y, which centres the tallest one
            // vertically.
            int barBottom = this.y + ((this.height + 10) / 2);
            int barX = this.x + (((this.width - 100) - 9) / 2);
            for (int i = 1; i <= 10; i++) {
                int color;
                // With the default level 5, the first five columns get the filled colour; 0 fills
                // none and 10 or more fills all.
                if (i <= this.level) {
                    color = this.highlighted ? 16744192 : 8294123;
                } else {
                    color = this.highlighted ? 4611770 : 5860305;
                }
                g.setColor(color);
                g.fillRect(barX, barBottom - i, 10, i);
                barX += 11;
            }
        }
    }
}
