package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A page shown in the middle of the GameCanvas
 */
public interface PageDisplay {
    void paint(Graphics g);

    void handleKey(int keyCode, int gameAction);

    void handlePointer(int x, int y);

    boolean isFocusable();

    boolean isScrollable();
}
