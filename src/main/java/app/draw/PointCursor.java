/*
 * A typed ListCursor over a path's control points, made within app.draw, as by
 * BasePath.pointCursor. hasNext means the cursor stands on a point, not that one follows.
 */
package app.draw;

import app.graph.ComponentList;
import app.graph.ListCursor;

/***************************************************************************
* Walks the control points of a path; hasNext tells that the cursor
* stands on one.
*/

public class PointCursor extends ListCursor {
    PointCursor(ComponentList points)
    {
        super(points);
    }

    public boolean hasNext()
    {
        // True while on a point; loops call next after using current.
        return ok();
    }

    public Point current()
    {
        return (Point) super.current();
    }
}
