package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 16 pixel high bar above the footer with a light sweeping along it,
 * shown while something loads.
 */
public final class Toast {

    public int x;
    public int y;
    public int width;
    public int height = 16;

    private int color;
    private int borderColor;
    private int shadeColor;
    private int lightColor;
    private int lightShadeColor;
    private int textColor;

    /** Position of the light; a sweep ends when it passes the right end */
    private int position = 0;
    private boolean painted = false;

    public Toast( int x, int y, int width, int color, int borderColor, int shadeColor,
            int lightColor, int lightShadeColor, int textColor ) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.color = color;
        this.borderColor = borderColor;
        this.shadeColor = shadeColor;
        this.lightColor = lightColor;
        this.lightShadeColor = lightShadeColor;
        this.textColor = textColor;
    }

    /** true once the bar is on the screen, so that its region alone can be repainted */
    public final boolean hasRegion() {
        return painted;
    }

    /** true when the light has finished its sweep */
    public final boolean isFinished() {
        return position == 0;
    }

    public final void paint(Graphics g) {
        int light = width / 4;

        g.setColor( color );
        g.fillRect( x, y, width, height );
        Painter.drawGradientBar( g, shadeColor, color, x, y + 1, width, height / 2, false, false );
        g.setColor( borderColor );
        g.drawLine( x, y, x + width - 1, y );
        g.drawLine( x, y + height - 1, x + width - 1, y + height - 1 );

        // the light: bright towards its head, shaded at its tail
        Painter.drawGradientBar( g, lightShadeColor, lightColor, x + position - light, y + 2, light, height - 4, true, false );
        g.setColor( textColor );
        g.drawLine( x + position, y + 2, x + position, y + height - 3 );

        position += 8;
        if( position > width + light ) {
            position = 0;
        }
        painted = true;
    }
}
