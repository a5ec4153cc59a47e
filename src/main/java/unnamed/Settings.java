/*
 * Holds the screen size and the small plain system font and derives the footer height from that
 * font. getMetric answers layout sizes and colours by integer id, returning 0 for an unknown id.
 * drawFrame paints the screen in three gradient bands through Painter: a 24 px header, the body,
 * and the footer at the bottom. The header height equals ROW_HEIGHT, and PANEL_HEIGHT is the space
 * left between header and footer. drawBox paints a fixed-colour gradient box, and loadImage reads
 * PNG resources by name.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Settings {

    /**
     * This default is replaced in the constructor.
     */
    private int footerHeight = 20;

    private Font font = null;

    // defaults
    private int width  = 0;
    private int height = 0;

    private Hashtable imageCache = new Hashtable();

    public Settings(int screenWidth, int screenHeight ) {
        this.width = screenWidth;
        this.height = screenHeight;

        font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // The footer is the font height plus 2 px above and 2 px below, so a 14 px font gives an
        // 18 px footer.
        footerHeight = 2+2+font.getHeight();
    }

    public final void drawFrame(Graphics g, int id) {

        // Nothing is drawn until the screen size is positive.
        if( width <= 0 || height <= 0 ) {
            return;
        }

        // The header height, kept equal to the ROW_HEIGHT metric.
        int head = 24;
        int w = width;

        switch( id ) {
            case STYLE_BODY: {
                // The body is a 7 px dark band below the header and then a lighter gradient down
                // to the footer. For height 320 and an 18 px footer, the second bar starts at y=31
                // and is 320-24-18-7 = 271 px high, ending at 302, the footer top.
                int bandHeight = 7;
                Painter.drawGradientBar(g, 0x00222280, 0x004444c0, 0, head, w, bandHeight, false, false);
                Painter.drawGradientBar(g, 0x004444c0, 0x0099bbff, 0, head+bandHeight, w, height - head - footerHeight - bandHeight, false, false);
                return;
            }
            case STYLE_HEADER: {
                // The header is two bars of 10 and 14 px, together the 24 px head, darkening
                // toward its middle line.
                Painter.drawGradientBar(g, 0x00000000, 0x00404040, 0, 0, w, 10, false, false);
                Painter.drawGradientBar(g, 0x00404040, 0x00000000, 0, 10, w, 14, false, false);
                return;
            }
            case STYLE_FOOTER: {
                int top = height - footerHeight;
                int h = footerHeight;
                // The footer splits at 11/26 of its height: h=18 gives 198/26 = 7, so the bars are
                // 7 px and 11 px.
                int split = 11 * h / 26;
                Painter.drawGradientBar(g, 0x00000000, 0x00404040, 0, top, w, split, false, false);
                Painter.drawGradientBar(g, 0x00404040, 0x00000000, 0, top + split, w, h - split, false, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws a gradient box
     */
    public final void drawBox(Graphics g, int x, int y, int w, int h) {
        Painter.drawGradientBar(g, 0x0099bbff, 0x007e94ec, x, y, w, h, true, true);
    }

    /**
     * Returns the small plain system font
     */
    public final Font getFont() {
        return font;
    }

    /**
     * PANEL_HEIGHT is derived from the same 24 px header: height 320 with an 18 px footer gives
     * 278. Any id not listed returns 0.
     */
    public final int getMetric(int key) {

        switch( key ) {
            case WIDTH:                 return (width);
            case HEIGHT:                return (height);
            case ROW_HEIGHT:            return (24);
            case FOOTER_HEIGHT:         return (footerHeight);
            case PANEL_HEIGHT:          return (height-24-footerHeight);
            case COL_SPACING:           return (2);
            case ROW_SPACING:           return (10);
            case CANVAS_SPACING:        return (10);
            case BK_COLOR:              return (0x00000000);
            case DARK_COLOR:            return (0x00ff8000);
            case BD_COLOR:              return (0x00ffffff);
            case INPUT_COLOR:           return (0x00ff8000);
            case INPUT_BORDER:          return (0x007f3f00);
            case CURSOR_COLOR:          return (0x00000000);
            case MARK_COLOR:            return (0x00444488);
            case MENU_COLOR:            return (0x00808080);
            case FG_COLOR:              return (0x00ffffff);
            case TEXT_COLOR:            return (0x007f3f00);
            case MENU_TEXT_COLOR:       return (0x00ff8000);
            case FONT_COLOR_TOP_ROW:  return (0x00ff8000);
            case FONT_COLOR_SOFTKEY:    return (0x00ff8000);
            case FONT_COLOR_BODY:       return (0x00000000);
            case TOAST_COLOR:           return (0x002d2d2d);
            case TOAST_BORDER:          return (0x00ce6803);
            case TOAST_SHADE_COLOR:     return (0x00321901);
            case TOAST_LIGHT_COLOR:     return (0x00ce9a67);
            case TOAST_LIGHT_SHADE_COLOR: return (0x00322519);
            case TOAST_TEXT_COLOR:      return (0x00000000);
            default:
                return (0);
        }
    }

    public final Image loadImage(String name) {

        try {
            // The name becomes an absolute resource path, so "logo" maps to "/logo.png".
            String path = "/"+name+".png";

            imageCache = new Hashtable(); // the cache is cleared on every call

            Image img = (Image) imageCache.get( path );

            if( img == null ) {

                img = Image.createImage(
                        path);
                imageCache.put(path, img);
            }

            return(img);
        }
        catch(Exception e) {
            // A failed load is printed and returns null, so callers must handle a null image.
            e.printStackTrace();
            return(null);
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  Frame ids for drawFrame()
    // ─────────────────────────────────────────────────────────────
    public static final int STYLE_BODY   = 0;
    public static final int STYLE_HEADER = 1;
    public static final int STYLE_FOOTER = 2;

    // ─────────────────────────────────────────────────────────────
    //  Style config IDs
    // ─────────────────────────────────────────────────────────────
    public static final int WIDTH     = 200;
    /**
     * These ids and the colour ids below are the keys accepted by getMetric.
     */
    public static final int HEIGHT    = 201;
    public static final int ROW_HEIGHT       = 202;
    public static final int FOOTER_HEIGHT    = 203;
    public static final int PANEL_HEIGHT     = 204;
    public static final int COL_SPACING      = 205;
    public static final int ROW_SPACING      = 206;
    public static final int CANVAS_SPACING   = 207;

    // ─────────────────────────────────────────────────────────────
    //  Color config IDs
    // ─────────────────────────────────────────────────────────────
    public static final int BK_COLOR   = 250;
    public static final int DARK_COLOR = 251;
    public static final int BD_COLOR   = 252;
    public static final int INPUT_COLOR= 253;
    public static final int INPUT_BORDER=254;
    public static final int CURSOR_COLOR=255;
    public static final int MARK_COLOR = 256;
    public static final int MENU_COLOR = 257;

    public static final int FG_COLOR   = 258;
    public static final int TEXT_COLOR = 259;
    public static final int MENU_TEXT_COLOR     = 260;
    /**
     * The top-row and soft-key label colours both resolve to the same orange value in getMetric.
     */
    public static final int FONT_COLOR_TOP_ROW=265;
    public static final int FONT_COLOR_SOFTKEY  =266;
    public static final int FONT_COLOR_BODY     =267;

    // ─────────────────────────────────────────────────────────────
    //  Toast color IDs
    // ─────────────────────────────────────────────────────────────
    public static final int TOAST_COLOR   = 268;
    public static final int TOAST_BORDER  = 269;
    public static final int TOAST_SHADE_COLOR       = 270;
    public static final int TOAST_LIGHT_COLOR       = 271;
    public static final int TOAST_LIGHT_SHADE_COLOR = 272;
    public static final int TOAST_TEXT_COLOR        = 273;
}
