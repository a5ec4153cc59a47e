/*
 * Draws twelve 4 by 4 dots in a ring inside a 20 by 20 pixel area and highlights one of them,
 * moving the highlight one dot on each call to advance. Dot i takes its x offset from entry i of
 * the offset table and its y offset from the entry nine places later, wrapping at twelve, so one
 * table gives both coordinates of the ring.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Simple dots spinner
 *
 */
public final class Spinner extends Widget
{
    public int dotColor;
    public int dotBorderColor;
    public int activeDotColor;
    public int activeDotBorderColor;
    /**
     * Index of the highlighted dot, 0 to 11; it starts at -1, so no dot is highlighted until the
     * first advance.
     */
    private int activeIndex = -1;

    // Dot offsets around a 20x20 ring
    private static final int[] RING_OFFSETS = {8, 12, 15, 16, 15, 12, 8, 4, 1, 0, 1, 4};

    public Spinner(int dotColor, int dotBorderColor, int activeDotColor, int activeDotBorderColor)
    {
        this.dotColor = dotColor;
        this.dotBorderColor = dotBorderColor;
        this.activeDotColor = activeDotColor;
        this.activeDotBorderColor = activeDotBorderColor;

        margin = 0;
        setWidth(20);
        setHeight(20);
    }

    private static void drawDot(Graphics g, int x, int y, int fillColor, int borderColor)
    {
        // Border: cross forming a 4x4 box without corners
        g.setColor(borderColor);
        g.fillRect(x, y + 1, 4, 2);
        g.fillRect(x + 1, y, 2, 4);
        // Fill: 2x2 centre
        g.setColor(fillColor);
        g.fillRect(x + 1, y + 1, 2, 2);
    }

    public final void paint(Graphics g)
    {
        if (!visible)
        {
            return;
        }

        int angle = 0, startAngle = 9;

        for (int i = 0; i < 12; i++)
        {
            angle = startAngle + i;
            if (angle >= 12)
            {
                angle -= 12;
            }

            // Dot 0 lands at offset (8, 0), the top centre, and dot 3 at (16, 8), so the dots run
            // clockwise; the largest offset, 16, plus the 4 pixel dot fills the 20 pixel box
            // exactly.
            drawDot(g,
                    x + RING_OFFSETS[i],
                    y + RING_OFFSETS[angle],
                    i == activeIndex ? activeDotColor : dotColor,
                    i == activeIndex ? activeDotBorderColor : dotBorderColor
            );
        }
    }

    public final void advance()
    {
        activeIndex++;

        if (activeIndex >= 12)
        {
            activeIndex -= 12;
        }
    }
}
