/*
 * A ComponentList meant for points.
 */
package app.geom;

import app.graph.ComponentList;

import java.util.Collection;
import java.util.Iterator;

/**
 * A list of points, such as the path of an edge.
 */
public class PointList extends ComponentList {
  public PointList() {
  }

  /**
   * Adds in the collection's iteration order, without checking the element types.
   */
  public PointList(Collection points) {
    for (Iterator it = points.iterator(); it.hasNext(); ) {
      add(it.next());
    }
  }

  public PointIterator points() {
    return new PointIterator(this);
  }
}
