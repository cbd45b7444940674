/*
 * Checks BezierPath on a fixed path from (10, 0) to (110, 0): that its shape always starts and
 * ends there, how points are inserted and removed by position, how hit testing and bounds change
 * while editing, and that written data reads back into an equal path and copies keep their type.
 */
package app.draw;

import static org.junit.Assert.*;

import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;

public class BezierPathTest {
  /** A path from (10, 0) to (110, 0): its ends sit at the origin of their tables. */
  BezierPath path(double[] xy) {
    BezierPath p = new BezierPath();
    p.startTransform = new Transform(10, 0);
    p.endTransform = new Transform(100, 0);
    // The shape test expects the last point at x 110, the end transform's 100 plus this end's 10.
    p.end = new Point2D.Double(10, 0);
    for (int i = 0; i < xy.length; i += 2) {
      p.points.add(new Point(p, xy[i], xy[i + 1]));
    }
    return p;
  }

  double[] ends(BezierPath p) {
    double[] first = new double[6];
    double[] last = new double[6];
    // first keeps the opening segment; last ends up with the final segment's coordinates, whose
    // first pair is compared.
    PathIterator it = p.shape().getPathIterator(null);
    it.currentSegment(first);
    for (; !it.isDone(); it.next()) {
      it.currentSegment(last);
    }
    return new double[] {first[0], first[1], last[0], last[1]};
  }

  @Test
  public void shapeRunsFromStartToEnd() {
    double[] xy = {30, 40, 50, -40, 70, 40, 90, -40};
    // Runs with 1 to 4 zigzag control points, taken as prefixes of xy; the ends must never move.
    for (int n = 1; n <= 4; n++) {
      double[] some = new double[2 * n];
      System.arraycopy(xy, 0, some, 0, some.length);
      assertArrayEquals("points " + n, new double[] {10, 0, 110, 0}, ends(path(some)), 1e-6);
    }
    // Without control points the shape has no segments at all.
    assertTrue(path(new double[0]).shape().getPathIterator(null).isDone());
  }

  @Test
  public void addAndRemovePoints() {
    BezierPath p = path(new double[] {40, 0, 80, 0});
    // The straight points 40 and 80 lie on y 0, so (60, 3) goes between them at position 1.
    Point middle = p.addPointNear(60, 3);
    assertEquals(1, p.points.positionOf(middle));
    Point last = p.addPointNear(100, -2);
    assertEquals(3, p.points.positionOf(last));
    // Inserted before 40, so the list becomes first, 40, middle, 80, last.
    Point first = p.addPointNear(20, 1);
    assertEquals(0, p.points.positionOf(first));
    // 30 units off the line is too far, so nothing is added.
    assertNull(p.addPointNear(60, 30));
    assertSame(middle, p.removePoint(middle));
    assertEquals(4, p.pointCount());
    assertEquals(-1, p.points.positionOf(middle));
    // Inserting relative to first at position 0 places the new point right after it, at 1.
    Point after = p.insertPoint(50, 0, first, 0);
    assertEquals(1, p.points.positionOf(after));
  }

  @Test
  public void hitTestAndBounds() {
    // the control point (60, 40) pulls the curve up to y 30 only
    BezierPath p = path(new double[] {60, 40});
    assertTrue(p.hitTest(60, 30));
    assertFalse(p.hitTest(60, 39));
    // Bounds start as the empty box at the start point and only grow.
    Rectangle2D bounds = new Rectangle2D.Double(10, 0, 0, 0);
    p.extendBounds(bounds);
    assertEquals(30, bounds.getMaxY(), 1e-6);
    // While editing, the control point itself counts for hits and bounds, so y 39 now hits and the
    // bounds reach its y of exactly 40.
    p.editing = true;
    assertTrue(p.hitTest(60, 39));
    assertFalse(p.hitTest(60, 50));
    p.extendBounds(bounds);
    assertEquals(40, bounds.getMaxY(), 0);
    // no control points: no shape to add
    bounds = new Rectangle2D.Double(50, 50, 10, 10);
    path(new double[0]).extendBounds(bounds);
    assertEquals(new Rectangle2D.Double(50, 50, 10, 10), bounds);
  }

  @Test
  public void writeAndReadBack() throws Exception {
    BezierPath p = path(new double[] {30, 40, 50, -40});
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    // writeData and readData must be paired on object streams; q starts empty and takes end point
    // and points from the data.
    p.writeData(out);
    out.close();
    BezierPath q = new BezierPath();
    q.readData(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertEquals(p.endPoint(), q.endPoint());
    assertEquals(2, q.pointCount());
    assertEquals(-40, ((Point) q.points.elementAt(1)).y(), 0);
    BasePath copy = p.copy(q);
    assertTrue(copy instanceof BezierPath);
    assertEquals(2, copy.pointCount());
  }
}
