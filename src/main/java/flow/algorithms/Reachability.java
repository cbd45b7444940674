package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;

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
}
