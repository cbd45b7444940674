package app.draw;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import app.graph.ListCell;

/***************************************************************************
* A BasePath subclass which draws Bezier curves
*/

public class BezierPath extends BasePath {
    /**
     * Number of line segments used to approximate each cubic segment; higher values give smoother
     * curves but more vertices.
     */
    private static final int STEPS = 12;

    private Polygon controlPolygon;
    private float scratchPoint[] = new float[2];

    //----------------------------------------------------------------------

    public BezierPath()
    {
    }

    /**
     * Copies the path state from bp through the base class constructor.
     */
    public BezierPath(BasePath bp)
    {
        super(bp);
    }

    public BasePath copy(BasePath newOne)
    {
        return new BezierPath(newOne);
    }

    public Point insertPoint(double x, double y, Point p, int which)
    {
        Point np = new Point(this, x, y);
        insertAt(np, p, which);

        return np;
    }

    /**
     * A which of 0 inserts np with points.insertAfter at p's index; any other value uses insertBefore
     * at that index. Either way the cached shape is invalidated so it is rebuilt.
     */
    public void insertAt(Point np, Point p, int which)
    {
        if (which == 0) {
            points.insertAfter(np, points.positionOf(p));
        } else {
            points.insertBefore(np, points.positionOf(p));
        }
        invalidate();
    }

    // Inserts a new point at (x, y) on the segment that lies near it
    public Point addPointNear(double x, double y)
    {
        // The segment index counts from the start point, so index pos ends at point pos. Inserting
        // with which = 1 (insertBefore) therefore puts the new point inside that segment. The last
        // segment has no point pos; elementAt gives null there, and the point goes to the end.
        int pos = nearestSegment(x, y);
        if (pos >= 0) {
            return insertPoint(x, y, (Point)points.elementAt(pos), 1);
        }
        return null;
    }

    // Returns true if (x, y) hits the shape, or, while editing, lies near
    // a segment of the control path.
    public boolean hitTest(double x, double y)
    {
        // Outside editing the drawn shape decides the hit. While editing, any point within 5 units
        // of the control path counts, even away from the curve.
        if (!isEditing()) {
            return super.hitTest(x, y);
        } else {
            return nearestSegment(x, y) >= 0;
        }
    }

    // Note: you'll probably want to adjust the transforms on surrounding
    // points so that the curve looks unchanged.
    public Point removePoint(Point p)
    {
        points.remove(p);
        invalidate();
        return p;
    }

    // Helper method which finds the first segment of the path lying within
    // 5 units of (x, y) and returns its index, or -1 if there is none
    private int nearestSegment(double x, double y)
    {
        // Walks start point, each point, then end point. The start and end are mapped through
        // their transforms, but the points in between are used as stored.
        int           pos = 0;

        double ax = startTransform().xOf(startPoint());
        double ay = startTransform().yOf(startPoint());

        for (PointCursor pc = pointCursor(); pc.hasNext(); pc.next(), ++pos) {
            Point p2 = pc.current();
            double bx = p2.x();
            double by = p2.y();
            if (Line2D.ptSegDist(ax, ay, bx, by, x, y) < 5) {
                return pos;
            }
            ax = bx;
            ay = by;
        }
        // The last segment joins the final point to the end point; pos then equals the point
        // count.
        if (Line2D.ptSegDist(
              ax, ay, endTransform().xOf(endPoint()),
              endTransform().yOf(endPoint()), x, y) < 5) {
            return pos;
        }
        return -1;
    }

