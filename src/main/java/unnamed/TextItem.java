/*
 * Holds one inline item laid out on a line: either a run [start, end) of a shared string, or,
 * after one of the init methods, an image, separator, label, choice box, gauge, progress bar,
 * checkbox or radio button. Each init method stores font, colors and id, measures width, height
 * and ascent, and sets a numeric type code. paint and fillBounds position the item from its public
 * x and baseline fields, and getTop derives the top edge from them. split cuts a text run into
 * word, space and newline segments, and wrap cuts a run at a pixel width. Choice items keep their
 * state in a Hashtable that the popup methods read and update.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents text.
 */
final public class TextItem {

	/**
	 * When non-null, its drawBox paints the background of the choice box and its popup instead of
	 * a plain white fill.
	 */
	public static Settings metrics = null;

	public TextItem(String _text, int _start, int _end, int _type, int _flags) {
		text = _text;
		start = _start;
		end = _end;
		type = _type;
		flags = _flags;
		// length is cached, so any change to start or end must also update it, as wrap does.
		length = end - start;
	}

	/**
	 * Word and space runs get the pixel width of their substring; other text types such as
	 * newlines get zero width, and with highlight also half height and half ascent. The flags
	 * argument overwrites the flags given to the constructor. A null text returns before any size
	 * is set.
	 */
	public final void initText(Font font, int color, int highlightColor, int id, int flags, boolean highlight) {
		this.font = font;
		this.color = color;
		this.highlightColor = highlightColor;
		this.id = id;
		this.flags = flags;
		if (text == null)
			return;
		switch (type) {
			case CHAR_TYPE_WS:
			case CHAR_TYPE_WORD:
				width = font.substringWidth(text, start, length);
				height = font.getHeight();
				ascent = Painter.getBaselineOffset(font);
				break;
			default:
				width = 0;
				height = font.getHeight();
				ascent = Painter.getBaselineOffset(font);
				if (highlight) {
					ascent /= 2;
					height /= 2;
				}
		}
	}

	/**
	 * The image is kept in the font field. A selectable item (id not -1) gets 4px of padding for
	 * its highlight frame, so a 16x16 image with id 3 gives width 20, ascent 20 and height 24.
	 */
	public final void initImage(Image img, int color, int highlightColor, int id) {
		font = img;
		this.color = color;
		this.highlightColor = highlightColor;
		this.id = id;

		width = img.getWidth();
		ascent = img.getHeight();
		if (id != -1) {
			width += 4;
			ascent += 4;
		}
		height = ascent + 4;

		type = 4;
	}

	public final void initSeparator(int color) {
		this.color = color;

		// Fixed size; paint ignores width and draws the line across the whole clip width.
		width = 1;
		height = 10;
		ascent = 6;

		type = 13;
	}

	/**
	 * The label text goes into data and is drawn centred in a square one font height wide, or half
	 * that when halfWidth is set.
	 */
	public final void initLabel(Font font, String label, int color, int highlightColor, boolean halfWidth) {
		this.font = font;
		data = label;
		this.color = color;
		this.highlightColor = highlightColor;

		height = font.getHeight();
		ascent = Painter.getBaselineOffset(font);

		width = height;
		if (halfWidth)
			width /= 2;

		type = 14;
	}

	@SuppressWarnings("unchecked")
	public final void initChoice(Font font, int color, int highlightColor, Vector items, int selectedIndex, int id) {
		this.font = font;
		this.color = color;
		this.highlightColor = highlightColor;
		this.id = id;

		Hashtable data = new Hashtable();
		this.data = data;

		// add data items required for choice items
		data.put("ac", new Boolean(false));
		data.put("si", new Integer(selectedIndex));
		data.put("il", items);

		// calculate item sizes
		height = font.getHeight() + 2;
		ascent = Painter.getBaselineOffset(font) + 1;
		width = TextItem.maxWidth(font, items) + 7 + height;

		type = 12;
	}

