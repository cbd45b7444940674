/*
 * A ListCursor over a ComponentList whose node() casts the current element to Node.
 */
package app.graph;

public class NodeIterator extends ListCursor {
  NodeIterator(ComponentList list) {
    super(list);
  }

  public Node node() {
    return (Node) current();
  }
}
