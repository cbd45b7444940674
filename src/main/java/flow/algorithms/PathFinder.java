package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;

public class PathFinder {
  /** The edges of a shortest path from s to t in path order; empty when t is not reached. */
  public static EdgeList findPath(Graph g, Node s, Node t, boolean directed) {
    Edge[] parent = new Edge[g.nodeCount()];
    boolean[] reached = new boolean[g.nodeCount()];
    NodeList queue = new NodeList();
    reached[s.index()] = true;
    queue.add(s);
    while (!queue.isEmpty() && !reached[t.index()]) {
      Node v = queue.popNode();
      for (ArcIterator it = directed ? v.outEdges() : v.edges(); it.ok(); it.next()) {
        Node w = it.edge().opposite(v);
        if (!reached[w.index()]) {
          reached[w.index()] = true;
          parent[w.index()] = it.edge();
          queue.add(w);
        }
      }
    }
    EdgeList path = new EdgeList();
    for (Node u = t; u != s && reached[t.index()]; u = parent[u.index()].opposite(u)) {
      path.addFirst(parent[u.index()]);
    }
    return path;
  }
}
