/*
 * Translates by a fixed offset: xOf and yOf add dx and dy, so the offset (5, -2) maps (1, 1) to
 * (6, -1). The default constructor gives a zero offset.
 */
package app.draw;

import java.awt.geom.Point2D;

/***************************************************************************
* Maps an end point of a path, kept relative to the table it is attached
* to, to diagram coordinates.
*/

public class Transform {
    private double dx;
    private double dy;

    public Transform()
    {
    }

    public Transform(double dx, double dy)
    {
        this.dx = dx;
        this.dy = dy;
    }

    public double xOf(Point2D p)
    {
        return p.getX() + dx;
    }

    public double yOf(Point2D p)
    {
        return p.getY() + dy;
    }
}
