/*
 * Wraps an int array as an edge map: get and set read and write the slot at the edge's index, so
 * the map and the array share their values.
 */
package app.util;

import app.graph.Edge;
import app.graph.EdgeMap;

public class Partitions {
  /** An edge map that keeps the int of each edge in the array, at the edge's index. */
  public static EdgeMap edgeMapOf(final int[] values) {
    return new EdgeMap() {
      public Object get(Object e) {
        return Integer.valueOf(values[((Edge) e).index()]);
      }

      public void set(Edge e, Object value) {
        values[e.index()] = ((Number) value).intValue();
      }
    };
  }
}
