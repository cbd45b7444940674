/*
 * Hides parts of a graph by removing them and pushing each onto a stack, so unhideAll can add them
 * back in reverse order. A node is pushed after its edges, so it comes back before them.
 * hideAllExcept keeps its editor in a static map keyed by graph until unhideAllExcept takes it out
 * and restores what it hid.
 */
package app.util;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

/**
 * Hides nodes and edges of a graph and puts back exactly what it hid.
 */
public class GraphEditor {
  /** The editor of the last hideAllExcept per graph. */
  private static HashMap exceptEditors = new HashMap();

  private Graph graph;
  /** What was hidden, in order; a node follows its edges. */
  private Stack hidden = new Stack();

  public GraphEditor(Graph graph) {
    this.graph = graph;
  }

  public void hideEdge(Edge e) {
    graph.removeEdge(e);
    hidden.push(e);
  }

  public void hideNode(Node n) {
    for (ArcIterator it = n.edges(); it.ok(); it.next()) {
      // Edges already hidden are skipped, so none is pushed twice.
      if (graph.containsEdge(it.edge())) {
        hideEdge(it.edge());
      }
    }
    graph.removeNode(n);
    hidden.push(n);
  }

  /**
   * Hides the whole graph, node by node from the last, so unhideAll restores
   * the order of the nodes; the edges come back renumbered.
   */
  public void begin() {
    NodeIterator it = graph.nodes();
    for (it.toLast(); it.ok(); it.prev()) {
      hideNode(it.node());
    }
  }

  /** Hides self-loops, and every edge that joins the same two nodes as an earlier one. */
  public void hideSelfLoopsAndParallelEdges() {
    HashSet pairs = new HashSet();
    Stack extra = new Stack();
    // Keying on the smaller and larger node index ignores direction, and the first edge of each
    // pair stays. With edges 1 to 2, 2 to 1 and 3 to 3, only the first is kept.
    for (ArcIterator it = graph.edges(); it.ok(); it.next()) {
      Edge e = it.edge();
      int s = Math.min(e.source().index(), e.target().index());
      int t = Math.max(e.source().index(), e.target().index());
      if (s == t || !pairs.add(s + "," + t)) {
        extra.push(e);
      }
    }
    // Edges are collected first and hidden after the loop, so the graph does not change while its
    // edges are iterated.
    while (!extra.isEmpty()) {
      hideEdge((Edge) extra.pop());
    }
  }

  public void hideIsolatedNodes() {
    for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
      if (it.node().degree() == 0) {
        hideNode(it.node());
      }
    }
  }

  /** Puts back what this editor hid, last hidden first. */
  public void unhideAll() {
    while (!hidden.isEmpty()) {
      Object o = hidden.pop();
      if (o instanceof Node) {
        graph.addNode((Node) o);
      } else {
        graph.addEdge((Edge) o);
      }
    }
  }

  /** Hides every edge but the given ones, and every node none of them touches. */
  public static void hideAllExcept(Graph g, ArcIterator keep) {
    GraphEditor ed = new GraphEditor(g);
    EdgeMap kept = g.createEdgeMap();
    NodeMap touched = g.createNodeMap();
    for (keep.toFirst(); keep.ok(); keep.next()) {
      kept.setBool(keep.edge(), true);
      touched.setBool(keep.edge().source(), true);
      touched.setBool(keep.edge().target(), true);
    }
    for (ArcIterator it = g.edges(); it.ok(); it.next()) {
      if (!kept.getBool(it.edge())) {
        ed.hideEdge(it.edge());
      }
    }
    // Every edge of a node that no kept edge touches is hidden by now, so hideNode pushes just the
    // node.
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
      if (!touched.getBool(it.node())) {
        ed.hideNode(it.node());
      }
    }
    // A later hideAllExcept on the same graph replaces this editor, and unhideAllExcept puts back
    // only what the latest one hid.
    exceptEditors.put(g, ed);
  }

  /** Puts back what the last hideAllExcept on the graph hid. */
  public static void unhideAllExcept(Graph g, ArcIterator keep) {
    GraphEditor ed = (GraphEditor) exceptEditors.remove(g);
    if (ed != null) {
      ed.unhideAll();
    }
  }
}
