/*
 * Immutable end points; LineView draws from (x1, y1) to (x2, y2) in its own pixel space.
 */
package shapes;

/**
 * The two end points of a line, in pixels of the view that draws it.
 */
public class LineCoordinate {
    public final int x1;
    public final int y1;
    public final int x2;
    public final int y2;

    public LineCoordinate(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
