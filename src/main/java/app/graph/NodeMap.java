/*
 * An ArcFunction keyed by Node: set writes into the inherited values map, and the typed setters
 * box their value first.
 */
package app.graph;

public class NodeMap extends ArcFunction {
  public void set(Node n, Object value) {
    values.put(n, value);
  }

  public void setInt(Node n, int value) {
    set(n, Integer.valueOf(value));
  }

  public void setDouble(Node n, double value) {
    set(n, Double.valueOf(value));
  }

  public void setBool(Node n, boolean value) {
    set(n, Boolean.valueOf(value));
  }
}
