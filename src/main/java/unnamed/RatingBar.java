package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RatingBar extends Widget {
    private static final String[] imagePaths;
    private Image[] images = new Image[6];
    public boolean highlighted = false;
    public int level = 5;

    static {
        String[] strArr = new String[6];
        strArr[0] = "/fl1.png";
        strArr[1] = "/fm1.png";
        strArr[2] = "/fr1.png";
        strArr[3] = "/fl2.png";
        strArr[4] = "/fm2.png";
        strArr[5] = "/fr2.png";
        imagePaths = strArr;
    }

    public RatingBar(int width) {
        loadImages();
        this.padding = 0;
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
        int img_w = this.images[0].getWidth();
        int img_i_w = this.images[1].getWidth();
        if (img_w != -1 && img_i_w != -1) {
            g.drawImage(this.images[0 + offs], this.x, this.y, 20);
            g.drawImage(this.images[offs + 2], this.x + this.width, this.y, 24);
            int x = this.x + img_w;
            int mx = (this.x + this.width) - img_w;
            saveClip(g);
            g.setClip(this.x + img_w, this.y, this.width - (2 * img_w), this.height);
            while (x < mx) {
                g.drawImage(this.images[1 + offs], x, this.y, 20);
                x += img_i_w;
            }
            restoreClip(g);
            int bar_by = this.y + ((this.height + 10) / 2);
            int bar_x = this.x + (((this.width - 100) - 9) / 2);
            for (int i = 1; i <= 10; i++) {
                int color;
                if (i <= this.level) {
                    color = this.highlighted ? 16744192 : 8294123;
                } else {
                    color = this.highlighted ? 4611770 : 5860305;
                }
                g.setColor(color);
                g.fillRect(bar_x, bar_by - (i * 1), 10, i * 1);
                bar_x += 11;
            }
        }
    }
}
