// Stand-in for the diagram editor that hosts the app.draw helpers: walks the control points
// of a path; hasNext tells that the cursor stands on one.
package app.draw;

import app.graph.ComponentList;
import app.graph.ListCursor;

public class PointCursor extends ListCursor {
  PointCursor(ComponentList points) {
    super(points);
  }

  public boolean hasNext() {
    return ok();
  }

  public Point current() {
    return (Point) super.current();
  }
}