	public final void initGauge(Font font, int highlightColor, int id, int value, int maxValue) {
		this.font = font;
		this.highlightColor = highlightColor;
		this.id = id;

		// data holds value, maxValue and segmentHeight, in that order, which getValue, step and
		// paint read by index.
		Vector data = new Vector();
		this.data = data;
		data.addElement(new Integer(value));
		data.addElement(new Integer(maxValue));

		height = font.getHeight();
		ascent = Painter.getBaselineOffset(font);

		// Each bar is one step taller than the last. With ascent 10 and maxValue 5, segmentHeight
		// is 2 and width is 50; it is clamped to 1 when ascent is smaller than maxValue.
		int segmentHeight = ascent / maxValue;
		if (segmentHeight == 0)
			segmentHeight = 1;
		data.addElement(new Integer(segmentHeight));

		width = maxValue * ascent;

		type = 16;
	}

	public final void initProgress(Font font, int highlightColor, int id) {
		this.font = font;
		this.highlightColor = highlightColor;
		this.id = id;

		height = font.getHeight();
		ascent = Painter.getBaselineOffset(font);

		width = height * 4;

		type = 15;
	}

	public final void initCheckBox(Font font, int color, int highlightColor, boolean checked, int id) {
		this.font = font;
		this.color = color;
		this.highlightColor = highlightColor;
		// data holds the checked state as a Boolean that paint unboxes.
		data = new Boolean(checked);
		this.id = id;

		height = font.getHeight();
		ascent = Painter.getBaselineOffset(font);

		width = height;

		type = 11;
	}

	public final void initRadio(Font font, int color, int highlightColor, boolean checked, int id) {
		this.font = font;
		this.color = color;
		this.highlightColor = highlightColor;
		// Same layout as the checkbox; only the type code and painting differ.
		data = new Boolean(checked);
		this.id = id;

		height = font.getHeight();
		ascent = Painter.getBaselineOffset(font);

		width = height;

		type = 10;
	}

