package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** ItemList (wrap-around, scroll, FIRE) and TextView2 / TextItem (wrapping, scrolling, selection). */
public class ListsTest {
    static RadioMidlet context;

    @BeforeClass
    public static void emulator() throws Exception {
        Phone.start(new Station().base + "/stations.html");
        context = new RadioMidlet(Phone.midlet, Display.getDisplay(Phone.midlet), 176, 220, -6, -7, false);
    }

    @Test
    public void itemListWrapsScrollsAndFiresOnASelection() {
        Vector<Integer> fired = new Vector<>();
        String[] lines = new String[30];
        java.util.Arrays.fill(lines, "line");
        ItemList list = new ItemList(context, (source, event, arg) -> fired.add(((ItemList) source).selectedIndex), lines);
        list.handleKey(0, 8); // nothing selected yet
        list.handleKey(0, 1);
        assertEquals(29, list.selectedIndex);
        int viewHeight = Phone.field(list, "viewHeight");
        int rowHeight = Phone.field(list, "rowHeight");
        assertEquals(viewHeight - 30 * rowHeight, (int) Phone.<Integer>field(list, "scrollOffset"));
        list.handleKey(0, 6);
        assertEquals(0, list.selectedIndex);
        assertEquals(0, (int) Phone.<Integer>field(list, "scrollOffset"));
        list.handleKey(0, 8);
        assertEquals("[0]", fired.toString());
    }

    @Test
    public void textViewWrapsToItsWidthAndScrollsWithinItsContent() {
        Font font = Font.getDefaultFont();
        TextView2 view = new TextView2(0, 0xff8000, 0, font);
        view.setSize(60, 40);
        view.setText("one two three four five six seven eight nine ten abcdefghijklmnopq");
        view.layout();
        Vector<TextItem> items = Phone.field(view, "items");
        for (TextItem item : items) {
            assertTrue(item + " at " + item.x, item.x + item.width <= 60);
        }
        assertTrue(view.contentHeight > 3 * font.getHeight());
        view.selectNext();
        assertEquals(-14, view.scrollY);
        for (int i = 0; i < 20; i++) {
            view.selectNext();
        }
        assertEquals(view.innerHeight - view.contentHeight, view.scrollY);
        for (int i = 0; i < 20; i++) {
            view.selectPrevious();
        }
        assertEquals(0, view.scrollY);
    }

    @Test
    public void textViewSelectionMovesOverSelectableItems() {
        TextView2 view = new TextView2(0, 0xff8000, 0, Font.getDefaultFont());
        view.setSize(170, 100);
        view.setText("first second third");
        view.splitAndStyle(0, 5, Font.getDefaultFont(), 0, 0xff8000, 1, 0, false);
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
}
