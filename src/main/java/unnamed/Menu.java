/*
 * Pop-up menu that keeps its items in index-aligned vectors (id, enabled marker, shortcut key,
 * label, submenu), builds row widgets from them in layout, and routes keys, taps and navigation
 * actions either to itself or to the open submenu. Submenus are Menus, so selection, enabling,
 * listeners and reset all recurse down the tree. An id of -1 marks a separator and a null enabled
 * entry marks a disabled item; navigation skips both. An activated leaf is reported to the
 * listener as event 0 with its id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu extends Widget {
	/**
	 * All six vectors share one index; addItem appends to the first five, and layout rebuilds
	 * items with one row widget per entry.
	 */
	private Vector ids = new Vector(), enabled = new Vector(), keys = new Vector(),
			labels = new Vector(), subMenus = new Vector(), items = new Vector();
	/**
	 * The submenu currently shown; while it is non-null, navigation and taps go to it first.
	 */
	private Menu openSubMenu = null;
	private int itemHeight = 15;
	/**
	 * scrollX and scrollY hold the position a parent menu assigns; when both are zero the menu is
	 * top-level and anchored at the bottom-left.
	 */
	private int selectedIndex = 0, scrollX = 0, scrollY = 0;
	private EventListener listener;
	private AppContext context;

	public Menu(AppContext context) {
		this.context = context;
	}

	/**
	 * Submenu rows and separators get key 0, so handleKey never matches them by shortcut; labels
	 * are looked up from labelId except for separators.
	 */
	public final void addItem(int id, int labelId, Image image, char key,
			Menu subMenu) {
		String label = null;
		if (subMenu != null) {
			key = 0;
		}
		if (id == -1) {
			key = 0;
			label = null;
		} else {
			label = context.getTextProvider().getString(labelId);
		}
		ids.addElement(new Integer(id));
		// A non-null entry marks the item as enabled; setItemEnabled swaps it for null to disable
		// it.
		enabled.addElement("");
		keys.addElement(new Character(key));
		labels.addElement(label);
		subMenus.addElement(subMenu);
	}

	/**
	 * Searches for an enabled, non-separator item whose shortcut equals keyCode, searching a
	 * submenu in place of its parent row. On a match it fires the listener with that item's id and
	 * returns true. The listener must already be set.
	 */
	public final boolean handleKey(int keyCode) {
		for (int i = 0; i < ids.size(); i++) {
			int id = ((Integer) ids.elementAt(i)).intValue();
			if (enabled.elementAt(i) == null || id == -1) {
				continue;
			}
			Menu subMenu;
			if ((subMenu = (Menu) subMenus.elementAt(i)) != null) {
				if (subMenu.handleKey(keyCode)) {
					return true;
				}
			} else if (((Character) keys.elementAt(i)).charValue() == keyCode) {
				listener.onEvent(this, 0,
						ids.elementAt(i));
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the row widgets from the vectors and sizes the menu, then places each submenu
	 * beside its own row and positions this menu on screen; row heights follow the enabled state
	 * at the moment this runs.
	 */
	public final void layout() {
		Settings style = context.getStyle();
		Font font = style.getFont();
		int scrollbarWidth = style.getMetric(Settings.COL_SPACING);
		itemHeight = font.getHeight();

		clearChildren();
		setMargins(1, 0);
		border = 1;
		padding = 0;
		setBorder(2, style.getMetric(Settings.MARK_COLOR));
		direction = 1;
		items.removeAllElements();

		int iconAndKeyWidth = 0, maxLabelWidth = 0;
		int contentWidth = 0, contentHeight = 2 * getPadding();
		/* add items */
		for (int i = 0; i < ids.size(); i++) {
			Widget item = new Widget();
			item.padding = 0;
			int id = ((Integer) ids.elementAt(i)).intValue();
			if (enabled.elementAt(i) == null) {
				item.setHeight(0);
			} else if (id == -1) {
				item.setBackgroundColor(style.getMetric(Settings.MARK_COLOR));
				item.setHeight(2);
			} else {
				item.direction = 2;
				item.setHeight(itemHeight);

				// A full row holds a left margin, the label, a spacer, an optional key column and
				// the same margin widget again, which is five children when a key column is
				// present; paint relies on this.
				Widget iconMargin = new Widget();
				iconMargin.setWidth(1);
				item.addChild(iconMargin);

				String label = (String) labels.elementAt(i);
				int textColor = style.getMetric(Settings.FONT_COLOR_BODY);
				Widget labelWidget = new Label(font, label, 0, textColor);
				labelWidget.gravity = 2;
				if (labelWidget.width > maxLabelWidth) {
					maxLabelWidth = labelWidget.width;
				}
				item.addChild(labelWidget);

				// spacer
				Widget spacer = new Widget();
				item.addChild(spacer);

				Widget keyCol = new Widget();
				keyCol.padding = 0;
				keyCol.setSize(itemHeight, itemHeight);

				Menu subMenu = (Menu) subMenus.elementAt(i);
				if (subMenu != null) {
					// Once any row has a shortcut or a submenu, the width below reserves a square
					// of itemHeight for the key column in every row.
					iconAndKeyWidth = itemHeight;
					item.addChild(keyCol);
				} else {
					char key = ((Character) keys.elementAt(i)).charValue();
					if (key != 0) {
						iconAndKeyWidth = itemHeight;
						Label keyLabel = new Label(font, null, 0, textColor);
						keyLabel.setText("" + key);
						keyLabel.gravity = 3;
						keyCol.addChild(keyLabel);
						item.addChild(keyCol);
					}
				}
				item.addChild(iconMargin);
			}
			contentHeight += item.height;
			addChild(item);
			items.addElement(item);
		}
		// Example: widest label 60 and itemHeight 15 with a shortcut, with getPadding() returning
		// 0, give 60 + 15 + 0 + 2 = 77, which is raised to half the screen width if smaller.
		contentWidth = maxLabelWidth + iconAndKeyWidth + 2 * getPadding() + 2;
		setSize(contentWidth, contentHeight);
		int minWidth = style.getMetric(Settings.WIDTH) / 2;
		if (width < minWidth) {
			setWidth(minWidth);
		}
		super.layout();
		/* set submenu scrolls */
		int screenWidth = style.getMetric(Settings.WIDTH);
		int bottom =
				style.getMetric(Settings.HEIGHT)
						- style.getMetric(Settings.FOOTER_HEIGHT);
		// Submenus open near this menu's right edge; subMenuY starts at bottom - height, the top
		// of a bottom-anchored menu, and moves down past each visible row so every submenu gets
		// the top of its own row.
		int subMenuX = width - 2 * (border + scrollbarWidth);
		int subMenuY = bottom - height;
		for (int i = 0; i < subMenus.size(); i++) {
			Object submenuObj = subMenus.elementAt(i);
			if (submenuObj != null && submenuObj instanceof Menu) {
				Menu submenu = (Menu) submenuObj;
				submenu.setScroll(subMenuX, subMenuY);
				submenu.layout();
			}
			int id = ((Integer) ids.elementAt(i)).intValue();
			if (enabled.elementAt(i) != null) {
				// Separators add 2 and other enabled rows add itemHeight, matching the row heights
				// set above; disabled rows have height 0 and add nothing.
				subMenuY += id == -1 ? 2 : itemHeight;
			}
		}
		// A position given by the parent is clamped so the menu stays within the screen width and
		// above the footer. Example: bottom 300, height 100 and scrollY 250 give overY 50, so y
		// becomes 200.
		if (scrollX != 0 || scrollY != 0) {
			int overX = scrollX + width - screenWidth;
			int overY = scrollY + height - bottom;
			x = (overX > 0) ? (scrollX - overX) : scrollX;
			y = (overY > 0) ? (scrollY - overY) : scrollY;
		} else {
			// Top-level menu: left edge at 0, bottom edge resting on the footer.
			x = 0;
			y = bottom - height;
		}
	}

	/**
	 * A tap inside an open submenu is passed to it, and the submenu closes if it reports an
	 * activation. A tap elsewhere closes the submenu, and that tap may then only change the
	 * selection. Within this menu, a first tap selects a row and a second tap on the selected row
	 * activates it. Returns true only when an item was activated.
	 */
	public final boolean handlePointer(int pointX, int pointY) {
		boolean subMenuOpen = false;
		if (openSubMenu != null) {
			// if pointer inside submenu, click on it
			if (openSubMenu.isInside(pointX, pointY)) {
				if (openSubMenu.handlePointer(pointX, pointY)) {
					openSubMenu.reset();
					openSubMenu = null;
					return true;
				} else {
					return false;
				}
			} else {
				/* otherwise, close submenu */
				openSubMenu.reset();
				openSubMenu = null;
				/* don't select menu item below */
				subMenuOpen = true;
			}
		}
		if (isInside(pointX, pointY)) {
			int rY = pointY - y;
			for (int i = 0; i < items.size(); i++) {
				Widget item = (Widget) items.elementAt(i);
				// Separator rows are ignored, and the loop stops at the first row that contains
				// the tap.
				if (rY >= item.y && rY < item.y + item.height) {
					int id = ((Integer) ids.elementAt(i)).intValue();
					if (id != -1) {
						if (selectedIndex == i) {
							if (!subMenuOpen) {
								return select();
							}
						} else {
							selectedIndex = i;
						}
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Selects the first enabled non-separator item, or ids.size() if there is none, and resets
	 * every submenu as well.
	 */
	public final void reset() {
		selectedIndex = 0;
		while (selectedIndex < ids.size() && (enabled.elementAt(selectedIndex) == null
				|| ((Integer) ids.elementAt(selectedIndex)).intValue() == -1)) {
			selectedIndex++;
		}
		for (int i = 0; i < subMenus.size(); i++) {
			Menu subMenu = (Menu) subMenus.elementAt(i);
			if (subMenu != null) {
				subMenu.reset();
			}
		}
	}

	/**
	 * Changes only the first item with this id at this level and then stops; the submenus of items
	 * before it are searched recursively.
	 */
	public final void setItemEnabled(int itemId, boolean enabled) {
		for (int i = 0; i < ids.size(); i++) {
			if (itemId == ((Integer) ids.elementAt(i)).intValue()) {
				this.enabled.setElementAt(enabled ? "" : null, i);
				break;
			}
			Menu subMenu = (Menu) subMenus.elementAt(i);
			if (subMenu != null) {
				subMenu.setItemEnabled(itemId, enabled);
			}
		}
	}

	/**
	 * Hands one listener to the whole submenu tree, so events from any depth reach it with the
	 * owning menu as source.
	 */
	public final void setListener(EventListener listener) {
		this.listener = listener;
		Menu subMenu;
		for (int i = 0; i < subMenus.size(); i++) {
			subMenu = (Menu) subMenus.elementAt(i);
			if (subMenu != null) {
				subMenu.setListener(listener);
			}
		}
	}

	/**
	 * Returns true when no submenu is open, telling the caller to close this menu. Otherwise it
	 * forwards LEFT and closes the submenu once the submenu reports it has nothing open.
	 */
	private boolean back() {
		if (openSubMenu != null) {
			if (openSubMenu.handleAction(Canvas.LEFT)) {
				openSubMenu.reset();
				openSubMenu = null;
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Hit test in local coordinates that leaves out a 2-pixel inset at the left and top and 4
	 * pixels at the right and bottom.
	 */
	private boolean isInside(int pointX, int pointY) {
		int x = pointX - this.x, y = pointY - this.y;
		return (x >= 2 && x < width - 4 && y >= 2 && y <= height - 4);
	}

	/**
	 * Moves down with wrap-around, skipping disabled items and separators; if a submenu is open,
	 * forwards the move to it instead.
	 */
	private boolean next() {
		if (openSubMenu != null) {
			return openSubMenu.handleAction(Canvas.DOWN);
		} else {
			do {
				selectedIndex++;
				if (selectedIndex >= ids.size()) {
					selectedIndex = 0;
				}
			} while (enabled.elementAt(selectedIndex) == null
					|| ((Integer) ids.elementAt(selectedIndex)).intValue() == -1);
			return false;
		}
	}

	private int currentId() {
		return ((Integer) ids.elementAt(selectedIndex)).intValue();
	}

	/**
	 * A leaf item fires the listener and returns true; a submenu item only opens its submenu and
	 * returns false. With a submenu open, FIRE goes to it, and the submenu closes when it reports
	 * an activation.
	 */
	private boolean select() {
		if (openSubMenu != null) {
			if (openSubMenu.handleAction(Canvas.FIRE)) {
				openSubMenu.reset();
				openSubMenu = null;
				return true;
			}
			return false;
		} else {
			int id = currentId();
			if (subMenus.elementAt(selectedIndex) == null) {
				listener.onEvent(this, 0, new Integer(id));
				return true;
			} else {
				openSubMenu = (Menu) subMenus.elementAt(selectedIndex);
				return false;
			}
		}
	}

	/**
	 * RIGHT opens the selected item's submenu or passes on to a nested one; it never ends the
	 * menu.
	 */
	private boolean openSubMenu() {
		if (openSubMenu != null) {
			openSubMenu.handleAction(Canvas.RIGHT);
		} else {
			if (subMenus.elementAt(selectedIndex) != null) {
				openSubMenu = (Menu) subMenus.elementAt(selectedIndex);
			}
		}
		return false;
	}

	private void setScroll(int x, int y) {
		this.scrollX = x;
		this.scrollY = y;
	}

	private boolean previous() {
		if (openSubMenu != null) {
			return openSubMenu.handleAction(Canvas.UP);
		} else {
			do {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = ids.size() - 1;
				}
			} while (enabled.elementAt(selectedIndex) == null
					|| ((Integer) ids.elementAt(selectedIndex)).intValue() == -1);
			return false;
		}
	}

	public final int getItemCount() {
		return ids.size();
	}

	/**
	 * Vector.firstElement throws NoSuchElementException on an empty menu, and the same applies to
	 * selectFirst.
	 */
	public final String getFirstLabel() {
		return (String) labels.firstElement();
	}

	public final void selectFirst() {
		listener.onEvent(this, 0, ids.firstElement());
	}

	/**
	 * Draws the frame, the selected row's highlight and each shortcut box or submenu arrow, and
	 * then super.paint draws the rows' children on top. The open submenu is drawn last so it
	 * overlaps this menu.
	 */
	public final void paint(Graphics graphics) {
		Settings style = context.getStyle();
		// draw border
		int padding = border + margin;
		style.drawBox(graphics, x + padding, y + padding, width - 2 * padding,
				height - 2 * padding);
		for (int i = 0; i < items.size(); i++) {
			Widget item = (Widget) items.elementAt(i);
			if (selectedIndex == i) {
				/* draw current item background */
				int selectColor = style.getMetric(Settings.DARK_COLOR);
				graphics.setColor(selectColor);
				graphics.fillRect(item.getX(), item.getY(), item.width,
						item.height);
			}
			// Only rows with a key column have more than four children, and child 3 is that
			// column.
			if (item.getChildCount() > 4) {
				Widget keyColumn = item.getChildAt(3);
				Bounds pad =
						new Bounds(keyColumn.getX(), keyColumn.getY(),
								keyColumn.width, keyColumn.height);
				// The key column is inset 2 pixels per side, and one more for the arrow of a
				// submenu row.
				pad.inflate(-2, -2);
				if (subMenus.elementAt(i) != null) {
					pad.inflate(-1, -1);
					Painter.drawArrow(graphics, pad.left, pad.top, pad.height, 0,
							Graphics.RIGHT);
				} else {
					style.drawBox(graphics, pad.left, pad.top, pad.width, pad.height);
					Painter.drawBorder(
							graphics,
							pad.left,
							pad.top,
							pad.width,
							pad.height,
							1,
							style.getMetric(Settings.MARK_COLOR));
				}
			}
		}
		super.paint(graphics);
		if (openSubMenu != null) {
			openSubMenu.paint(graphics);
		}
	}

	/**
	 * A true result means this menu is finished, either because an item was activated or because
	 * LEFT arrived with nothing open.
	 */
	public final boolean handleAction(int action) {
		switch (action) {
		case Canvas.LEFT:
			return back();
		case Canvas.DOWN:
			return next();
		case Canvas.UP:
			return previous();
		case Canvas.FIRE:
			return select();
		case Canvas.RIGHT:
			return openSubMenu();
		default:
			return false;
		}
	}
}
