/*
 * Shows a vertical list of strings with one highlighted row, moved by up/down game actions, and
 * reports FIRE to the listener. handleKey and setSelectedIndex change selectedIndex, then
 * clampScroll shifts scrollOffset so that row is inside the view. paint draws the rows moved by
 * scrollOffset and adds a scroll bar when the rows are taller than the view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ItemList implements PageDisplay
{
  /**
   * Y of the first row relative to the view top; clampScroll keeps it at zero or below while a row
   * is selected.
   */
  private int scrollOffset = 0;
  private Settings metrics;
  private int rowHeight;
  private int contentHeight;
  private int listWidth;
  private int viewHeight;
  /**
   * -1 means no selection, and FIRE is ignored until a key or setSelectedIndex picks a row.
   */
  public int selectedIndex = -1;
  private int textColor;
  private int highlightColor;
  private Font font;
  private Vector items = new Vector();
  private ScrollBar scrollBar;
  private EventListener listener;
  private boolean wrapAround = true;
  
  private ItemList(AppContext context, EventListener listener)
  {
	this.listener = listener;
	metrics = context.getStyle();
	font = metrics.getFont();
	// Takes 5 pixels off the width for the 5-pixel scroll bar, which is placed at x = listWidth.
	listWidth = metrics.getMetric(Settings.WIDTH) - 5;
	viewHeight = metrics.getMetric(Settings.PANEL_HEIGHT);
    rowHeight = font.getHeight();
    textColor = metrics.getMetric(Settings.BK_COLOR);
    highlightColor = metrics.getMetric(Settings.DARK_COLOR);
	scrollBar = new ScrollBar(5,
			metrics.getMetric(Settings.MENU_COLOR),
			metrics.getMetric(Settings.FG_COLOR),
			metrics.getMetric(Settings.TEXT_COLOR),
			metrics.getMetric(Settings.MENU_TEXT_COLOR));
	scrollBar.x = listWidth;
	scrollBar.setHeight(viewHeight);
	scrollBar.y = 0;
  }
  
  public ItemList(AppContext context, EventListener listener, String[] items)
  {
	this(context, listener);
	this.items = new Vector(items.length);
	for(int i=0; i<items.length; i++) {
		this.items.addElement(items[i]);
	}
  }
  
  private int getItemCount()
  {
	return items.size();
  }

  public final void setSelectedIndex(int index)
  {
	selectedIndex = index;
	clampScroll();
  }
  
  // Game actions: 1 = up, 6 = down, 8 = fire
  public final void handleKey(int keyCode, int gameAction) {
	switch(gameAction) {
	case Canvas.UP :
		selectedIndex--;
		if(selectedIndex < 0) {
			// With an empty list this sets -1, so stepping up on nothing leaves no selection.
			if(wrapAround)
				selectedIndex = getItemCount() - 1;
			else
				selectedIndex = 0;
		} break;
	case Canvas.DOWN:
		selectedIndex++;
		if(selectedIndex >= getItemCount()) {
			if(wrapAround)
				selectedIndex = 0;
			else
				selectedIndex = getItemCount() - 1;
		} break;
	case Canvas.FIRE :
		if(selectedIndex != -1) {
			listener.onEvent(this, 0, null);
		} break;
	}
	clampScroll();
  }

  private void clampScroll()
  {
	// Example: rowHeight 10, viewHeight 50, selectedIndex 6, offset 0 gives a row bottom at 70 >
	// 50, so offset becomes -20 and row 6 is drawn at y 40.
	if (scrollOffset + (selectedIndex + 1) * rowHeight > viewHeight)
	  scrollOffset = viewHeight - (selectedIndex + 1) * rowHeight;
	if (scrollOffset + selectedIndex * rowHeight < 0)
	  scrollOffset = -selectedIndex * rowHeight;
  }

  public final void handlePointer(int type, int code) { }

  public final void paint(Graphics g)
  {
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipW = g.getClipWidth();
	int clipH = g.getClipHeight();

    contentHeight = getItemCount() * rowHeight;
    // Narrows the clip so rows never overdraw the scroll bar; the clip is restored before the bar
    // paints.
    g.setClip(clipX, clipY, listWidth, clipH);
    g.setFont(font);

    int offset = scrollOffset;
    int baseline = Painter.getFontOffset(font);
    for (int i = 0; i < items.size(); i++) {
    	// Rows cut off at the top are still drawn and trimmed by the clip.
    	if (offset >= -rowHeight && offset < viewHeight) {
    		if (i == selectedIndex) {
    			g.setColor(highlightColor);
    			g.fillRect(0, offset, listWidth, rowHeight);
    		}
    		g.setColor(textColor);
    		g.drawString((String)items.elementAt(i), 0, offset + baseline, Graphics.TOP | Graphics.LEFT);
    	}
    	offset += rowHeight;
    }

    g.setClip(clipX, clipY, clipW, clipH);

    if (contentHeight > viewHeight) {
      // Passes -scrollOffset, the pixels scrolled past, as the thumb position.
      scrollBar.setThumb(contentHeight, viewHeight, -scrollOffset);
      scrollBar.paint(g);
    }
  }
  public final boolean isFocusable()
  {
	  return false;
  }
  public final boolean isScrollable()
  {
	  return false;
  }
}
