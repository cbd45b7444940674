// Stand-in for the diagram editor that hosts the app.draw helpers: an end point of a path.
package app.draw;

import java.awt.geom.Point2D;

public class Point2D2 extends Point2D.Double {
  public Point2D2() {
  }

  public Point2D2(double x, double y) {
    super(x, y);
  }
}
