/*
 * A ListCursor whose edge() casts the current element to Edge.
 */
package app.graph;

public class ArcIterator extends ListCursor {
  ArcIterator(ComponentList list) {
    super(list);
  }

  public Edge edge() {
    return (Edge) current();
  }
}
