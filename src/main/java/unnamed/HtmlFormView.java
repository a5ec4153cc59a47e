/*
 * Builds a read-only text view from the HTML parts of a data container, then forwards painting,
 * keys and taps to it. The constructor parses each part and joins the text of its html element's
 * children into one buffer, line by line. Where a line needs a non-default alignment, it records
 * the position. After the buffer becomes the view's text, those records become type ranges.
 * handleKey scrolls only when the view was built scrollable, and handlePointer turns taps into the
 * same key actions.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Message view: renders the HTML text parts of a container, such as
 * <code>&lt;html align=center&gt;&lt;p&gt;text&lt;/p&gt;&lt;/html&gt;</code>,
 * into a text view.
 */
public final class HtmlFormView
{
    private TextView text;
    private boolean scrollable;
    private boolean pointable;

    public HtmlFormView(AppContext context, DataContainer model, EventListener listener,
        int width, int height, boolean scrollable, boolean pointable, boolean framed)
    {
        this.scrollable = scrollable;
        this.pointable = pointable;
        Settings style = context.getStyle();

        StringBuffer buffer = new StringBuffer();
        Vector markers = new Vector();
        // Alignment code per part: "center" gives 7, "right" gives 6, anything else 5. Only lines
        // whose code is not 5 get a marker.
        int align = 5;
        for (int i = 0; i < model.getPartCount(); i++)
        {
            Node html;
            try
            {
                html = new HtmlParser(null).parseTree(new StringCharReader((String) model.getPart(i).value)).findChild("html");
            }
            catch (Exception e)
            {
                // A part that fails to parse, or has no html element, adds nothing.
                continue;
            }
            if (html == null)
            {
                continue;
            }
            align = 5;
            if ("center".equals(html.getParam("align")))
            {
                align = 7;
            }
            else if ("right".equals(html.getParam("align")))
            {
                align = 6;
            }
            for (int j = 0; j < html.getChildCount(); j++)
            {
                String label = html.getChild(j).label;
                // each line starts with a space that carries its alignment
                for (int start = 0; label != null && start <= label.length(); )
                {
                    // The loop runs while start <= length, so "a\nb" gives " a\n b\n". A label
                    // ending in '\n' gives a final blank line " \n".
                    int end = label.indexOf('\n', start);
                    if (end == -1)
                    {
                        end = label.length();
                    }
                    if (align != 5)
                    {
                        // The marker holds the offset of the line's leading space and its
                        // alignment code; it is applied later as a one-character range.
                        markers.addElement(new int[] { buffer.length(), align });
                    }
                    buffer.append(' ').append(label.substring(start, end)).append('\n');
                    start = end + 1;
                }
            }
        }

        text = new TextView(style.getMetric(Settings.FONT_COLOR_BODY), style.getMetric(Settings.DARK_COLOR), 0, style.getFont());
        // Markers are applied after setText because their offsets point into this text.
        text.setText(buffer.toString());
        for (int i = 0; i < markers.size(); i++)
        {
            int[] marker = (int[]) markers.elementAt(i);
            text.setTypeRange(marker[0], marker[0] + 1, marker[1]);
        }
        text.padding = 4;
        if (framed)
        {
            text.setBorder(1, style.getMetric(Settings.MARK_COLOR));
        }
        text.setSize(width, height);
        text.layout();
    }

    public final void paint(Graphics g)
    {
        text.paint(g);
    }

    /** Up and down scroll the text */
    public final void handleKey(int keyCode, int gameAction)
    {
        if (!scrollable)
        {
            return;
        }
        if (gameAction == Canvas.UP)
        {
            text.selectPrevious();
        }
        else if (gameAction == Canvas.DOWN)
        {
            text.selectNext();
        }
    }

    /** A tap in the upper half scrolls up, in the lower half down */
    public final void handlePointer(int x, int y)
    {
        if (pointable)
        {
            // Taps go through handleKey, so they scroll only when the view is also scrollable.
            handleKey(0, y < text.height / 2 ? Canvas.UP : Canvas.DOWN);
        }
    }
}
