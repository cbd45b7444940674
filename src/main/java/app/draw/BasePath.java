/*
 * A path keeps raw start and end points, maps them through the two transforms when it builds its
 * outline, and keeps its control points as Point objects that refer back to it. The outline is
 * built lazily: shape() rebuilds it through updateShape only while valid is false. invalidate
 * clears that flag, and hitTest, extendBounds, draw and fillInterior all read the outline through
 * shape(). writeData and readData store the ends and the control points in one fixed order, but
 * not the transforms or the editing flag.
 */
package app.draw;

import app.graph.ComponentList;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/***************************************************************************
* A path from a start point to an end point through control points,
* drawn as straight lines unless a subclass builds its shape otherwise.
*/

public class BasePath {
    /** How far from the drawn line a point still hits it. */
    static final float HIT_WIDTH = 6;

    /**
     * Control points in drawing order; the points added by this class refer back to this path.
     */
    protected ComponentList points = new ComponentList();
    /**
     * Cached outline; read it through shape() so that a stale outline is rebuilt first.
     */
    protected GeneralPath shape = new GeneralPath();
    /**
     * Kept untransformed; updateShape adds startTransform's offset when drawing.
     */
    Point2D.Double start = new Point2D.Double();
    Point2D.Double end = new Point2D.Double();
    Transform startTransform = new Transform();
    Transform endTransform = new Transform();
    boolean editing;
    /**
     * Starts false, so a new or copied path builds its outline on first use.
     */
    private boolean valid;

    public BasePath()
    {
    }

    /** A path with the ends, transforms and control points of bp. */
    public BasePath(BasePath bp)
    {
        start = new Point2D.Double(bp.start.getX(), bp.start.getY());
        end = new Point2D.Double(bp.end.getX(), bp.end.getY());
        // The Transform objects are shared with bp, not copied.
        startTransform = bp.startTransform;
        endTransform = bp.endTransform;
        // Each control point is made anew with this path as its owner.
        for (PointCursor pc = bp.pointCursor(); pc.hasNext(); pc.next()) {
            points.add(new Point(this, pc.current().x(), pc.current().y()));
        }
    }

    /** A path of this kind with the state of newOne. */
    public BasePath copy(BasePath newOne)
    {
        // Builds from newOne and ignores this; the result is always a plain BasePath.
        return new BasePath(newOne);
    }

    public Point2D.Double startPoint()
    {
        // The live point, not a copy: a change to it shows in the outline only after invalidate.
        return start;
    }

    public Point2D.Double endPoint()
    {
        return end;
    }

    public Transform startTransform()
    {
        return startTransform;
    }

    public Transform endTransform()
    {
        return endTransform;
    }

    public int pointCount()
    {
        return points.size();
    }

    public PointCursor pointCursor()
    {
        // The cursor walks the points as they stand now; points added later are not seen.
        return new PointCursor(points);
    }

    public boolean isEditing()
    {
        return editing;
    }

    /** Has the shape built again before it is next used. */
    public void invalidate()
    {
        valid = false;
    }

    /** Builds the shape: straight lines from the start over the points to the end. */
    protected void updateShape()
    {
        // The same GeneralPath is reused, so it must be emptied before it is redrawn.
        shape.reset();
        shape.moveTo((float) startTransform.xOf(start), (float) startTransform.yOf(start));
        for (PointCursor pc = pointCursor(); pc.hasNext(); pc.next()) {
            // Control points are drawn as they are; only the two ends go through transforms.
            shape.lineTo((float) pc.current().x(), (float) pc.current().y());
        }
        shape.lineTo((float) endTransform.xOf(end), (float) endTransform.yOf(end));
    }

    GeneralPath shape()
    {
        // Only rebuilds when stale; repeated calls return the same GeneralPath without work.
        if (!valid) {
            valid = true;
            updateShape();
        }
        return shape;
    }

    /** True if (x, y) lies on the drawn line. */
    public boolean hitTest(double x, double y)
    {
        // The pen is HIT_WIDTH wide and centred on the line, so anything within 3 units counts:
        // (10, 3) hits a line from (0, 0) to (20, 0), and (10, 4) does not.
        return new BasicStroke(HIT_WIDTH).createStrokedShape(shape()).contains(x, y);
    }

    /** Adds the bounds of the shape, if it has any, to rect. */
    public void extendBounds(Rectangle2D rect)
    {
        // Calling shape() first makes sure the outline is built; the current point is null only
        // while the outline has no segments.
        if (shape().getCurrentPoint() != null) {
            rect.add(shape.getBounds2D());
        }
    }

    protected void draw(Graphics2D g)
    {
        g.draw(shape());
    }

    protected void fillInterior(Graphics2D g)
    {
        g.fill(shape());
    }

    public void writeData(ObjectOutputStream oos) throws IOException
    {
        // Layout: start x, y, end x, y, point count, then x and y of each point; readData reads in
        // this same order.
        oos.writeDouble(start.getX());
        oos.writeDouble(start.getY());
        oos.writeDouble(end.getX());
        oos.writeDouble(end.getY());
        oos.writeInt(points.size());
        for (PointCursor pc = pointCursor(); pc.hasNext(); pc.next()) {
            oos.writeDouble(pc.current().x());
            oos.writeDouble(pc.current().y());
        }
    }

    public void readData(ObjectInputStream ois) throws IOException, ClassNotFoundException
    {
        // Java evaluates arguments left to right, so x is read before y.
        start = new Point2D.Double(ois.readDouble(), ois.readDouble());
        end = new Point2D.Double(ois.readDouble(), ois.readDouble());
        points.clear();
        // The count is read once as the loop start; for example, 2 reads two x, y pairs.
        for (int i = ois.readInt(); i > 0; i--) {
            points.add(new Point(this, ois.readDouble(), ois.readDouble()));
        }
        // New ends and points make the cached outline stale.
        invalidate();
    }
}
