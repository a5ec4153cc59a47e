/*
 * Draws the player screen's banner inside a fixed-size widget and adds a two-pixel frame around it
 * in the highlight colour while the item is selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Banner row item: draws the banner of the player screen, framed when selected
 */
public final class SelectableItem extends Widget {
    private PlayerScreen screen;
    private int highlightColor;

    public SelectableItem(PlayerScreen screen, int highlightColor) {
        this.screen = screen;
        this.highlightColor = highlightColor;
        padding = 2;
        // Both gravity bits are set, so layout centres the item in its cell both ways; setSize
        // marks both sides fixed, so layout keeps the banner size plus padding.
        gravity = 3;
        setSize(screen.getBannerWidth() + 2 * padding, screen.getBannerHeight() + 2 * padding);
    }

    public final void paint(Graphics g) {
        screen.drawBanner(x + padding, y + padding, width - 2 * padding, height - 2 * padding, g);
        if (selected) {
            g.setColor(highlightColor);
            // The two nested rectangles fill the 2-pixel padding around the banner, so the frame
            // never covers it.
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
    }
}
