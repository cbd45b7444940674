package app.graph;

/**
 * A ComponentList of edges: edges() walks a copy of its cells, and firstEdge and pop cast.
 */
public class EdgeList extends ComponentList {
  public EdgeList() {
  }

  public EdgeList(ArcIterator it) {
    super(it);
  }

  public ArcIterator edges() {
    return new ArcIterator(this);
  }

  public Edge firstEdge() {
    return (Edge) first();
  }

  public Edge pop() {
    return (Edge) super.pop();
  }
}