	/**
	 * Dispatches on type; types with no case, including newline runs, draw nothing.
	 */
	public final void paint(Graphics g) {
		int top = getTop();
		switch (type) {
			case CHAR_TYPE_WS:
			case CHAR_TYPE_WORD:
				if (font != null)
					g.setFont((Font) font);
				// Text gets a highlight background only when selected and its flags are zero.
				if (selected && flags == 0) {
					g.setColor(highlightColor);
					g.fillRect(x, top, width, height);
				}
				g.setColor(color);
				g.drawSubstring(text, start, length, x, baseline, Graphics.LEFT | Graphics.BASELINE);
				break;
			case 4:
				// A selectable image is drawn over a filled frame covering the ascent, inset 2px
				// so the padding from initImage shows around it.
				if (id != -1) {
					g.setColor((selected) ? highlightColor : color);
					g.fillRect(x, baseline - ascent, width, ascent);
					g.drawImage((Image) font, x + 2, baseline - 2, Graphics.LEFT | Graphics.BOTTOM);
				}
				else {
					g.drawImage((Image) font, x, baseline, Graphics.LEFT | Graphics.BOTTOM);
				}
				break;
			case 10:
				if (selected) {
					g.setColor(highlightColor);
					g.fillRect(x, top, width, height);
				}
				// For width 12, checkSize is 6 and the triangle starts at x + 3; odd widths are
				// shifted one more pixel.
				int checkSize = width / 2;
				int checkX = x + (checkSize / 2) + (width & 1);
				int checkY = top + (checkSize / 2) + (width & 1);
				boolean checked = (Boolean) data;
				// A gray shadow one pixel down-right comes first, then a white fill when
				// unchecked, then the outline, which is filled only when checked.
				Painter.drawTriangle(g, checkX + 1, checkY + 1, checkSize, 0x808080, true);
				if (!checked)
					Painter.drawTriangle(g, checkX, checkY, checkSize, 0xffffff, true);
				Painter.drawTriangle(g, checkX, checkY, checkSize, color, checked);
				break;
			case 11:
				if (selected) {
					g.setColor(highlightColor);
					g.fillRect(x, top, width, height);
				}
				g.setColor(color);
				// checkbox
				checkSize = width / 2 + 3;
				checkX = x + checkSize / 2;
				checkY = top + checkSize / 2;
				checkX -= 3;
				checkY -= 3;
				if ((Boolean) data) {
					// Two strokes of the tick from left to bottom point and from bottom point to
					// upper right.
					int x1 = checkX + 2;
					int y1 = checkY + checkSize / 2;
					int x2 = checkX + checkSize / 2 - 1;
					int y2 = checkY + checkSize - 3;
					int x3 = checkX + checkSize - 4;
					int y3 = checkY + 2;
					// the checkbox check is 2px wide
					g.drawLine(x1, y1, x2, y2);
					g.drawLine(x1 + 1, y1, x2 + 1, y2);
					g.drawLine(x2, y2, x3, y3);
					g.drawLine(x2 + 1, y2, x3 + 1, y3);
				}
				g.drawRect(checkX, checkY, checkSize - 1, checkSize - 1);
				// gray border
				Painter.drawBorder(g, checkX, checkY, checkSize, checkSize, 1, 0x808080);
				break;
			case 12:
				int textX = x + 2;
				int arrowX = x + width - height;
				// paint a selector box
				boolean popup = isPopupOpen();

				// print only a dynamic border
				if (popup)
					paintPopup(g, x, top, true);

				// When the popup is open its outline has already been drawn beneath this box, and
				// the list itself is painted at the end so it covers the box.
				Painter.drawBorder(g, x, top, width, height, 2, 0x808080);

				if (selected) {
					g.setColor(highlightColor);
					g.fillRect(x, top, width, height);
				}
				else if (metrics != null)
					metrics.drawBox(g, x, top, width, height);
				else {
					g.setColor(0xffffff);
					g.fillRect(x, top, width, height);
				}

				g.setColor(color);
				// outer border
				g.drawRect(x, top, width - 1, height - 1);
				g.drawLine(arrowX, top, arrowX, top + height - 1);
				// triangle
				int arrowSize = height / 2;
				int arrowInset = (height - arrowSize) / 2;
				// The drop-down arrow appears only when there is more than one item to choose.
				if (getItemCount() > 1)
					Painter.drawArrow(g, arrowX + arrowInset, top + arrowInset, arrowSize, color, Graphics.BOTTOM);

				if (popup)
					paintPopup(g, x, top, false);
				else {
					g.setColor(color);
					g.setFont((Font) font);
					g.drawString(getSelectedItem(), textX, baseline, Graphics.LEFT | Graphics.BASELINE);
				}
				break;
			case 13:
				g.setColor(color);
				// The separator is one pixel tall at baseline - ascent, spanning the current clip
				// width.
				g.fillRect(g.getClipX(), baseline - ascent, g.getClipWidth(), 1);
				break;
			case 14:
				if (font != null)
					g.setFont((Font) font);

				if (selected) {
					g.setColor(highlightColor);
					g.fillRect(x, top, width, height);
				}
				// A label without text still paints its highlight.
				if (data == null)
					break;
				g.setColor(color);
				g.drawString((String) data, x + width / 2, baseline, Graphics.HCENTER | Graphics.BASELINE);
				break;
			case 16:
				if (selected) {
					g.setColor(highlightColor);
					g.fillRect(x, baseline - ascent, width, ascent);
				}
				Vector vec = (Vector) data;
				int value = ((Integer) vec.elementAt(0)).intValue();
				int maxValue = ((Integer) vec.elementAt(1)).intValue();
				int segmentHeight = ((Integer) vec.elementAt(2)).intValue();
				int barX = x;
				// Bar i is segmentHeight * i tall and one ascent wide; bars up to value are black,
				// the rest light gray. With value 2, maxValue 5 and segmentHeight 2, bars of
				// height 2 and 4 are black and 6, 8, 10 are gray.
				for (int i = 1; i <= maxValue; i++) {
					g.setColor((i <= value) ? 0 : 0xc0c0c0);
					g.fillRect(barX, baseline - segmentHeight * i, ascent, segmentHeight * i);
					barX += ascent;
				}
				break;
		}
	}

	public final void fillBounds(Bounds bounds) {
		bounds.left = x;
		bounds.top = getTop();
		bounds.width = width;
		bounds.height = height;
	}

