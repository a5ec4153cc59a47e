/*
 * Holds a tree of boxes with public geometry fields. A caller sets sizes, fixed flags and weights,
 * then calls layout() on the root, which sizes each child and places it relative to its parent and
 * recurses. paint() and findWidgetAt() walk the same tree, each translating by the parent's
 * position so that child coordinates stay relative. clipContent and resetClip must be called as a
 * pair, because they share the saved clip fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Node of the layout tree: a box with margin, border and padding that places
 * its children along its direction (1 vertical, 2 horizontal, otherwise each
 * child in the whole inner area). Positions are relative to the parent;
 * getX() and getY() give them on the screen.
 */
public class Widget {
    /**
     * Relative to the parent's top-left corner, including the parent's inset; getX and getY add up
     * the chain for screen coordinates.
     */
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public int margin = 0;
    public int border = 0;
    public int padding = 0;
    public int direction = 0;
    // 1 centres the child horizontally in its cell, 2 vertically
    public int gravity = 0;
    /**
     * Share of the free length along the parent's direction that this widget receives when its
     * size on that side is not fixed.
     */
    public int weight = 1;
    public int spacing = 0;
    /**
     * Extra downward shift added to y after layout, without reducing the cell size.
     */
    public int topPadding = 0;
    /**
     * Added to every child's position by layout, shifting the content without resizing it.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean visible = true;
    public boolean selected = false;

    private int borderColor = 0;
    /**
     * -1 means no background is drawn.
     */
    private int backgroundColor = -1;
    /**
     * Set by setWidth or setHeight; layout never overwrites a fixed side.
     */
    private boolean fixedWidth = false;
    private boolean fixedHeight = false;
    private Widget parent = null;
    private Vector children = new Vector();
    /**
     * Clip saved by saveClip for restoreClip; one set per widget, so a second save before
     * restoring replaces the first.
     */
    private int clipX, clipY, clipWidth, clipHeight;

    public void setWidth(int width) {
        this.width = width;
        fixedWidth = true;
    }

    public void setHeight(int height) {
        this.height = height;
        fixedHeight = true;
    }

