package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

import java.util.Vector;

public class Reachability {
  /**
   * Marks in reached[node index] the nodes reachable from s, over out-edges
   * only when directed, and never over an edge e with forbidden[e.index()].
   */
  public static void findReachable(Graph g, Node s, boolean directed,
      boolean[] forbidden, boolean[] reached) {
    NodeList stack = new NodeList();
    reached[s.index()] = true;
    stack.push(s);
    while (!stack.isEmpty()) {
      Node v = stack.popNode();
      for (ArcIterator it = directed ? v.outEdges() : v.edges(); it.ok(); it.next()) {
        Edge e = it.edge();
        Node w = e.opposite(v);
        if (!forbidden[e.index()] && !reached[w.index()]) {
          reached[w.index()] = true;
          stack.push(w);
        }
      }
    }
  }

  /** The edges of each connected component that has edges, edge direction ignored. */
  public static EdgeList[] connectedComponents(Graph g) {
    boolean[] reached = new boolean[g.nodeCount()];
    Vector result = new Vector();
    for (NodeIterator nit = g.nodes(); nit.ok(); nit.next()) {
      if (reached[nit.node().index()]) {
        continue;
      }
      EdgeList component = new EdgeList();
      NodeList stack = new NodeList();
      reached[nit.node().index()] = true;
      stack.push(nit.node());
      while (!stack.isEmpty()) {
        Node v = stack.popNode();
        for (ArcIterator it = v.edges(); it.ok(); it.next()) {
          Node w = it.edge().opposite(v);
          if (it.edge().source() == v) {
            component.add(it.edge());
          }
          if (!reached[w.index()]) {
            reached[w.index()] = true;
            stack.push(w);
          }
        }
      }
      if (!component.isEmpty()) {
        result.add(component);
      }
    }
    return (EdgeList[]) result.toArray(new EdgeList[result.size()]);
  }
}
