/*
 * Point2D.Double under this package's name; the default constructor gives the origin.
 */
package app.geom;

import java.awt.geom.Point2D;

/**
 * A point of the plane.
 */
public class Point extends Point2D.Double {
  public Point() {
  }

  public Point(double x, double y) {
    super(x, y);
  }
}
