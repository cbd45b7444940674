package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;

/**
 * A bridge of a cycle: nodes off the cycle that hang together, with their
 * edges and the edges that attach them to the cycle, or one chord.
 */
class Bridge {
  private NodeList nodes = new NodeList();
  private EdgeList edges = new EdgeList();
  /** The node of this bridge in the interlacement graph. */
  private Node node;

  void addNode(Node n) {
    nodes.add(n);
  }

  void addEdge(Edge e) {
    edges.add(e);
  }

  ArcIterator edges() {
    return edges.edges();
  }

  /** A bridge is trivial when it is a path between two cycle nodes. */
  boolean isTrivial() {
    return edges.size() == nodes.size() + 1;
  }

  void hide(Graph g) {
    for (ArcIterator it = edges.edges(); it.ok(); it.next()) {
      g.removeEdge(it.edge());
    }
    for (NodeIterator it = nodes.nodes(); it.ok(); it.next()) {
      g.removeNode(it.node());
    }
  }

  void unhide(Graph g) {
    for (NodeIterator it = nodes.nodes(); it.ok(); it.next()) {
      g.addNode(it.node());
    }
    for (ArcIterator it = edges.edges(); it.ok(); it.next()) {
      g.addEdge(it.edge());
    }
  }

  /** Marks in attached the edges of this bridge that end at a cycle node of cycle. */
  void mark(NodeMap cycle, EdgeMap attached) {
    for (ArcIterator it = edges.edges(); it.ok(); it.next()) {
      Edge e = it.edge();
      if (cycle.getBool(e.source()) || cycle.getBool(e.target())) {
        attached.set(e, this);
      }
    }
  }

  Node getNode() {
    return node;
  }

  void setNode(Node n) {
    node = n;
  }
}
