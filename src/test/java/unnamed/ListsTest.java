/*
 * Drives ItemList, TextView and HtmlFormView directly against a 176 by 220 context on the emulated
 * midlet. Private layout state such as scrollOffset and items is read through Phone.field. Keys go
 * in as action codes: 1 is up, 6 is down and 8 is FIRE. The TextView tests lay out wrapped text,
 * styled ranges, images, check boxes and radios, then check wrapping, scroll limits, selection
 * order, hit tests and drawn pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** ItemList (wrap-around, scroll, FIRE) and TextView / TextItem (wrapping, scrolling, selection). */
public class ListsTest {
    static RadioContext context;

    @BeforeClass
    public static void emulator() throws Exception {
        Phone.start(new Station().base + "/stations.html");
        context = new RadioContext(Phone.midlet, Display.getDisplay(Phone.midlet), 176, 220, -6, -7, false);
    }

    @Test
    public void itemListWrapsScrollsAndFiresOnASelection() {
        Vector<Integer> fired = new Vector<>();
        String[] lines = new String[30];
        java.util.Arrays.fill(lines, "line");
        // The listener records selectedIndex at each FIRE.
        ItemList list = new ItemList(context, (source, event, arg) -> fired.add(((ItemList) source).selectedIndex), lines);
        list.handleKey(0, 8); // nothing selected yet
        // Up with nothing selected goes to the last of the 30 lines.
        list.handleKey(0, 1);
        assertEquals(29, list.selectedIndex);
        int viewHeight = Phone.field(list, "viewHeight");
        int rowHeight = Phone.field(list, "rowHeight");
        // Scrolled so that the last row's bottom meets the bottom of the view: offset = viewHeight
        // - 30 * rowHeight.
        assertEquals(viewHeight - 30 * rowHeight, (int) Phone.<Integer>field(list, "scrollOffset"));
        list.handleKey(0, 6);
        assertEquals(0, list.selectedIndex);
        // Down from the last line wraps to the first and scrolls back to the top.
        assertEquals(0, (int) Phone.<Integer>field(list, "scrollOffset"));
        list.handleKey(0, 8);
        // Only one fire is recorded, so the FIRE before any selection did nothing.
        assertEquals("[0]", fired.toString());
    }

    @Test
    public void textViewWrapsToItsWidthAndScrollsWithinItsContent() {
        Font font = Font.getDefaultFont();
        TextView view = new TextView(0, 0xff8000, 0, font);
        view.setSize(60, 40);
        view.setText("one two three four five six seven eight nine ten abcdefghijklmnopq");
        view.layout();
        Vector<TextItem> items = Phone.field(view, "items");
        for (TextItem item : items) {
            // Every item, the long final word included, ends within the 60 pixel width.
            assertTrue(item + " at " + item.x, item.x + item.width <= 60);
        }
        assertTrue(view.contentHeight > 3 * font.getHeight());
        view.selectNext();
        assertEquals(-14, view.scrollY);
        for (int i = 0; i < 20; i++) {
            view.selectNext();
        }
        // Scrolling stops where the content's bottom meets the inner area's bottom, and going back
        // stops at 0.
        assertEquals(view.innerHeight - view.contentHeight, view.scrollY);
        for (int i = 0; i < 20; i++) {
            view.selectPrevious();
        }
        assertEquals(0, view.scrollY);
    }

    @Test
    public void textViewSelectionMovesOverSelectableItems() {
        TextView view = new TextView(0, 0xff8000, 0, Font.getDefaultFont());
        view.setSize(170, 100);
        view.setText("first second third");
        view.splitAndStyle(0, 5, Font.getDefaultFont(), 0, 0xff8000, 1, 0, false);
        // Ranges 0..5 ("first") and 13..18 ("third") get ids 1 and 2; "second" stays unselectable,
        // so the selection skips it.
        view.splitAndStyle(13, 18, Font.getDefaultFont(), 0, 0xff8000, 2, 0, false);
        view.layout();
        view.selectFirst();
        assertEquals(1, view.getSelectedId());
        view.selectNext();
        assertEquals(2, view.getSelectedId());
        view.selectNext(); // the last stays
        assertEquals(2, view.getSelectedId());
        view.selectPrevious();
        assertEquals(1, view.getSelectedId());
    }

