/*
 * Depth-first search from each unreached node, over out-edges when directed and over all edges
 * otherwise. An edge to a node still on the search path closes a cycle, which is rebuilt from the
 * parent edges.
 */
package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

public class CycleFinder {
  /**
   * The edges of one cycle in cycle order, each edge sharing a node with the
   * next and the last with the first; empty when there is no cycle.
   */
  public static EdgeList findCycle(Graph g, boolean directed) {
    Edge[] parent = new Edge[g.nodeCount()];
    // 0: not reached, 1: on the search path, 2: done
    int[] state = new int[g.nodeCount()];
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
      if (state[it.node().index()] == 0) {
        EdgeList cycle = search(it.node(), directed, parent, state);
        if (cycle != null) {
          return cycle;
        }
      }
    }
    return new EdgeList();
  }

  private static EdgeList search(Node v, boolean directed, Edge[] parent, int[] state) {
    state[v.index()] = 1;
    for (ArcIterator it = directed ? v.outEdges() : v.edges(); it.ok(); it.next()) {
      Edge e = it.edge();
      Node w = e.opposite(v);
      // Skipping the tree edge that reached v keeps it from closing a false cycle of two when
      // undirected; a parallel edge is a different edge and does close one.
      if (e == parent[v.index()]) {
        continue;
      }
      if (state[w.index()] == 1) {
        // e closes a cycle: walk the search path back from v to w
        EdgeList cycle = new EdgeList();
        cycle.add(e);
        // With tree path a, b, c and edge c to a, the parent edges of c and b go in front, giving
        // a to b, b to c, c to a; a self-loop gives just itself.
        for (Node u = v; u != w; u = parent[u.index()].opposite(u)) {
          cycle.addFirst(parent[u.index()]);
        }
        return cycle;
      }
      if (state[w.index()] == 0) {
        parent[w.index()] = e;
        EdgeList cycle = search(w, directed, parent, state);
        if (cycle != null) {
          return cycle;
        }
      }
    }
    state[v.index()] = 2;
    return null;
  }
}
