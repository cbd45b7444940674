package app.draw;

import java.awt.geom.Point2D;

/***************************************************************************
* An end point of a path.
*/

public class Point2D2 extends Point2D.Double {
    public Point2D2()
    {
    }

    public Point2D2(double x, double y)
    {
        super(x, y);
    }
}
