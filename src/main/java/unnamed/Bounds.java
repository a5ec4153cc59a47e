/*
 * Mutable rectangle given by its top-left corner and size, changed in place by union, inflate and
 * translate, with right and bottom edges exclusive as contains shows.
 */
package unnamed;

public final class Bounds {
    public int left;
    public int top;
    public int width;
    public int height;

    public Bounds() {
        this(0, 0, 0, 0);
    }

    public Bounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(this.left).append(" ").append(this.top).append(" ").append(this.width).append(" ").append(this.height).append("]");
        return sb.toString();
    }

    public final void union(Bounds that) {
        Bounds newBounds = computeUnion(that);
        this.left = newBounds.left;
        this.top = newBounds.top;
        this.width = newBounds.width;
        this.height = newBounds.height;
    }

    /**
     * The result's width and height slots first hold the right and bottom edges, then become sizes
     * by subtracting left and top. For (0,0,10,10) and (5,5,10,10), x2 and y2 are 15, giving [0 0
     * 15 15].
     */
    private Bounds computeUnion(Bounds that) {
        int x1 = Math.min(this.left, that.left);
        int y1 = Math.min(this.top, that.top);
        int x2 = Math.max(this.left + this.width, that.left + that.width);
        Bounds result = new Bounds(x1, y1, x2, Math.max(this.top + this.height, that.top + that.height));
        result.width -= result.left;
        result.height -= result.top;
        return result;
    }

    /**
     * Grows by dx on both left and right and dy on top and bottom; for example (10,10,4,4) with
     * (2,1) becomes (8,9,8,6). Negative values shrink it.
     */
    public final void inflate(int dx, int dy) {
        this.left -= dx;
        this.top -= dy;
        this.width += dx * 2;
        this.height += dy * 2;
    }

    public final void translate(int dx, int dy) {
        this.left += dx;
        this.top += dy;
    }

    /**
     * Left and top are inclusive and right and bottom exclusive, so a zero width or height
     * contains no point.
     */
    public final boolean contains(int x, int y) {
        return x >= this.left && y >= this.top && x < this.left + this.width && y < this.top + this.height;
    }
}
