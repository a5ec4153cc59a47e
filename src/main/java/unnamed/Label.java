/*
 * Single-line text widget whose size follows its text and font, with padding on every side. The
 * baseline offset is computed at layout, and the text is drawn over the background and beneath any
 * children.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Label extends Widget {
    public String text;
    public Font font = null;
    private int textColor;
    private int textBaseline;

    public Label(Font font, String text, int padding, int color) {
        this.padding = padding;
        this.font = font;
        this.textColor = color;
        setText(text);
    }

    public final void layout() {
        super.layout();
        // Uses the y set by super.layout, so the baseline is valid only after layout runs.
        textBaseline = y + Painter.getFontOffset(font);
    }

    public final void paint(Graphics g) {
        paintBackground(g);
        drawText(g);
        paintChildren(g);
    }

    private void drawText(Graphics g) {
        if (text != null) {
            int padding = this.getPadding();
            int x = this.x + padding;

            g.setFont(this.font);
            g.setColor(textColor);
            g.drawString(text, x, textBaseline + padding, Graphics.TOP
                    | Graphics.LEFT);
        }
    }

    /**
     * Example: text 40 pixels wide, font height 12 and padding 2 give a 44 by 16 widget; null text
     * keeps the previous size and draws nothing.
     */
    public final void setText(String text) {
        this.text = text;
        if (text == null) {
            return;
        }
        int padding = 2 * this.getPadding();
        setWidth(font.stringWidth(text) + padding);
        setHeight(font.getHeight() + padding);
    }
}
