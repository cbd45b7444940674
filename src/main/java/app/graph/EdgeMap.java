package app.graph;

/**
 * Writes per-edge values into the HashMap; the typed setters box them so that the typed getters
 * read them back.
 */
public class EdgeMap extends ArcFunction {
  public void set(Edge e, Object value) {
    values.put(e, value);
  }

  public void setInt(Edge e, int value) {
    set(e, Integer.valueOf(value));
  }

  public void setDouble(Edge e, double value) {
    set(e, Double.valueOf(value));
  }

  public void setBool(Edge e, boolean value) {
    set(e, Boolean.valueOf(value));
  }
}
