package app.util;

import app.graph.ArcFunction;
import app.graph.Edge;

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
}
