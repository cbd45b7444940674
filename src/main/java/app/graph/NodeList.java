/*
 * A ComponentList of nodes whose accessors cast their results to Node, with a fresh NodeIterator
 * on each nodes() call.
 */
package app.graph;

public class NodeList extends ComponentList {
  public NodeList() {
  }

  public NodeList(NodeIterator it) {
    super(it);
  }

  public NodeIterator nodes() {
    return new NodeIterator(this);
  }

  public Node firstNode() {
    return (Node) first();
  }

  public Node popNode() {
    return (Node) pop();
  }
}
