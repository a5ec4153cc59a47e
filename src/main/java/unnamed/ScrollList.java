/*
 * A list widget that draws a Vector of strings, one per font-height row, showing the window that
 * starts at topIndex and highlighting selectedIndex. layout() must run before paint(), because
 * layoutRows computes the row count, visible rows and text offsets that paintRows reads. The
 * selection methods move selectedIndex and call scrollTo, which shifts topIndex by scrollDelta so
 * the selection stays in view. When the items don't all fit, paintRows also draws a scroll bar on
 * the right edge.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Widget {

    public Font font = null;

    public int visibleRows;
    public int rowCount;
    public int topIndex = 0;

    public int textX;
    public int paddingTop;
    public int textY;

    public int selectedIndex = -1;
    public int alignFlags = Graphics.LEFT;
    public int highlightColor;
    public Vector items;

    public ScrollList( Font font, int color, Vector items ) {
        this.font = font;
        this.highlightColor = color;
        this.items = items;
    }

    /**
     * The index is not clamped here, unlike in selectPrevious and selectNext.
     */
    public final void setSelectedIndex( int index ) {
        selectedIndex = index;
        scrollTo( selectedIndex );
    }

    public final void selectPrevious() {
        selectedIndex--;
        if( selectedIndex < 0 ) { selectedIndex = 0; }
        scrollTo( selectedIndex );
    }

    public final void selectNext() {
        selectedIndex++;
        // On an empty list this leaves selectedIndex at -1.
        if( selectedIndex >= items.size() ) { selectedIndex = items.size()-1; }
        scrollTo( selectedIndex );
    }

    /**
     * Compares the inner height with the height of all rows: height 100, inset 5 and 12 px font
     * give 90 >= 7*12 = 84, so seven items fit.
     */
    private boolean isAllVisible() {
        int inset = margin+border+padding;
        int h = height - 2*inset;
        int ch = font.getHeight();
        if( h >= items.size() * ch ) {
            return( true );
        }
        return( false );
    }

    private void scrollTo( int index ) {
        if( isAllVisible() == false ) {
            topIndex += scrollDelta( index );
        }
    }

    public final void layout() {
        super.layout();
        layoutRows();
    }

    public final void paint(Graphics g) {
        paintBackground( g);
        paintRows( g);
        paintChildren( g);
    }

    private void paintRows(Graphics g) {

        int j, ay1, ay2, w, h;
        String s;

        // keep only the HCENTER, LEFT and RIGHT bits
        int align = alignFlags & 0xd;

        int inset = getInset();
        ay1 = y + paddingTop;
        ay2 = y + textY;
        h = font.getHeight();

        for(int i=0; i<rowCount; i++) {

            j = topIndex + i;
            if( j == selectedIndex ) {
                g.setColor( highlightColor);
                // When the scroll bar is drawn, the highlight stops 2 px short of the right inner
                // edge.
                g.fillRect(x+inset, ay1, width - 2*inset - ( ( isAllVisible() == false) ? 2: 0), h );
            }
            if( (s=(String)items.elementAt(j)) != null ) {
                g.setFont( font);
                g.setColor( 0x00000000);
                g.drawString( s, x+textX, ay2, align|Graphics.BASELINE);
            }
            ay1 += h;
            ay2 += h;
        }

        // scroll bar (track, then thumb)
        if( isAllVisible() == false ) {
            w = 3;
            h = height - 2*inset;
            // The thumb length is proportional to visibleRows / size. With h=90, visibleRows=7,
            // size=11 and topIndex=4, the length is 57 and the offset 32. Since 57+1+32 == 90, the
            // length grows to 58 so the thumb reaches the track bottom.
            ay1 = h * visibleRows / items.size();
            ay2 = h * (topIndex) / items.size();
            if( ay1+1 + ay2 == h ) {
                ay1++;
            }
            g.setColor( 0x0097c00e);
            g.fillRect(x+width-inset - w, y+inset, w, h);
            g.setColor( 0x00506607);
            g.fillRect(x+width-inset - w, y+inset+ay2, w, ay1);
        }
    }

    private void layoutRows() {

        int inset = margin+border+padding;
        int w  = width - 2*inset;
        int h  = height- 2*inset;
        int ch = font.getHeight();

        // Integer division drops a partial last row, so 90/12 gives 7 rows.
        visibleRows = h / ch;
        rowCount = Math.min( items.size(), visibleRows );

        textX     = inset + 1;
        paddingTop= inset;
        textY     = inset + Painter.getBaselineOffset(font);

        textY += Painter.measureFontOffset(font.getFace(), font.getStyle(), font.getSize());

        // With HCENTER, textX moves to the middle of the inner width: for w=90 and inset 5 it
        // becomes 6+45 = 51.
        if( (alignFlags & Graphics.HCENTER) != 0 ) {
            textX += w/2;
        } else if( (alignFlags & Graphics.RIGHT) != 0 ) {
            textX += w;
        }
    }

    /**
     * Returns how far topIndex must move so the index falls inside [topIndex,
     * topIndex+visibleRows-1]. With topIndex 2 and 5 visible rows, index 8 gives 8-6 = 2 and index
     * 0 gives -2.
     */
    private int scrollDelta(int index) {

        if( index < topIndex ) {
            return( index - topIndex );
        }
        else if( index > topIndex+visibleRows-1) {
            return( index - (topIndex+visibleRows-1) );
        }
        return( 0 );
    }
}