	/**
	 * Runs of the same class merge, but each newline character becomes its own segment because the
	 * newline class never merges. For "ab  c\n\n" the result is 'ab', two spaces, 'c', newline,
	 * newline. The new items have flags 0 and no size until initText is called.
	 */
	public final Vector split() {
		Vector segments = new Vector();
		int prevType = CHAR_TYPE_WORD;
		int segmentStart = start;
		for (int i = start; i < end; i++) {
			char ch = text.charAt(i);
			int type = charType(ch);
			if (type == prevType && type != CHAR_TYPE_NL)
				continue;
			if (segmentStart != i)
				segments.addElement(new TextItem(text, segmentStart, i, prevType, 0));
			segmentStart = i;
			prevType = type;
		}
		if (segmentStart != end)
			segments.addElement(new TextItem(text, segmentStart, end, prevType, 0));
		return segments;
	}

	/**
	 * Adds character widths until the next character would pass width, then returns a new item for
	 * [start, i) and keeps the remainder here, re-measured. Returns null if the whole run fits; if
	 * the first character alone is too wide, the returned item is empty.
	 */
	public final TextItem wrap(int width) {
		Font font = (Font) this.font;
		int wrapWidth = 0;
		for (int i = start; i < end; i++) {
			char ch = text.charAt(i);
			int charWidth = font.charWidth(ch);
			if ((wrapWidth + charWidth) > width) {
				// wrap text
				TextItem segment = new TextItem(text, start, i, type, flags);
				segment.initText(font, color, highlightColor, id, flags, false);
				start = i;
				length = end - start;
				this.initText(font, color, highlightColor, id, flags, false);
				return segment;
			}
			wrapWidth += charWidth;
		}
		return null;
	}

	/**
	 * Only text, image and alignment codes get labels; other types print "<undef>".
	 */
	public final String toString() {
		if (type == CHAR_TYPE_WORD)
			return "'" + text.substring(start, end) + "'";
		else if (type == CHAR_TYPE_WS)
			return "<sp>";
		else if (type == CHAR_TYPE_NL)
			return "<nl>";
		else if (type == 4)
			return "<image>";
		else if (type == 7)
			return "<center>";
		else if (type == 5)
			return "<left>";
		else if (type == 6)
			return "<right>";
		else
            return "<undef>";
	}

	/**
	 * @return Top position of the item.
	 */
	private int getTop() {
		// Items whose font is an Image get no font offset.
		int offset = 0;
		if (font != null && (font instanceof Font)) {
			Font f = (Font) font;
			offset = Painter.measureFontOffset(f.getFace(), f.getStyle(), f.getSize());
		}
		return baseline - ascent - offset;
	}

	// types
	private static final int CHAR_TYPE_WS = 1;
	/**
	 * These classes double as the type codes of text items, separate from the default type 0.
	 */
	private static final int CHAR_TYPE_NL = 2;
	private static final int CHAR_TYPE_WORD = 3;

	/**
	 * @param c
	 * @return Character type classification.
	 */
	private static int charType(char c) {
		// Only the plain space counts as whitespace; tabs and other characters are word
		// characters.
		switch (c) {
			case ' ':
				return CHAR_TYPE_WS;
			case '\n':
			case '\r':
				return CHAR_TYPE_NL;
			default:
				return CHAR_TYPE_WORD;
		}
	}

	/**
	 * Returns 0 for an empty list.
	 */
	private static int maxWidth(Font font, Vector items) {
		int w = 0; // calculate maximum width
		for (int i = 0; i < items.size(); i++) {
			String choice = (String) items.elementAt(i);
			int choiceWidth = font.stringWidth(choice);
			if (choiceWidth > w)
				w = choiceWidth;
		}
		return w;
	}

	public final int getValue() {
		return ((Integer) ((Vector) data).elementAt(0)).intValue();
	}

	/**
	 * Moves the gauge value by one, clamped to 0..maxValue.
	 */
	public final void step(boolean forward) {
		Vector vec = (Vector) data;
		int value = ((Integer) vec.elementAt(0)).intValue();
		int maxValue = ((Integer) vec.elementAt(1)).intValue();

		if (forward && value < maxValue)
			value++;
		else if (!forward && value > 0)
			value--;

		vec.setElementAt(new Integer(value), 0);
	}

