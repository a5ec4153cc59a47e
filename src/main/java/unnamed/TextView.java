/*
 * Lays out, scrolls and paints a block of text as a list of styled text items, some of which can
 * be selected. setText splits the text into items with a default style; the range methods then
 * restyle, split or retype the items whose character span lies inside a range and register list
 * ids as selectable, and layout places the items in rows and builds per-id hit rectangles.
 * Selection moves through the selectable ids in the order they were registered, scrolling the view
 * in 14 pixel steps, and while a popup item has focus the up and down keys go to that item
 * instead. Ranges must be applied after setText, which rebuilds the items and clears the
 * selectable ids.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextView extends Widget
{
    // Text to display
    private String text = null;

    // List of text items to display
    private Vector items = null;

    // Identifiers of selectable items
    private Vector selectableIds = new Vector();

    // Boundaries of selectable items
    private Hashtable markerRects;
    /**
     * Both tables map an Integer item id to the union of the bounds of all items with that id;
     * buildHitRects fills them, so they stay null until the first layout.
     */
    private Hashtable textRects;
    /**
     * Index into selectableIds, not an item id; -1 means nothing is selected, and most navigation
     * methods then do nothing.
     */
    private int selectedIndex = -1;

    // Current Y position of scrolled text
    public int scrollY = 0;

    // Height of text content in pixels after layout
    public int contentHeight = 0;

    /**
     * Widget size less the inset on each side, set by layout; the scrolling limits are computed
     * against these.
     */
    private int innerWidth = 0;
    public int innerHeight = 0;
    private Font font;
    public int textColor;
    public int highlightColor;

    /**
     * Width of the widest row after layout; horizontal scrolling only happens when it exceeds
     * innerWidth.
     */
    private int contentWidth = 0;
    /**
     * Horizontal shift of the content, kept between innerWidth - contentWidth and 0, so like
     * scrollY it is zero or negative.
     */
    private int scrollX = 0;

    // ID of the editable control
    public int focusedId = -1;

    // Editable control
    public TextItem focusedItem;

    /**
     * The item list is still null here; setText must run before any range method, layout or paint,
     * since each of them walks the list it builds.
     */
    public TextView(int color,
                    int highlightColor,
                    int ignore,
                    Font font)
    {
        this.textColor = color;
        this.highlightColor = highlightColor;
        this.font = font;
    }

    /**
     * Set or clear selected state of list item
     *
     * @param itemId    id of the list item
     * @param isChecked when true item should be selected, when false item should be unselected
     */
    public final void setItemChecked(int itemId, boolean isChecked)
    {
        // Does nothing while no item is selected, even when an item with the id exists.
        if (selectedIndex == -1)
        {
            return;
        }

        // Every item with the id is updated, because a range cut by splitAndStyle leaves several
        // items sharing one id.
        for (int i = 0; i < items.size(); i++)
        {
            TextItem item;

            if ((item = (TextItem) items.elementAt(i)).id == itemId)
            {
                item.data = new Boolean(isChecked);
            }
        }
    }

    /**
     * Select next item in the list and scroll the screen if needed
     */
    public final void selectNext()
    {
        int savedSelectionIndex;
        int savedScrollY;

        // When selectable items exist but none is selected yet the key is ignored, so selectFirst
        // or selectById must pick one first; with no selectable items the view can still
        // page-scroll.
        if (selectedIndex == -1 && getSelectableCount() > 0)
        {
            return;
        }

        if (focusedId != -1)
        {
            focusedItem.scrollDown();
        }
        else
        {
            // List items
            if (selectableIds.size() > 1 && selectedIndex < (selectableIds.size() - 1))
            {
                // Try moving to the next id and let scrollToItem bring it into view; if that
                // scrolled the content up by more than 14 pixels the target is far below, so the
                // move is undone and the view pages down 14 pixels instead. Example: innerHeight
                // 100, scrollY 0 and the next item ending at 150 give scrollY -50, a drop of 50,
                // so the selection stays put and scrollY becomes -14.
                savedSelectionIndex = selectedIndex;
                savedScrollY = scrollY;

                selectedIndex++;
                scrollToItem(((Integer) selectableIds.elementAt(selectedIndex)).intValue());

                if ((scrollY - savedScrollY) < -14)
                {
                    selectedIndex = savedSelectionIndex;
                    // Re-selecting the old id also restores the selected flags on the items;
                    // scrollY is then put back explicitly because scrollToItem may have moved it
                    // again.
                    scrollToItem(((Integer) selectableIds.elementAt(selectedIndex)).intValue());
                    scrollY = savedScrollY;
                }
                else
                {
                    return;
                }
            }

            // Page scrolling
            if (contentHeight > innerHeight)
            {
                // The lowest scrollY, innerHeight - contentHeight, brings the last content row to
                // the bottom of the view; with contentHeight 300 and innerHeight 100 paging stops
                // at -200.
                scrollY -= 14;

                if (scrollY < innerHeight - contentHeight)
                {
                    scrollY = innerHeight - contentHeight;
                }
            }
        }
    }

    public final void paint(Graphics g)
    {
        // Markers are painted before the items so item content draws over their boxes, and the
        // border is painted last so nothing covers it.
        paintBackground(g);
        paintMarkers(g);
        paintItems(g);
        paintBorder(g);
    }

    /**
     * Set focus on the list item
     *
     * @param itemId list item id
     */
    public final void setFocus(int itemId)
    {
        // A non -1 id is kept only if some item has that id and type 12; that item's popup is
        // opened and it becomes the target of selectNext and selectPrevious.
        focusedId = itemId;

        if (focusedId != -1)
        {
            focusedItem = null;

            for (int i = 0; i < items.size(); i++)
            {
                TextItem potentialItem;

                if ((potentialItem = (TextItem) items.elementAt(i)).id == itemId
                    && potentialItem.type == 12)
                {
                    focusedItem = potentialItem;
                    focusedItem.setPopupOpen(true);
                    break;
                }
            }

            // No matching item: focus is dropped so focusedId and focusedItem stay consistent.
            if (focusedItem == null)
            {
                focusedId = -1;
                return;
            }

        }
        else
        {
            // Clearing focus closes the popup of the item that held it.
            if (focusedItem != null)
            {
                focusedItem.setPopupOpen(false);
                focusedItem = null;
            }
        }
    }

    /**
     * Get value of the focused item
     *
     * @return focused text item value
     */
    public final int getFocusedValue()
    {
        if (focusedItem != null)
        {
            // Type 12 items report their selected index and type 16 items their value; any other
            // type, or no focused item, gives -1.
            switch (focusedItem.type)
            {
                case 12:
                    return focusedItem.getSelectedIndex();

                case 16:
                    return focusedItem.getValue();
            }
        }

        return -1;
    }

    /**
     * Get list item id of the selected item
     *
     * @return selected list item id or -1 if no items is selected
     */
    public final int getSelectedId()
    {
        // Maps selectedIndex to the id registered at that position.
        if (selectedIndex != -1 && selectableIds.size() > 0)
        {
            return ((Integer) selectableIds.elementAt(selectedIndex)).intValue();
        }
        else
        {
            return -1;
        }
    }

    /**
     * Get selected item or null
     *
     * @return selected item value or null
     */
    public final TextItem getSelectedItem()
    {
        int selectedId;

        if ((selectedId = getSelectedId()) != -1)
        {
            TextItem item;

            // Returns the first item carrying the id; other items cut from the same range are not
            // returned.
            for (int i = 0; i < items.size(); i++)
            {
                if ((item = (TextItem) items.elementAt(i)).id == selectedId)
                {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Find selectable list item by coordinates
     *
     * @param x tested segment X coordinate
     * @param y tested segment Y coordinate
     * @return control id of the text item or -1 if item is not found
     */
    public final int findItemAt(int x, int y)
    {
        // The point is moved into content coordinates by removing the current scroll, since the
        // rectangles are stored unscrolled. Only textRects is searched, so marker boxes never
        // match, and where rectangles overlap the Hashtable's key order decides which id is
        // returned. layout must have run first, or textRects is still null.
        x -= scrollX;
        y -= scrollY;
        Integer key;

        for (Enumeration keys = textRects.keys(); keys.hasMoreElements(); )
        {
            key = (Integer) keys.nextElement();

            if (((Bounds) textRects.get(key)).contains(x, y))
            {
                return key.intValue();
            }
        }

        return -1;
    }

    public final void layout()
    {
        // The inner size is set first for the scrolling methods; hit rectangles are built after
        // layoutRows because they come from the item positions it assigns.
        innerWidth = width - 2 * getInset();
        innerHeight = height - 2 * getInset();
        layoutRows();
        buildHitRects();
        super.layout();
    }

    /**
     * Select the first item in the list
     */
    public final void selectFirst()
    {
        if (selectableIds.size() > 0)
        {
            // scrollToItem also marks the items of that id as selected, so the first item is
            // highlighted as well as scrolled into view.
            scrollToItem(((Integer) selectableIds.firstElement()).intValue());
            selectedIndex = 0;
        }
    }

    /**
     * Scroll the list to the left or select previous item
     */
    public final void scrollLeft()
    {
        if (selectedIndex == -1 && getSelectableCount() > 0)
        {
            return;
        }

        TextItem selectedItem;

        // A selected type 16 item takes left and right as a step of its own value; otherwise the
        // keys scroll sideways when the content is wider than the view, or move the selection when
        // it is not.
        if ((selectedItem = getSelectedItem()) != null
            && selectedItem.type == 16)
        {
            selectedItem.step(false);
        }
        else
        {
            if (contentWidth > innerWidth)
            {
                // scrollX grows toward 0, where the left edge of the content meets the left edge
                // of the view.
                scrollX += 14;

                if (scrollX > 0)
                {
                    scrollX = 0;
                }
            }
            else
            {
                selectPrevious();
            }
        }
    }

    /**
     * Get number of selectable items
     *
     * @return number of selectable items
     */
    public final int getSelectableCount()
    {
        return selectableIds.size();
    }

    /**
     * Scroll the list to the right or select next item
     */
    public final void scrollRight()
    {
        if (selectedIndex == -1 && getSelectableCount() > 0)
        {
            return;
        }

        TextItem selectedItem;

        if ((selectedItem = getSelectedItem()) != null
            && selectedItem.type == 16)
        {
            selectedItem.step(true);
        }
        else
        {
            if (contentWidth > innerWidth)
            {
                // Clamping at innerWidth - contentWidth stops the right edge of the widest row at
                // the right edge of the view; with contentWidth 250 and innerWidth 200 scrollX
                // stops at -50.
                scrollX -= 14;

                if (scrollX < (innerWidth - contentWidth))
                {
                    scrollX = (innerWidth - contentWidth);
                }
            }
            else
            {
                selectNext();
            }
        }
    }

    /**
     * Every item whose span lies wholly inside charStart to charEnd is initialised as a radio
     * item; items only partly inside are left alone, since only splitAndStyle cuts items. A listId
     * other than -1 is appended to selectableIds once for each covered item, so a range covering
     * several items registers it several times. The other add range methods follow the same rule.
     */
    public final void addRadioRange(int charStart, int charEnd, Font font, int color, int highlightColor, int listId, boolean checked)
    {
        for (int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem) items.elementAt(i);

            if (charStart <= item.start && charEnd >= item.end)
            {
                item.initRadio(font, color, highlightColor, checked, listId);

                if (listId != -1)
                {
                    selectableIds.addElement(new Integer(listId));
                }
            }
        }
    }

    /**
     * Each covered item receives the option list and the starting selectedIndex.
     */
    public final void addChoiceRange(int charStart, int charEnd, Font font, int color, int highlightColor, Vector list, int selectedIndex, int listId)
    {
        for (int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem) items.elementAt(i);

            if (charStart <= item.start && charEnd >= item.end)
            {
                item.initChoice(font, color, highlightColor, list, selectedIndex, listId);

                if (listId != -1)
                {
                    selectableIds.addElement(new Integer(listId));
                }
            }
        }
    }

    /**
     * Changes only the type code, which layoutRows reads for row breaks (2), alignment (5 to 7),
     * flow (8 and 9) and wrapping (3), so it takes effect at the next layout.
     */
    public final void setTypeRange(int charStart, int charEnd, int type)
    {
        for (int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem) items.elementAt(i);

            if (charStart <= item.start && charEnd >= item.end)
            {
                item.type = type;
            }
        }
    }

    public final void addGaugeRange(int charStart, int charEnd, Font font, int highlightColor, int listId, int value, int maxValue)
    {
        for (int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem) items.elementAt(i);

            if (charStart <= item.start && charEnd >= item.end)
            {
                item.initGauge(font, highlightColor, listId, value, maxValue);

                if (listId != -1)
                {
                    selectableIds.addElement(new Integer(listId));
                }
            }
        }
    }

    /**
     * Separators register no selectable id.
     */
    public final void addSeparatorRange(int charStart, int charEnd, int color)
    {
        for (int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem) items.elementAt(i);

            if (charStart <= item.start && charEnd >= item.end)
            {
                item.initSeparator(color);
            }
        }
    }

    public final void addImageRange(int charStart, int charEnd, Image image, int color, int highlightColor, int listId)
    {
        for (int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem) items.elementAt(i);

            if (charStart <= item.start && charEnd >= item.end)
            {
                item.initImage(image, color, highlightColor, listId);

                if (listId != -1)
                {
                    selectableIds.addElement(new Integer(listId));
                }
            }
        }
    }

    public final void addProgressRange(int charStart, int charEnd, Font font, int highlightColor, int listId)
    {
        for (int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem) items.elementAt(i);

            if (charStart <= item.start && charEnd >= item.end)
            {
                item.initProgress(font, highlightColor, listId);

                if (listId != -1)
                {
                    selectableIds.addElement(new Integer(listId));
                }
            }
        }
    }

    public final void addCheckBoxRange(int charStart, int charEnd, Font font, int color, int highlightColor, int listId, boolean checked)
    {
        for (int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem) items.elementAt(i);

            if (charStart <= item.start && charEnd >= item.end)
            {
                item.initCheckBox(font, color, highlightColor, checked, listId);

                if (listId != -1)
                {
                    selectableIds.addElement(new Integer(listId));
                }
            }
        }
    }

    /**
     * Selects the first position holding listId and scrolls it into view; an unknown id leaves the
     * selection and scroll unchanged.
     */
    public final void selectById(int listId)
    {
        for (int i = 0; i < selectableIds.size(); i++)
        {
            if (((Integer) selectableIds.elementAt(i)).intValue() == listId)
            {
                selectedIndex = i;
                scrollToItem(listId);
                return;
            }
        }
    }

    /**
     * Labels are styled but never registered as selectable.
     */
    public final void addLabelRange(int charStart, int charEnd, Font font, String label, int color, int highlightColor, int unused, boolean halfWidth)
    {
        for (int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem) items.elementAt(i);

            if (charStart <= item.start && charEnd >= item.end)
            {
                item.initLabel(font, label, color, highlightColor, halfWidth);
            }
        }
    }

    /**
     * Set new text
     *
     * @param text new text value
     */
    public final void setText(String text)
    {
        this.text = text;
        // A null text fails in rebuildItems, which calls text.length(). Rebuilding drops every
        // style and id applied earlier, so the selectable ids and the selection are cleared to
        // match.
        rebuildItems();
        selectableIds = new Vector();
        selectedIndex = -1;
    }

    /**
     * Styles the characters startChar to endChar, cutting any item the range crosses so that only
     * the covered part takes the new style while the rest keeps the item's old font, colours and
     * id. Example: an item spanning 0 to 10 and a range of 3 to 6 become items 0 to 3 (old), 3 to
     * 6 (new) and 6 to 10 (old).
     */
    public final void splitAndStyle(int startChar,
                                    int endChar,
                                    Font font,
                                    int color,
                                    int highlightColor,
                                    int listId,
                                    int flags,
                                    boolean selected)
    {
        TextItem leftItem = null, middleItem = null, rightItem;
        boolean matchFound = false;
        // i and count are advanced for each inserted piece, so the loop steps over the new pieces
        // instead of testing them again.
        int count = items.size();

        for (int i = 0; i < count; i++)
        {
            TextItem item = (TextItem) items.elementAt(i);
            leftItem = null;
            middleItem = null;
            rightItem = null;

            if (startChar <= item.start && endChar >= item.end)
            {
                // The whole item lies inside the range, so it is restyled in place.
                matchFound = true;
                item.initText(font, color, highlightColor, listId, flags, selected);
            }
            else if (startChar <= item.start && endChar > item.start)
            {
                // The range covers the item's start but ends inside it: cut at endChar, with the
                // new style on the left piece.
                matchFound = true;
                rightItem = new TextItem(item.text, endChar, item.end, item.type, item.flags);
                leftItem = new TextItem(item.text, item.start, endChar, item.type, item.flags);
                leftItem.initText(font, color, highlightColor, listId, flags, selected);
                rightItem.initText((Font) item.font, item.color, item.highlightColor, item.id, item.flags, false);
            }
            else if (endChar >= item.end && startChar < item.end)
            {
                // The range starts inside the item and covers its end: cut at startChar, with the
                // new style on the right piece.
                matchFound = true;
                rightItem = new TextItem(item.text, startChar, item.end, item.type, item.flags);
                leftItem = new TextItem(item.text, item.start, startChar, item.type, item.flags);
                leftItem.initText((Font) item.font, item.color, item.highlightColor, item.id, item.flags, false);
                rightItem.initText(font, color, highlightColor, listId, flags, selected);
            }
            else if (startChar > item.start && endChar < item.end)
            {
                // The range lies strictly inside the item: three pieces, with the new style on the
                // middle one; pieces keeping the old style are built unselected.
                matchFound = true;
                rightItem = new TextItem(item.text, endChar, item.end, item.type, item.flags);
                middleItem = new TextItem(item.text, startChar, endChar, item.type, item.flags);
                leftItem = new TextItem(item.text, item.start, startChar, item.type, item.flags);
                middleItem.initText(font, color, highlightColor, listId, flags, selected);
                leftItem.initText((Font) item.font, item.color, item.highlightColor, item.id, item.flags, false);
                rightItem.initText((Font) item.font, item.color, item.highlightColor, item.id, item.flags, false);
            }

            if (leftItem != null)
            {
                // The left piece takes the original's slot and the other pieces are inserted right
                // after it, keeping the items in text order.
                items.setElementAt(leftItem, i);
            }

            if (middleItem != null)
            {
                items.insertElementAt(middleItem, ++i);
                ++count;
            }

            if (rightItem != null)
            {
                items.insertElementAt(rightItem, ++i);
                ++count;
            }
        }

        // The id is registered once per call, however many items were touched, and only if some
        // item overlapped the range.
        if (matchFound && listId != -1)
        {
            selectableIds.addElement(new Integer(listId));
        }
    }

    /**
     * Toggle selection of the list item
     *
     * @param itemId list item id
     * @return new selection state
     */
    public final boolean toggleItemChecked(int itemId)
    {
        // Returns false without change when nothing is selected or no item has the id. Only the
        // first item with the id is flipped, and its data must hold a Boolean or the cast fails.
        if (selectedIndex == -1)
        {
            return false;
        }

        TextItem item;

        for (int i = 0; i < items.size(); i++)
        {
            if ((item = (TextItem) items.elementAt(i)).id == itemId)
            {
                boolean isChecked = !((Boolean) item.data).booleanValue();
                item.data = new Boolean(isChecked);
                return isChecked;
            }
        }

        return false;
    }

    /**
     * Select previous item in the list and scroll the screen if needed
     */
    public final void selectPrevious()
    {
        int savedSelectedIndex;
        int savedScrollY;

        if (selectedIndex == -1 && getSelectableCount() > 0)
        {
            return;
        }

        if (focusedId != -1)
        {
            focusedItem.scrollUp();
        }
        else
        {
            // List items
            if (selectableIds.size() > 1 && selectedIndex > 0)
            {
                // Mirrors selectNext: a move that would scroll the content down by more than 14
                // pixels is undone in favour of a 14 pixel page step, and paging stops at scrollY
                // 0, the top of the content.
                savedSelectedIndex = selectedIndex;
                savedScrollY = scrollY;

                selectedIndex--;
                scrollToItem(((Integer) selectableIds.elementAt(selectedIndex)).intValue());

                if ((scrollY - savedScrollY) > 14)
                {
                    selectedIndex = savedSelectedIndex;
                    scrollToItem(((Integer) selectableIds.elementAt(selectedIndex)).intValue());
                    scrollY = savedScrollY;
                }
                else
                {
                    return;
                }
            }

            // Page scrolling
            if (contentHeight > innerHeight)
            {
                scrollY += 14;

                if (scrollY > 0)
                {
                    scrollY = 0;
                }
            }
        }
    }

    /**
     * Get current scrolling value
     *
     * @return current scrolling amount
     */
    public final int getScrollY()
    {
        // scrollY is zero or negative internally; callers get the positive distance scrolled from
        // the top.
        return -scrollY;
    }

    private void rebuildItems()
    {
        // TextItem.split cuts the whole text into items; each then gets the view's font and
        // colours, id -1 so it is not selectable, flags 0 and no selection.
        items = new TextItem(text, 0, text.length(), 0, 0).split();

        // Apply default styles to the text items
        for (int i = 0; i < items.size(); i++)
        {
            ((TextItem) items.elementAt(i)).initText(font, textColor, highlightColor, -1, 0, false);
        }
    }

    private void paintItems(Graphics g)
    {
        TextItem item;

        // After the clip and translate, item coordinates are content coordinates, so the clip
        // rectangle read next is in the same coordinates and can be compared with item positions
        // directly.
        clipContent(g, false);
        g.translate(scrollX, scrollY);
        Vector selectedItems = new Vector();

        int selectedId = getSelectedId();

        int clipY = g.getClipY();
        int clipHeight = g.getClipHeight();
        int clipBottom = clipY + clipHeight;

        // Paint every visible item except the selected ones, which are painted last
        for (int i = 0; i < items.size(); i++)
        {
            // An item is painted only if its span from baseline - ascent to that plus height meets
            // the clip area.
            if ((item = (TextItem) items.elementAt(i)).baseline - item.ascent + item.height >= clipY
                && item.baseline - item.ascent < clipBottom)
            {
                // Items of the selected id are held back and painted after all others so they come
                // out on top; id -1 items are never held back, even when nothing is selected and
                // getSelectedId also returns -1.
                if (item.id == -1 || item.id != selectedId)
                {
                    item.paint(g);
                }
                else
                {
                    selectedItems.addElement(item);
                }
            }
        }

        for (int i = 0; i < selectedItems.size(); i++)
        {
            item = (TextItem) selectedItems.elementAt(i);
            item.paint(g);
        }

        // The translation is undone before the clip is reset so later painting uses widget
        // coordinates.
        g.translate(-scrollX, -scrollY);
        resetClip(g);
    }

    private void paintMarkers(Graphics g)
    {
        Enumeration keys;
        Integer key;
        Bounds record;

        clipContent(g, true);
        // Markers follow vertical scrolling only; scrollX is not applied to them.
        g.translate(0, scrollY);
        Integer selectedId = new Integer(getSelectedId());

        for (keys = markerRects.keys(); keys.hasMoreElements(); )
        {
            key = (Integer) keys.nextElement();
            record = (Bounds) markerRects.get(key);

            // The marker of the selected id is filled with the highlight colour; the others use
            // TextItem.metrics.drawBox when metrics is set, or a plain white fill.
            if (selectedId.equals(key))
            {
                g.setColor(highlightColor);
                g.fillRect(record.left, record.top, record.width + 1, record.height);
            }
            else
            {
                if (TextItem.metrics != null)
                {
                    TextItem.metrics.drawBox(g, record.left, record.top, record.width + 1, record.height);
                }
                else
                {
                    g.setColor(0xffffff);
                    g.fillRect(record.left, record.top, record.width + 1, record.height);
                }
            }

            // Each marker then gets a black outline one pixel outside its box plus a grey border.
            g.setColor(0);
            g.drawRect(record.left - 1, record.top - 1, record.width + 2, record.height + 1);
            Painter.drawBorder(g, record.left - 1, record.top - 1, record.width + 3, record.height + 2, 2, 0x808080);
        }

        g.translate(0, -scrollY);
        resetClip(g);
    }

    private void buildHitRects()
    {
        Bounds record;
        Bounds existing;
        markerRects = new Hashtable();
        textRects = new Hashtable();
        TextItem item;

        for (int i = 0; i < items.size(); i++)
        {
            // Items with id -1 get no hit rectangle.
            if ((item = (TextItem) items.elementAt(i)).id != -1)
            {
                // Type 15 items, and type 1 or 3 items with flags 1, count as markers; their box
                // is moved one pixel right and down and made one pixel shorter. Every other item
                // with an id goes into textRects.
                if (item.type == 15
                    || (item.flags == 1
                    && (item.type == 1
                    || item.type == 3)))
                {
                    record = new Bounds();
                    item.fillBounds(record);
                    record.translate(1, 1);
                    record.height -= 1;

                    Integer key = new Integer(item.id);

                    // Several items with one id, as splitAndStyle leaves them, merge into one
                    // rectangle by union.
                    if ((existing = (Bounds) markerRects.get(key)) == null)
                    {
                        markerRects.put(key, record);
                    }
                    else
                    {
                        existing.union(record);
                    }
                }
                else
                {
                    record = new Bounds();
                    item.fillBounds(record);

                    Integer key = new Integer(item.id);

                    if ((existing = (Bounds) textRects.get(key)) == null)
                    {
                        textRects.put(key, record);
                    }
                    else
                    {
                        existing.union(record);
                    }
                }
            }
        }
    }

    /**
     * Works in two passes: the first walks the items, gathering them into rows no wider than the
     * inner width and reading the control items that end a row or set its alignment and flow; the
     * second gives each row a baseline and each of its items an x position.
     */
    private void layoutRows()
    {
        Vector curRow = new Vector();
        Vector rowList = new Vector();
        Vector wrappedItems = new Vector();

        int maxWidth = width - 2 * getInset();
        int curWidth = 0;
        int curHeight = 0;
        // Defaults for each row, align 5 and flow 8, restored after each type 2 item.
        int align = 5;
        int flow = 8;
        int type;
        int x, y;
        int n, k, r;
        TextRow row;

        TextItem item, wrappedItem;

        for (n = 0; n < items.size(); n++)
        {
            item = (TextItem) items.elementAt(n);

            switch ((type = item.type))
            {
                // Type 2 closes the current row and resets alignment and flow for the next one.
                case 2:
                    rowList.addElement(new TextRow(this, curRow, curWidth, curHeight, align, flow, null));
                    curRow = new Vector();
                    curWidth = 0;
                    curHeight = 0;
                    align = 5;
                    flow = 8;
                    break;

                // These only change the alignment or flow recorded when the current row closes, so
                // a later code in the same row overrides an earlier one.
                case 5:
                case 6:
                case 7:
                    align = type;
                    break;

                case 8:
                case 9:
                    flow = type;
                    break;

                default:
                    // A type 3 item wider than a whole row gets a row to itself: the row so far is
                    // closed, the item's wrap result is placed alone in a new row, and the wrapped
                    // item is kept to be appended to items after the pass.
                    if (item.width > maxWidth && type == 3)
                    {
                        if (curWidth > 0)
                        {
                            rowList.addElement(new TextRow(this, curRow, curWidth, curHeight, align, flow, null));
                            curRow = new Vector();
                        }

                        wrappedItem = item.wrap(maxWidth);
                        wrappedItems.addElement(wrappedItem);
                        curRow.addElement(wrappedItem);
                        rowList.addElement(new TextRow(this, curRow, wrappedItem.width, wrappedItem.height, align, flow, null));
                        curRow = new Vector();
                        curWidth = 0;
                        curHeight = 0;
                        break;
                    }

                    // Otherwise the row is closed when this item would overflow it, unless the row
                    // is still empty, so an item wider than the row still goes on a row alone.
                    if (curWidth + item.width > maxWidth && curWidth > 0)
                    {
                        rowList.addElement(new TextRow(this, curRow, curWidth, curHeight, align, flow, null));
                        curRow = new Vector();
                        curWidth = 0;
                        curHeight = 0;
                    }
                    break;
            }

            // A type 1 item at the start of a row becomes type 0 and is left out of the row
            if (curWidth == 0 && item.type == 1)
            {
                // scrollToItem later ignores type 0 items when measuring a selection, so this item
                // no longer counts toward scrolling.
                item.type = 0;
            }
            else
            {
                curRow.addElement(item);

                if (item.height > curHeight)
                {
                    curHeight = item.height;
                }

                curWidth += item.width;
            }
        }

        // The last row is always closed, even if it is empty.
        rowList.addElement(new TextRow(this, curRow, curWidth, curHeight, align, flow, null));

        // Wrapped items join the item list so painting, hit rectangles and scrolling see them.
        for (int i = 0; i < wrappedItems.size(); i++)
        {
            items.addElement(wrappedItems.elementAt(i));
        }

        // The first baseline is the first row's height, and each later row adds its own height
        // plus a 1 pixel gap, so contentHeight ends as the sum of the row heights plus one per
        // gap; two rows of 12 and 14 give baselines 12 and 27.
        y = TextRow.getHeight((TextRow) rowList.elementAt(0));
        contentWidth = 0;

        for (r = 0; r < rowList.size(); r++)
        {
            row = (TextRow) rowList.elementAt(r);

            if (TextRow.getWidth(row) > contentWidth)
            {
                contentWidth = TextRow.getWidth(row);
            }

            // Flow 8 places items left to right from a start x chosen by align: 6 puts the row
            // against the right edge, 7 centres it, anything else starts at 0. With maxWidth 100
            // and a row 40 wide, align 7 starts at 30.
            if (TextRow.getFlow(row) == 8)
            {
                switch (TextRow.getAlign(row))
                {
                    case 6:
                        x = maxWidth - TextRow.getWidth(row);
                        break;

                    case 7:
                        x = (maxWidth - TextRow.getWidth(row)) / 2;
                        break;

                    default:
                        x = 0;
                        break;
                }
            }
            else
            {
                // Flow 9 places items right to left, starting at the row's right end and moving x
                // left by each item's width before placing it; align 5 ends the row at its own
                // width, 7 centres it, anything else ends at maxWidth. With maxWidth 100, width 40
                // and align 7, x starts at 70 and the items fill 30 to 70, the same span as flow
                // 8.
                switch (TextRow.getAlign(row))
                {
                    case 5:
                        x = TextRow.getWidth(row);
                        break;

                    case 7:
                        x = (maxWidth + TextRow.getWidth(row)) / 2;
                        break;

                    default:
                        x = maxWidth;
                        break;
                }
            }

            for (k = 0; k < TextRow.getItems(row).size(); k++)
            {
                item = (TextItem) TextRow.getItems(row).elementAt(k);

                if (TextRow.getFlow(row) == 9)
                {
                    x -= item.width;
                }

                // Every item in a row shares the row's baseline.
                item.x = x;
                item.baseline = y;

                if (TextRow.getFlow(row) == 8)
                {
                    x += item.width;
                }
            }

            if (r + 1 < rowList.size())
            {
                y += TextRow.getHeight((TextRow) rowList.elementAt(r + 1)) + 1;
            }
        }

        contentHeight = y;
    }

    /**
     * Marks each item selected or not by id, takes the vertical extent of all items with that id
     * except type 0, and scrolls just enough to show it: the bottom is aligned with the view's
     * bottom if it lies below, otherwise the top with the view's top if it lies above. The bottom
     * test comes first, so an extent taller than the view shows its bottom. Example: innerHeight
     * 100, scrollY 0 and an extent of 110 to 125 give scrollY -25.
     */
    private void scrollToItem(int itemId)
    {
        int maxBottom = Integer.MIN_VALUE;
        int minTop = Integer.MAX_VALUE;

        for (int i = 0; i < items.size(); i++)
        {
            int top;
            int bottom;
            TextItem item;
            (item = (TextItem) items.elementAt(i)).selected = item.id == itemId;

            if (item.selected && item.type != 0)
            {
                if ((bottom = item.baseline - item.ascent + item.height) > maxBottom)
                {
                    maxBottom = bottom;
                }

                if ((top = item.baseline - item.ascent) < minTop)
                {
                    minTop = top;
                }
            }
        }

        if (maxBottom + scrollY > innerHeight)
        {
            scrollY = (innerHeight) - (maxBottom);
        }
        else if (minTop + scrollY < 0)
        {
            scrollY = -minTop;
        }
    }
}
