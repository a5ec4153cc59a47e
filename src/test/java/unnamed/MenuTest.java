package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Menu's rules: navigation skips separators and disabled items, shortcut keys, submenus. */
public class MenuTest {
    static RadioContext context;
    Menu menu;
    final Vector<Object> chosen = new Vector<>();

    @BeforeClass
    public static void emulator() throws Exception {
        Phone.start(new Station().base + "/stations.html");
        context = new RadioContext(Phone.midlet, Display.getDisplay(Phone.midlet), 176, 220, -6, -7, false);
    }

    @Before
    public void menu() {
        Menu sub = new Menu(context);
        sub.addItem(5, 2010, null, '5', null);
        sub.addItem(6, 2011, null, '6', null);
        menu = new Menu(context);
        menu.addItem(1, 2002, null, '1', null);
        // Id -1 with no text adds a separator.
        menu.addItem(-1, 0, null, (char) 0, null);
        menu.addItem(2, 2003, null, '2', null);
        menu.addItem(3, 2004, null, '3', null);
        menu.addItem(4, 2005, null, '4', sub);
        menu.setListener((source, event, arg) -> chosen.add(arg));
        // Item 2 is disabled, so DOWN from 1 skips the separator and 2 and lands on 3.
        menu.setItemEnabled(2, false);
        // reset selects the first item that is not a separator and not disabled.
        menu.reset();
        menu.layout();
    }

    @Test
    public void upAndDownSkipSeparatorsAndDisabledItemsAndWrap() {
        // Actions are Canvas game actions: 6 DOWN, 8 FIRE, 1 UP, 5 RIGHT, 2 LEFT. The result is
        // true only when the menu is done, by a choice or by closing.
        assertFalse(menu.handleAction(6));
        assertTrue(menu.handleAction(8)); // down from 1 lands on 3
        menu.reset();
        // UP from item 1 wraps to item 4. The next UP skips the disabled item 2 and lands on 3.
        menu.handleAction(1); // up from 1 wraps to the submenu item
        menu.handleAction(1);
        assertTrue(menu.handleAction(8));
        assertEquals("[3, 3]", chosen.toString());
        // These have no assertion: reset must return when no item is selectable or the menu is
        // empty.
        Menu none = new Menu(context); // nothing to select: reset stays in the list
        none.addItem(-1, 0, null, (char) 0, null);
        none.addItem(7, 2002, null, '7', null);
        none.setItemEnabled(7, false);
        none.reset();
        new Menu(context).reset();
    }

    @Test
    public void shortcutKeysChooseEnabledItemsAndReachIntoSubmenus() {
        assertTrue(menu.handleKey('3'));
        assertFalse(menu.handleKey('2')); // disabled
        assertFalse(menu.handleKey('4')); // a submenu item has no key
        // A shortcut also reaches items inside a submenu.
        assertTrue(menu.handleKey('6'));
        menu.setItemEnabled(2, true);
        assertTrue(menu.handleKey('2'));
        assertEquals("[3, 6, 2]", chosen.toString());
    }

    @Test
    public void submenuOpensChoosesAndGoesBack() {
        menu.handleAction(1); // the submenu item
        assertFalse(menu.handleAction(5)); // RIGHT opens it
        assertFalse(menu.handleAction(2)); // LEFT closes it, the menu stays
        assertFalse(menu.handleAction(8)); // FIRE opens it
        // Inside the submenu, DOWN moves from item 5 to item 6.
        menu.handleAction(6);
        assertTrue(menu.handleAction(8));
        assertEquals("[6]", chosen.toString());
        assertTrue(menu.handleAction(2)); // LEFT with no submenu closes the menu
    }
}
