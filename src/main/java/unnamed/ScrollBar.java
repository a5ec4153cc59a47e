package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical scroll bar
 */
public final class ScrollBar extends Widget
{
    // Track length in pixels after padding
    public int trackLength;

    // Thumb length in pixels
    public int thumbLength;

    // Thumb offset from the start of the track
    public int thumbOffset;

    public int trackColor1;
    public int trackColor2;

    public int thumbColor1;
    public int thumbColor2;

    public ScrollBar(int size,
        int trackColor1,
        int trackColor2,
        int thumbColor1,
        int thumbColor2)
    {
        setWidth(size);

        this.trackColor1 = trackColor1;
        this.trackColor2 = trackColor2;
        this.thumbColor1 = thumbColor1;
        this.thumbColor2 = thumbColor2;
    }

    /**
     * Set thumb size and position
     *
     * @param contentSize    the length (width or height) of the entire scrollable content
     * @param visibleSize    the length (width or height) of the visible content
     * @param visibleAtIndex the index (horizontal or vertical) of the first visible content
     */
    public final void setThumb(int contentSize, int visibleSize, int visibleAtIndex)
    {
        int thumbPadding = getInset();

        // Reads the current height, so call this again after the height changes.
        trackLength = height - 2 * thumbPadding;

        // Empty content fills the whole track with the thumb, which also avoids dividing by zero.
        if (contentSize == 0)
        {
            thumbLength = trackLength;
            thumbOffset = 0;
        }
        else
        {
            // Integer division rounds down: contentSize 3, visibleSize 1, visibleAtIndex 2 and
            // trackLength 10 give thumbLength 3 and thumbOffset 6, and the check below grows the
            // thumb to 4.
            thumbLength = visibleSize * trackLength / contentSize;
            thumbOffset = visibleAtIndex * trackLength / contentSize;
        }

        // Close a one pixel gap left at the end of the track
        if (thumbOffset + thumbLength + 1 == trackLength)
        {
            thumbLength++;
        }
    }

    public final void paint(Graphics g)
    {
        if (!visible)
        {
            return;
        }

        paintBackground(g);
        paintThumb(g);
    }

    public final void paintBackground(Graphics g)
    {
        super.paintBackground(g);

        int trackPadding = border + padding;

        // Track panel
        Painter.drawGradientBar(g,
            trackColor1, trackColor2,
            x + trackPadding, y + trackPadding,
            width - 2 * trackPadding, height - 2 * trackPadding, true, false);
    }

    private void paintThumb(Graphics g)
    {
        int innerPadding = getInset();

        // The thumb is drawn at thumbOffset below the inner top edge, using values from the last
        // setThumb call.
        Painter.drawGradientBar(g,
            thumbColor1, thumbColor2,
            x + innerPadding, y + innerPadding + thumbOffset,
            width - 2 * innerPadding, thumbLength, true, false);
    }
}