    // Override this method to change the way the shape is computed.
    // This implementation builds a control polygon from the points and
    // approximates its cubic Bezier segments with short lines.
    protected void updateShape()
    {
         // With no points, just clear the shape
        if (pointCount()==0) {
            ShapeUtil.clear(this, shape);
            return;
        }
        // The control polygon always has 3k+1 vertices, so it splits into k cubic segments sharing
        // endpoints. For example, 1 or 2 points give 4 vertices, and 3 or 4 points give 7.
        int numsides = 2;
        if ((pointCount() & 1) == 1) {
            numsides += (3*pointCount() + 1) >> 1;    // odd
        } else numsides += 3*(pointCount() >> 1) - 1; // even

        int  x[] = new int[numsides];
        int  y[] = new int[numsides];

        Point2D.Double p = startPoint();
        Transform t = startTransform();
        x[0] = (int)t.xOf(p);
        y[0] = (int)t.yOf(p);
        int i = 1;

        // compute positions of control points
        for (PointCursor pc = pointCursor(); pc.hasNext(); pc.next(), ++i) {
            Point control = pc.current();
            // Every third slot is a segment joint. Putting the midpoint of the two neighbouring
            // controls there keeps the curve tangent continuous across the joint.
            if (i % 3 == 0) {  // create midpoint in long segment
                x[i] = (int)(control.x() + x[i-1]) / 2;
                y[i] = (int)(control.y() + y[i-1]) / 2;
                i++;
            }
            x[i] = (int)control.x();
            y[i] = (int)control.y();
        }

        // Case where penultimate quadrant was not completely filled
        // replace missing points with the last point
        if (i%3 == 2) { x[i] = x[i-1]; y[i] = y[i-1]; }

        p = endPoint();
        t = endTransform();
        x[numsides - 1] = (int)t.xOf(p);
        y[numsides - 1] = (int)t.yOf(p);

        controlPolygon = new Polygon(x, y, numsides);

        // Now compute actual curve defined by control polygon
        shape.reset();

        // Reuses one scratch array to avoid allocating per sample, so this is not reentrant.
        float[] pt = scratchPoint;
        evaluate(0, 0, pt);
        shape.moveTo(pt[0], pt[1]);
        // evaluate reads four vertices from i, so i stops before npoints - 3. Each segment adds
        // STEPS lines; its start is already the previous segment's end.
        for (i=0; i < controlPolygon.npoints - 3; i += 3) {
            for (int u = 1; u <= STEPS; u++) {
                evaluate(i, u / (float)STEPS, pt);
                shape.lineTo(pt[0], pt[1]);
            }
        }
        shape = ShapeUtil.build(this, shape);
    }

    // Add both control points and actual Bezier path to bounds
    public void extendBounds(Rectangle2D rect)
    {
        super.extendBounds(rect);
        // Control points lie off the curve, so while editing they are added to the bounds so their
        // handles are repainted.
        if (isEditing()) {
            for (ListCell cell = points.firstCell(); cell != null; cell = cell.next()) {
                Point p = (Point)cell.getInfo();
                rect.add(p.x(), p.y());
            }
        }
    }

    // Fill the interior first, then draw the path itself.
    protected void draw(Graphics2D g)
    {
        super.fillInterior(g);
        super.draw(g);
    }

    // Write a format version byte before the base data
    public void writeData(ObjectOutputStream oos) throws IOException
    {
        // Version 0 layout. Bump this and add a case in readData when the format changes.
        oos.writeByte(0);
        super.writeData(oos);
    }

    // Read the format version byte; base data is read only for known versions
    public void readData(ObjectInputStream ois)
        throws IOException, ClassNotFoundException
    {
          // An unknown version reads nothing further, so the stream is left positioned after the
          // version byte.
          switch (ois.readByte()) {
          case 0:
              super.readData(ois);
              break;
        }
    }

    //----------------------------------------------------------------------
    //Static and helper functions

    // Utility routines for evaluating Bezier polynomials at a certain parameter
    static float bernstein(int i, float f)
    {
        switch (i) {
           // The cubic Bernstein basis. For any f the four terms sum to 1, so the result is a
           // weighted average of the control points.
           case 0: return (1-f)*(1-f)*(1-f);
           case 1: return 3*f*(1-f)*(1-f);
           case 2: return 3*f*f*(1-f);
           case 3: return f*f*f;
           default: return 0;
        }
    }

    // Evaluate control polygon starting at s and parameterized between 0 and 1
    void evaluate(int s, float r, float[] p)
    {
        float x = 0, y = 0;
        for (int i=0; i<=3; i++) {
            x += bernstein(i, r)*controlPolygon.xpoints[s+i];
            y += bernstein(i, r)*controlPolygon.ypoints[s+i];
        }
        p[0] = x;
        p[1] = y;
    }
}