    /**
     * Finds the laid-out item that starts at the given text offset, or null if none does.
     */
    static TextItem item(TextView view, int start) {
        for (TextItem item : Phone.<Vector<TextItem>>field(view, "items")) {
            if (item.start == start) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void textViewRowsStackByTheirOwnHeightsAndHitsFollowTheScroll() {
        Font font = Font.getDefaultFont();
        TextView view = new TextView(0, 0xff8000, 0, font);
        view.setSize(60, 100);
        view.setText("a b\nc");
        // "a" becomes a 100 by 40 image with id 1, wider and taller than the 60 by 100 view; "c"
        // at offset 4 gets id 2.
        view.addImageRange(0, 1, Image.createImage(100, 40), 0, 0, 1); // a row taller and wider than the view
        view.splitAndStyle(4, 5, font, 0, 0xff8000, 2, 0, false);
        view.layout();
        TextItem image = item(view, 0), c = item(view, 4);
        // The image has no descent, so it sits with its bottom on its row's baseline.
        assertEquals(image.height, image.baseline);
        // Three rows, each as tall as its own tallest item: the image row, then two text rows,
        // with a 1-pixel gap after each row but the last.
        assertEquals(image.height + 1 + font.getHeight() + 1 + font.getHeight(), view.contentHeight);
        // The vertical middle of c's row.
        int y = c.baseline - font.getHeight() / 2;
        assertEquals(2, view.findItemAt(2, y));
        view.selectFirst();
        for (int i = 0; i < 5; i++) {
            view.scrollRight();
        }
        // After five scrolls to the right the same point misses c, so hit tests take the
        // horizontal scroll into account.
        assertEquals(-1, view.findItemAt(2, y)); // c is scrolled out to the left
    }

    @Test
    public void checkBoxesAreSquareAndRadiosDiamonds() {
        TextView view = new TextView(0, 0xff8000, 0, Font.getDefaultFont());
        view.setText("x y");
        // A check box over "x" with id 1 and a radio over "y" with id 2.
        view.addCheckBoxRange(0, 1, Font.getDefaultFont(), 0, 0xff8000, 1, false); // check box
        view.addRadioRange(2, 3, Font.getDefaultFont(), 0, 0xff8000, 2, false); // radio
        boolean[] corners = new boolean[2];
        for (int i = 0; i < 2; i++) {
            TextItem item = item(view, 2 * i);
            // Setting the baseline to the ascent puts the item's top at y 0 in the image.
            item.baseline = item.ascent;
            Image image = Image.createImage(40, 40);
            item.paint(image.getGraphics());
            int[] pixel = new int[1];
            int size = item.width / 2 + 3; // the check box's corner
            // Samples one pixel near the top-left corner of a check box's square.
            image.getRGB(pixel, 0, 1, size / 2 - 3, item.baseline - item.ascent + size / 2 - 3, 1, 1);
            // A mutable MIDP image starts white, so any other colour means something was drawn
            // there.
            corners[i] = (pixel[0] & 0xffffff) != 0xffffff;
        }
        assertTrue(corners[0]);
        // The square fills that corner; the diamond leaves it empty.
        assertFalse(corners[1]);
    }

    @Test
    public void messagePartsKeepTheirOwnAlignment() {
        DataContainer model = new DataContainer();
        model.addText("<html align=center><p>middle</p></html>");
        model.addText("<html><p>left</p></html>");
        HtmlFormView form = new HtmlFormView(context, model, null, 170, 100, true, true, false);
        TextView view = Phone.field(form, "text");
        // The laid-out text is " middle\n left\n", so "middle" starts at offset 1 and "left" at
        // offset 9.
        TextItem middle = item(view, 1), left = item(view, 9); // " middle\n left\n"
        assertTrue(middle + " at " + middle.x, middle.x > 30);
        // "middle" is centred in the 170 pixel width, while "left" keeps the default left
        // alignment of its own part.
        assertTrue(left + " at " + left.x, left.x < 30);
    }
}
