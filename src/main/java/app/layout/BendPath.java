/*
 * A PointList of an edge's bends, with indexed access cast to Point and an add that builds the
 * Point from two coordinates.
 */
package app.layout;

import app.geom.Point;
import app.geom.PointList;

/**
 * The bends of an edge, from its source to its target.
 */
public class BendPath extends PointList {
  public Point getPoint(int i) {
    return (Point) elementAt(i);
  }

  public void add(double x, double y) {
    add(new Point(x, y));
  }
}
