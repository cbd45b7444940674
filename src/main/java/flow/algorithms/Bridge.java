/*
 * Holds one bridge's nodes and edges, can take them out of a graph through its own GraphEditor and
 * put them back, and marks its attaching edges in a map with itself as the value. Each hide makes
 * a new editor, so unhide restores only the latest hide, and a hide must come first.
 */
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
import app.util.GraphEditor;

/**
 * A bridge of a cycle: nodes off the cycle that hang together, with their
 * edges and the edges that attach them to the cycle, or one chord.
 */
class Bridge {
  private NodeList nodes = new NodeList();
  private EdgeList edges = new EdgeList();
  /** The node of this bridge in the interlacement graph. */
  private Node node;
  private GraphEditor hidden;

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
    // A chord has no nodes and one edge, and a path through one node has two edges, so both are
    // trivial; one node joined to three cycle nodes has three edges and is not.
    return edges.size() == nodes.size() + 1;
  }

  /** Takes the edges and nodes of the bridge out of the graph. */
  void hide(Graph g) {
    hidden = new GraphEditor(g);
    for (ArcIterator it = edges.edges(); it.ok(); it.next()) {
      hidden.hideEdge(it.edge());
    }
    for (NodeIterator it = nodes.nodes(); it.ok(); it.next()) {
      hidden.hideNode(it.node());
    }
  }

  /** Puts back what the last hide took out. */
  void unhide(Graph g) {
    hidden.unhideAll();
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