    public final void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        // Walks up the parent chain, so each call costs the depth of the tree.
        return parent == null ? x : parent.getX() + x;
    }

    public final int getY() {
        return parent == null ? y : parent.getY() + y;
    }

    /**
     * Total space from the outer edge to the content on each side.
     */
    public final int getInset() {
        return margin + border + padding;
    }

    /**
     * Space from inside the margin to the content, border plus padding.
     */
    public final int getPadding() {
        return border + padding;
    }

    public final void setMargins(int margin, int padding) {
        this.margin = margin;
        this.padding = padding;
    }

    public final void setBorder(int width, int color) {
        border = width;
        borderColor = color;
    }

    public final void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public final void setColors(int borderWidth, int borderColor, int background) {
        setBorder(borderWidth, borderColor);
        backgroundColor = background;
    }

    /**
     * Later children are painted on top and are checked first by findWidgetAt.
     */
    public final void addChild(Widget child) {
        children.addElement(child);
        child.parent = this;
    }

    public final void clearChildren() {
        children.removeAllElements();
    }

    /**
     * Returns null for an index past the end.
     */
    public final Widget getChildAt(int index) {
        return index < children.size() ? (Widget) children.elementAt(index) : null;
    }

    public final int getChildCount() {
        return children.size();
    }

    /**
     * Sizes and places the children: fixed sizes are kept, the free length
     * along the direction is shared by weight, the other side is filled.
     */
    public void layout() {
        int inset = getInset();
        int innerWidth = width - 2 * inset;
        int innerHeight = height - 2 * inset;
        int count = children.size();
        // The spacing between n children takes n - 1 gaps from the length to share.
        int free = (direction == 1 ? innerHeight : innerWidth) - spacing * (count - 1);
        int weights = 0;
        for (int i = 0; i < count; i++) {
            Widget child = (Widget) children.elementAt(i);
            if (direction == 1 && child.fixedHeight) {
                free -= child.height;
            } else if (direction == 2 && child.fixedWidth) {
                free -= child.width;
            } else {
                weights += child.weight;
            }
        }
        // Fixed children larger than the space leave nothing for flexible ones, which then get
        // size 0 and are not made negative.
        if (free < 0) {
            free = 0;
        }
        int pos = inset;
        for (int i = 0; i < count; i++) {
            Widget child = (Widget) children.elementAt(i);
            int cellWidth = innerWidth;
            int cellHeight = innerHeight;
            if (direction == 1) {
                // Each flexible child takes its part of what is still free, and then free and
                // weights shrink, so rounding leftovers go to the last one. For example, 61 free
                // pixels over two weight-1 children gives 30, then 31.
                cellHeight = child.fixedHeight ? child.height : share(free, child.weight, weights);
            } else if (direction == 2) {
                cellWidth = child.fixedWidth ? child.width : share(free, child.weight, weights);
            }
            if (!child.fixedHeight) {
                child.height = cellHeight;
            }
            if (!child.fixedWidth) {
                child.width = cellWidth;
            }
            if (direction == 1 && !child.fixedHeight || direction == 2 && !child.fixedWidth) {
                free -= direction == 1 ? cellHeight : cellWidth;
                weights -= child.weight;
            }
            // Along the direction the child sits at the running position, and across it the child
            // starts at the inset.
            int cx = direction == 2 ? pos : inset;
            int cy = direction == 1 ? pos : inset;
            if ((child.gravity & 1) != 0) {
                // Centring uses the cell, so it only moves a child whose fixed size differs from
                // its cell.
                cx += (cellWidth - child.width) / 2;
            }
            if ((child.gravity & 2) != 0) {
                cy += (cellHeight - child.height) / 2;
            }
            child.x = cx + offsetX;
            child.y = cy + offsetY + child.topPadding;
            // Children are laid out after their own size is set, so the whole tree is sized from
            // the root down in one call.
            child.layout();
            pos += (direction == 1 ? cellHeight : cellWidth) + spacing;
        }
    }

    /**
     * Gives 0 when no weights remain, avoiding a division by zero.
     */
    private static int share(int free, int weight, int weights) {
        return weights > 0 ? free * weight / weights : 0;
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // Background first, then border, then children, so children draw over both.
        paintBackground(g);
        paintBorder(g);
        paintChildren(g);
    }

    public void paintBackground(Graphics g) {
        if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            // Fills inside the margin, under the border.
            g.fillRect(x + margin, y + margin, width - 2 * margin, height - 2 * margin);
        }
    }

    public final void paintBorder(Graphics g) {
        g.setColor(borderColor);
        // One 1-pixel rectangle per border pixel, stepping inward from the margin edge.
        for (int i = margin; i < margin + border; i++) {
            g.drawRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1);
        }
    }

    public final void paintChildren(Graphics g) {
        // Children positions are relative, so the origin moves to this widget and is moved back
        // afterwards; the translation must be undone even if a child paints nothing.
        g.translate(x, y);
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).paint(g);
        }
        g.translate(-x, -y);
    }

    public final void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public final void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** Clips to the content (with the padding when asked) and moves the origin to it. */
    public final void clipContent(Graphics g, boolean withPadding) {
        saveClip(g);
        // With padding, the clip edge is inside the border; otherwise it is at the content edge.
        // Either way the origin goes to the content edge.
        int clip = withPadding ? margin + border : getInset();
        g.clipRect(x + clip, y + clip, width - 2 * clip, height - 2 * clip);
        g.translate(x + getInset(), y + getInset());
    }

    public final void resetClip(Graphics g) {
        // Undoes exactly the translation of clipContent and restores the clip saved there; it must
        // follow that call on the same widget.
        g.translate(-x - getInset(), -y - getInset());
        restoreClip(g);
    }

    /** The innermost visible widget under a point given in the parent's coordinates. */
    public final Widget findWidgetAt(int pointX, int pointY) {
        // The point is given in the parent's coordinates, so it is compared with x and y directly,
        // and the bottom and right edges are excluded.
        if (!visible || pointX < x || pointY < y || pointX >= x + width || pointY >= y + height) {
            return null;
        }
        // Searches from the last child down, matching the paint order so that the widget drawn on
        // top is hit first; a point inside this box but on no child returns this widget.
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget hit = ((Widget) children.elementAt(i)).findWidgetAt(pointX - x, pointY - y);
            if (hit != null) {
                return hit;
            }
        }
        return this;
    }
}
