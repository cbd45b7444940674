/*
 * An edge with no stored value reads as defaultValue(), which is 0 here, instead of going to
 * EdgeMap.getInt.
 */
package app.util;

import app.graph.EdgeMap;

/**
 * An edge map whose edges without a value read as defaultValue().
 */
public class ConstantZeroFunction extends EdgeMap {
  public int defaultValue() {
    return 0;
  }

  public int getInt(Object key) {
    return get(key) == null ? defaultValue() : super.getInt(key);
  }
}
