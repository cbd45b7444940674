/*
 * Builds comparators that sort edges by a number. byValue reads it from an edge function, forward
 * from the node map at each edge's source, and backward at its target. All use Double.compare, so
 * equal values give 0 and NaN sorts after every other value.
 */
package app.util;

import app.graph.ArcFunction;
import app.graph.Edge;
import app.graph.NodeMap;

import java.util.Comparator;

/**
 * Comparators that order edges by a value.
 */
public class ArcComparators {
  /** Orders edges by rising value of the function. */
  public static Comparator byValue(final ArcFunction f) {
    return new Comparator() {
      public int compare(Object a, Object b) {
        return Double.compare(f.getDouble(a), f.getDouble(b));
      }
    };
  }

  /** Orders edges by rising value of their sources. */
  public static Comparator forward(final NodeMap values) {
    return new Comparator() {
      public int compare(Object a, Object b) {
        // Both arguments must be edges, since they are cast to Edge.
        return Double.compare(values.getDouble(((Edge) a).source()),
            values.getDouble(((Edge) b).source()));
      }
    };
  }

  /** Orders edges by rising value of their targets. */
  public static Comparator backward(final NodeMap values) {
    return new Comparator() {
      public int compare(Object a, Object b) {
        return Double.compare(values.getDouble(((Edge) a).target()),
            values.getDouble(((Edge) b).target()));
      }
    };
  }
}