	public String text;
	public int type = TYPE_TEXT;
	public int flags = 0;
	public int start = 0;
	public int end = 0;
	public int length = 0;
	public int x = 0;
	public int baseline = 0;
	public int width = 0;
	public int height = 0;
	public int ascent = 0;
	public int color;
	public int highlightColor;
	/**
	 * Holds a Font for text-based items and an Image for image items.
	 */
	public Object font = null;
	public Object data = null;
	public boolean selected = false;
	/**
	 * -1 marks an image as not selectable, so it gets no frame or padding.
	 */
	public int id = -1;

	// Item types:
	private final static int TYPE_TEXT = 0; // a text item

	private Vector getItems() {
		return (Vector) ((Hashtable) data).get("il");
	}

	private int getItemCount() {
		return getItems().size();
	}

	public final int getSelectedIndex() {
		return ((Integer) ((Hashtable) data).get("si")).intValue();
	}

	private String getSelectedItem() {
		return (String) getItems().elementAt(getSelectedIndex());
	}

	private void setSelectedIndex(int index) {
		((Hashtable) data).put("si", new Integer(index));
	}

	/**
	 * Needs the "tb" popup list, which exists only after the open popup has been painted; the new
	 * list selection is copied back into "si".
	 */
	public final void scrollUp() {
		ScrollList table = (ScrollList) ((Hashtable) data).get("tb");
		table.selectPrevious();
		setSelectedIndex(table.selectedIndex);
	}

	public final void scrollDown() {
		ScrollList table = (ScrollList) ((Hashtable) data).get("tb");
		table.selectNext();
		setSelectedIndex(table.selectedIndex);
	}

	private boolean isPopupOpen() {
		return ((Boolean) ((Hashtable) data).get("ac")).booleanValue();
	}

	/**
	 * Closing drops the list so the next open rebuilds it for the current clip.
	 */
	public final void setPopupOpen(boolean open) {
		Hashtable data = (Hashtable) this.data;
		data.put("ac", new Boolean(open));
		if (!open)
			data.remove("tb"); // remove popup
	}

	/**
	 * Lines that fit above and below the box are counted, each less half a line; the list holds at
	 * most that many plus one. With line height 10, clip 0..100 and top 50, upper is 4 and lower
	 * is 3, so 10 items give size 8 and offset 4, and the list starts 40px above the box.
	 */
	private void paintPopup(Graphics g, int pos_x, int pos_y, boolean outline) {
		ScrollList table = (ScrollList) ((Hashtable) data).get("tb");
		if (table == null) {
			Vector items = getItems();
			Font font = (Font) this.font;
			int lineHeight = font.getHeight();
			int clipY = g.getClipY();
			int clipHeight = g.getClipHeight();
			int top = getTop();
			int upper = (top - clipY - lineHeight / 2) / lineHeight;
			int lower = (clipY + clipHeight - (top + lineHeight + lineHeight / 2)) / lineHeight;
			int size = Math.min(items.size(), upper + lower + 1);
			int offset = Math.max(size - (lower + 1), 0);
			table = new ScrollList(font, highlightColor, items);
			table.setMargins(1, 0);
			table.topIndex = 0;
			table.setWidth(maxWidth(font, items) + 8);
			table.setHeight(font.getHeight() * size + 2);
			table.x = pos_x;
			table.y = pos_y - offset * lineHeight;
			table.layout();
			((Hashtable) data).put("tb", table);
		}
		// The index from "si" is re-applied on every paint so the list matches the box.
		table.setSelectedIndex(getSelectedIndex());
		int x = table.x;
		int y = table.y;
		int w = table.width;
		int h = table.height;
		// The outline pass runs before the box is drawn, and the fill pass draws the background
		// and items over it.
		if (outline) {
			Painter.drawBorder(g, x, y, w, h, 2, 0x808080);
		}
		else {
			if (metrics != null)
				metrics.drawBox(g, x, y, w, h);
			else {
				g.setColor(0xffffff);
				g.fillRect(x, y, w, h);
			}
			table.paint(g);
		}
	}
}
