/*
 * Holds one laid-out row of text items with its total width, the height of its tallest item, and
 * the alignment and flow codes in force when the row was closed. The values are fixed at
 * construction and read through static getters that take the row; the public constructor passes
 * all but its last argument on to the private one.
 */
package unnamed;

import java.util.Vector;

public final class TextRow
{
    private Vector items;
    private int width;
    private int height;
    private int align;
    private int flow;

    private TextRow(TextView view, Vector items,
                int width,
                int height,
                int align,
                int flow)
    {
        this.items = items;
        this.width = width;
        this.height = height;
        this.align = align;
        this.flow = flow;
    }

    public TextRow(TextView view, Vector items, int width, int height, int align, int flow, TextRowAccess access)
    {
        this(view, items, width, height, align, flow);
    }

    public static int getWidth(TextRow row)
    {
        return row.width;
    }

    public static int getFlow(TextRow row)
    {
        return row.flow;
    }

    public static int getAlign(TextRow row)
    {
        return row.align;
    }

    public static Vector getItems(TextRow row)
    {
        return row.items;
    }

    public static int getHeight(TextRow row)
    {
        return row.height;
    }
}
