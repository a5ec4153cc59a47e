/*
 * Static helpers for MIDP drawing and formatting. They format and parse dates with dots between
 * fields, build images from RGB data, draw diamonds, arrows, gradient bars and edge bars, and map
 * letter codes to colour values. offsetCache is a shared static table that holds measured font
 * offsets. It is created in the static initializer and filled the first time each key is measured.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
    private static Hashtable offsetCache;

    /**
     * Calendar months start at 0, hence the +1. Day and month are not zero-padded, so day 5 of
     * month index 2 prints as "5.3." followed by the year plus yearOffset.
     */
    public static String formatDate(Date date, int yearOffset) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new StringBuffer().append(c.get(Calendar.DAY_OF_MONTH)).append(".").append(c.get(Calendar.MONTH) + 1).append(".").append(c.get(Calendar.YEAR) + yearOffset).toString();
    }

    /**
     * Starts from the current time. Day, month and year replace those fields only when two dots
     * are present, so input without them returns the current date and time. Parts that are not
     * numeric throw NumberFormatException, because parseInt runs outside the try. The time of day
     * is never changed.
     */
    public static Date parseDate(String date) {
        Calendar calendar = Calendar.getInstance();
        int firstDot = date.indexOf('.');
        if (!(firstDot == -1 || date.indexOf('.', firstDot + 1) == -1)) {
            int secondDot = date.indexOf('.', firstDot + 1);
            int day = Integer.parseInt(date.substring(0, firstDot));
            int month = Integer.parseInt(date.substring(firstDot + 1, secondDot));
            int year = Integer.parseInt(date.substring(secondDot + 1));
            try {
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.YEAR, year);
            } catch (Exception e) {
            }
        }
        return calendar.getTime();
    }

    // Builds an opaque image from packed 3-byte RGB triples.
    private static Image decodeRgbImage(int width, int height, byte[] rgbData) {
        int[] intData = new int[(width * height)];
        int src = 0;
        int dst = 0;
        while (true) {
            int src2 = src;
            if (dst >= intData.length) {
                return Image.createRGBImage(intData, width, height, false);
            }
            src = src2 + 1;
            // The masks undo the sign extension of Java bytes; a byte of -1 shifted left by 16
            // gives 0xFFFF0000, which the mask cuts to 0xFF0000. Three bytes are read per pixel,
            // so rgbData needs at least 3 * width * height bytes.
            int pixel = (rgbData[src2] << 16) & 16711680;
            src2 = src + 1;
            pixel |= (rgbData[src] << 8) & 65280;
            src = src2 + 1;
            intData[dst] = pixel | (rgbData[src2] & 255);
            dst++;
        }
    }

    public static Image createCheckerImage(int width, int height, int rgb) {
        int t;
        int[] intData = new int[(width * height)];
        int p = 0;
        for (t = 0; t < height; t++) {
            int l = 0;
            while (l < width) {
                // When row plus column is odd the inner test gives 0, so the cell gets rgb; even
                // cells, starting with (0,0), get 0. With alpha processing on, 0 is fully
                // transparent and the top byte of rgb is its alpha.
                intData[p] = (((t + l) & 1) != 0 ? 0 : 1) != 0 ? 0 : rgb;
                l++;
                p++;
            }
        }
        return Image.createRGBImage(intData, width, height, true);
    }

    public static Image decodeImage(byte[] rgbData) {
        // A fixed 88 by 72 size, so rgbData must hold at least 19008 bytes.
        return decodeRgbImage(88, 72, rgbData);
    }

    /**
     * An even size is reduced by one (8 becomes 7). The loop runs from the bottom row upward; x1
     * and x2 spread out from the centre until x1 reaches x, then dx flips and they close again,
     * which draws a diamond. For size 5 the rows span 1, 3, 5, 3 and 1 pixels, widest at y + 2.
     * When fill is false only the two edge pixels of each row are drawn.
     */
    public static void drawTriangle(Graphics g, int x, int y, int size, int color, boolean fill) {
        if ((size & 1) == 0) {
            size--;
        }
        int dx = -1;
        int x1 = x + (size / 2);
        int x2 = x + (size / 2);
        g.setColor(color);
        int i = (y + size) - 1;
        while (i >= y) {
            if (!fill) {
                g.drawLine(x1, i, x1, i);
                g.drawLine(x2, i, x2, i);
            } else {
                g.drawLine(x1, i, x2, i);
            }
            if (x1 <= x) {
                dx = -dx;
            }
            x1 += dx;
            x2 -= dx;
            i--;
        }
    }

    /**
     * Draws one line per pixel along the width (horizontal) or the height, each line spanning the
     * other dimension. The step per line uses integer division, so the last line is one step short
     * of color2. For black to 0xFF0000 over width 4, dr is 0x3FC000 and the red values are 0x00,
     * 0x3F, 0x7F and 0xBF. A length of zero draws nothing.
     */
    public static void drawGradientBar(Graphics g, int color1, int color2, int x, int y, int width, int height, boolean horizontalBar, boolean shadeTriangles) {
        int red;
        int iterations = horizontalBar ? width : height;
        if (iterations != 0) {
            int x1 = x;
            int y1 = y;
            int x2 = horizontalBar ? x : x + width - 1;
            int y2 = horizontalBar ? y + height - 1 : y;
            int dx2 = horizontalBar ? 1 : 0;
            int dy2 = horizontalBar ? 0 : 1;
            // Channels are kept in the 0xff0000 byte so they can be stepped with integer precision.
            int red1 = color1 & 16711680;
            int green1 = (color1 & 65280) << 8;
            int blue1 = (color1 & 255) << 16;
            int dr = ((16711680 & color2) - red1) / iterations;
            int dg = (((65280 & color2) << 8) - green1) / iterations;
            int db = (((color2 & 255) << 16) - blue1) / iterations;
            // midColor is the colour halfway along the gradient; in the example above its red
            // value is 0x7F.
            int drm = (red1 + ((dr * iterations) / 2)) & 16711680;
            int dgm = (green1 + ((dg * iterations) / 2)) & 16711680;
            int midColor = drm + (dgm >> 8) + (((blue1 + ((db * iterations) / 2)) & 16711680) >> 16);
            int k = 0;
            while (true) {
                if (k < iterations) {
                    red = 16711680 & red1;
                    int green = (16711680 & green1) >> 8;
                    int blue = (16711680 & blue1) >> 16;
                    // With shadeTriangles, even-indexed lines use midColor and odd ones the
                    // gradient colour, which gives a striped fill.
                    if (shadeTriangles) {
                        int color;
                        if ((k & 1) == 0) {
                            color = midColor;
                        } else {
                            color = red + green + blue;
                        }
                        g.setColor(color);
                    } else {
                        g.setColor(red + green + blue);
                    }
                    g.drawLine(x1, y1, x2, y2);
                    x1 += dx2;
                    x2 += dx2;
                    y1 += dy2;
                    y2 += dy2;
                    red1 += dr;
                    green1 += dg;
                    blue1 += db;
                    k++;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * An even size is reduced by one. Starting from the tip, count lines are drawn, each one pixel
     * longer at both ends than the one before. For size 9 (count 5, offs 2, half 4), TOP puts the
     * tip at (x+4, y+2) and the last line on row y+6, from x to x+8. offs centres the head in the
     * box. Any direction other than BOTTOM, RIGHT or TOP points left.
     */
    public static void drawArrow(Graphics g, int x, int y, int size, int color, int direction) {
        int offX;
        int offY;
        int dx1;
        int dy1;
        int dx2;
        int dy2;
        if ((size & 1) == 0) {
            size--;
        }
        int count = (size + 1) / 2;
        int offs = (size - 1) / 4;
        int half = size / 2;
        switch (direction) {
            case Graphics.BOTTOM:
                offX = half;
                offY = size - 1 - offs;
                dx2 = 1;
                dx1 = -1;
                dy2 = -1;
                dy1 = -1;
                break;
            case Graphics.RIGHT:
                offX = size - 1 - offs;
                offY = half;
                dx2 = -1;
                dx1 = -1;
                dy2 = -1;
                dy1 = 1;
                break;
            case Graphics.TOP:
                offX = half;
                offY = offs;
                dx2 = 1;
                dx1 = -1;
                dy2 = 1;
                dy1 = 1;
                break;
            default:
                offX = offs;
                offY = half;
                dx2 = 1;
                dx1 = 1;
                dy2 = -1;
                dy1 = 1;
                break;
        }
        int x1 = offX + x;
        int y1 = offY + y;
        int x2 = x1;
        int y2 = y1;
        g.setColor(color);
        for (int t = 0; t < count; t++) {
            g.drawLine(x1, y1, x2, y2);
            x1 += dx2;
            y1 += dy2;
            x2 += dx1;
            y2 += dy1;
        }
    }

    /**
     * 'A' and 'B' give the same value. Any unlisted character, lowercase included, gives 0, the
     * same as 'N'.
     */
    public static int colorForCode(char ch) {
        switch (ch) {
            case 'A':
            case 'B':
                return 255;
            case 'C':
                return 65535;
            case 'G':
                return 32798;
            case 'M':
                return 16711935;
            case 'N':
                return 0;
            case 'O':
                return 16744192;
            case 'P':
                return 8323327;
            case 'R':
                return 16711680;
            case 'V':
                return 9879053;
            case 'W':
                return 16777215;
            case 'Y':
                return 16776960;
            default:
                return 0;
        }
    }

    /**
     * Hours and minutes are zero-padded to two digits while day and month are not, so hour 9 and
     * minute 7 print as "09:07" after "5.3." and the year. The default time zone of
     * Calendar.getInstance applies.
     */
    public static String formatDateTime(long date) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(date));
        String hourString = new StringBuffer().append("").append(c.get(Calendar.HOUR_OF_DAY)).toString();
        String minuteString = new StringBuffer().append("").append(c.get(Calendar.MINUTE)).toString();
        if (hourString.length() == 1) {
            hourString = new StringBuffer().append("0").append(hourString).toString();
        }
        if (minuteString.length() == 1) {
            minuteString = new StringBuffer().append("0").append(minuteString).toString();
        }
        return new StringBuffer().append(c.get(Calendar.DAY_OF_MONTH)).append(".").append(c.get(Calendar.MONTH) + 1).append(".").append(c.get(Calendar.YEAR)).append(" ").append(hourString).append(":").append(minuteString).toString();
    }

    /**
     * A baseline below 2 is replaced by three quarters of the font height; for example, height 16
     * gives 12.
     */
    public static int getBaselineOffset(Font font) {
        int baseline = font.getBaselinePosition();
        if (baseline < 2) {
            return (font.getHeight() * 3) / 4;
        }
        return baseline;
    }

    public static int getFontOffset(Font font) {
        return measureFontOffset(font.getFace(), font.getStyle(), font.getSize());
    }

    // Renders a glyph into a one-pixel-wide column and measures the blank rows above and below it.
    public static int measureFontOffset(int face, int style, int size) {
        // Face, style and size are ORed into one key, and later calls with the same ORed value
        // read the cached result instead of drawing again.
        Integer key = new Integer(face | style | size);
        Integer value = (Integer) offsetCache.get(key);
        if (value != null) {
            return value.intValue();
        }
        try {
            // Clearing the bit with value 4, Font.STYLE_UNDERLINED, keeps an underline from
            // counting as ink.
            Font font = Font.getFont(face, style & -5, size);
            String text = "0";
            int height = font.getHeight();
            Image testImage = Image.createImage(1, height);
            Graphics g = testImage.getGraphics();
            int width = font.stringWidth(text);
            g.setColor(16777215);
            g.fillRect(0, 0, 1, height);
            g.setColor(0);
            g.setFont(font);
            // Drawing "0" at every x from -width to 0 sweeps each glyph column across the
            // one-pixel image, so a row that has ink anywhere in the glyph becomes non-white.
            int i = -width;
            while (i <= 0) {
                g.drawString(text, i, 0, Graphics.TOP | Graphics.LEFT);
                i++;
            }
            int[] data = new int[height];
            testImage.getRGB(data, 0, 1, 0, 0, 1, height);
            boolean top = true;
            int topShift = 0;
            int bottomShift = 0;
            int y = 0;
            // White rows before the first ink row add to topShift, and every white row after it
            // adds to bottomShift.
            while (y < height) {
                if ((data[y] & 16777215) == 16777215) {
                    if (top) {
                        topShift++;
                    } else {
                        bottomShift++;
                    }
                } else {
                    top = false;
                }
                y++;
            }
            // off is half of all the white rows, and the result is the shift that centres the ink
            // vertically. For height 16, topShift 4 and bottomShift 2, off is 3 and the result is
            // -1.
            int off = (height - (height - topShift - bottomShift)) / 2;
            Integer measured = new Integer(off - topShift);
            offsetCache.put(key, measured);
            return measured.intValue();
        } catch (Exception e) {
            // A failure caches 0, so the same key is not measured again.
            offsetCache.put(key, new Integer(0));
            return 0;
        }
    }

    static {
        offsetCache = new Hashtable();
    }

    /**
     * Fills only a bar below the rectangle and a bar to its right, each shifted by thickness; the
     * top and left edges are not drawn. The bottom bar runs past the right edge, so it also covers
     * the corner.
     */
    public static void drawBorder(Graphics g, int x, int y, int width, int height, int thickness, int color) {
        g.setColor(color);
        g.fillRect(x + thickness, y + height, width, thickness);
        g.fillRect(x + width, y + thickness, thickness, height - thickness);
    }
}
