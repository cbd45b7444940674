/*
 * A text with a box; its handle is a Point that has no path, and its bounds start at the same
 * corner as the handle. Editor.hitAt tests the bounds, and toString gives the text.
 */
package app.draw;

import java.awt.geom.Rectangle2D;

/***************************************************************************
* A text of the diagram, moved by its handle.
*/

public class Label {
    private String text;
    private Point handle;
    /** The box the text takes, its upper left corner at the handle. */
    Rectangle2D bounds;

    public Label(String text, double x, double y, double width, double height)
    {
        this.text = text;
        // No path owns a label's handle.
        handle = new Point(null, x, y);
        bounds = new Rectangle2D.Double(x, y, width, height);
    }

    public Point handle()
    {
        return handle;
    }

    public String toString()
    {
        return text;
    }
}
