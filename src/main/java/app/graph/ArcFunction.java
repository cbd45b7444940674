/*
 * Keeps values per node or edge in a HashMap keyed by the element itself; EdgeMap writes into it.
 */
package app.graph;

import java.util.HashMap;

/**
 * Read access to values kept per node or per edge. An element without a value
 * reads as null, 0 or false.
 */
public class ArcFunction {
  HashMap values = new HashMap();

  public Object get(Object key) {
    return values.get(key);
  }

  public int getInt(Object key) {
    Object v = get(key);
    // A value that is not a Number throws ClassCastException; a stored Double 2.7 reads as int 2.
    return v == null ? 0 : ((Number) v).intValue();
  }

  public double getDouble(Object key) {
    Object v = get(key);
    return v == null ? 0.0 : ((Number) v).doubleValue();
  }

  public boolean getBool(Object key) {
    return Boolean.TRUE.equals(get(key));
  }
}
