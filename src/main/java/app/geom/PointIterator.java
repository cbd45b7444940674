/*
 * A ListCursor whose point() casts the current element to Point.
 */
package app.geom;

import app.graph.ComponentList;
import app.graph.ListCursor;

public class PointIterator extends ListCursor {
  PointIterator(ComponentList list) {
    super(list);
  }

  public Point point() {
    return (Point) current();
  }
}
