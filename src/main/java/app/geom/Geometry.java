/*
 * Finds a convex hull. The points are sorted by x, then y, and a lower chain is built left to
 * right and an upper chain right to left. A corner is dropped while the last two kept corners and
 * the new point fail to turn counterclockwise, as cross measures.
 */
package app.geom;

import app.graph.ComponentList;

import java.util.Arrays;
import java.util.Comparator;

public class Geometry {
  /** The corners of the convex hull of the points, counterclockwise from the lowest x. */
  public static ComponentList convexHull(ComponentList points) {
    // The list must hold app.geom.Point objects, since the sort and the chains cast them.
    Object[] p = points.toArray();
    Arrays.sort(p, new Comparator() {
      public int compare(Object a, Object b) {
        Point u = (Point) a;
        Point v = (Point) b;
        return u.getX() != v.getX() ? Double.compare(u.getX(), v.getX())
            : Double.compare(u.getY(), v.getY());
      }
    });
    // Andrew's monotone chain: the lower hull, then the upper hull
    Point[] hull = new Point[2 * p.length];
    int k = 0;
    for (int i = 0; i < p.length; i++) {
      // Zero counts as no turn, so collinear and duplicate points are dropped: (0,0), (1,0), (2,0)
      // gives just (0,0) and (2,0).
      while (k >= 2 && cross(hull[k - 2], hull[k - 1], (Point) p[i]) <= 0) {
        k--;
      }
      hull[k++] = (Point) p[i];
    }
    // lower = k + 1 stops the upper chain from popping the last corner of the lower chain.
    for (int i = p.length - 2, lower = k + 1; i >= 0; i--) {
      while (k >= lower && cross(hull[k - 2], hull[k - 1], (Point) p[i]) <= 0) {
        k--;
      }
      hull[k++] = (Point) p[i];
    }
    // the last corner repeats the first
    int count = p.length < 2 ? p.length : k - 1;
    ComponentList result = new ComponentList();
    for (int i = 0; i < count; i++) {
      result.add(hull[i]);
    }
    return result;
  }

  /**
   * Positive when o, a, b turn counterclockwise: o (0,0), a (1,0), b (1,1) gives 1.
   */
  private static double cross(Point o, Point a, Point b) {
    return (a.getX() - o.getX()) * (b.getY() - o.getY())
        - (a.getY() - o.getY()) * (b.getX() - o.getX());
  }
}
