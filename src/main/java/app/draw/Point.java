/*
 * A control point holds its fixed coordinates, the path it belongs to (null for a label's handle)
 * and a selection flag that Point.setSelected sets.
 */
package app.draw;

/***************************************************************************
* A control point of a path.
*/

public class Point {
    BasePath path;
    private double x;
    private double y;
    boolean selected;

    public Point(BasePath path, double x, double y)
    {
        this.path = path;
        this.x = x;
        this.y = y;
    }

    public double x()
    {
        return x;
    }

    public double y()
    {
        return y;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
