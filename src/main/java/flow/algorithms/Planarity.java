/*
 * Two-colours each component by breadth-first search with colours 1 and -1, where 0 means
 * uncoloured, and reports a conflict as soon as an edge joins two nodes of the same colour. A
 * triangle or a self-loop gives true; a graph with no edges gives false.
 */
package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

public class Planarity {
  /**
   * True when the nodes of the interlacement graph cannot be coloured with two
   * colours so that every edge joins two colours.
   */
  public static boolean hasConflict(Graph g) {
    int[] color = new int[g.nodeCount()];
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
      if (color[it.node().index()] != 0) {
        continue;
      }
      color[it.node().index()] = 1;
      NodeList queue = new NodeList();
      queue.add(it.node());
      while (!queue.isEmpty()) {
        Node v = queue.popNode();
        for (ArcIterator ai = v.edges(); ai.ok(); ai.next()) {
          Node w = ai.edge().opposite(v);
          if (color[w.index()] == color[v.index()]) {
            return true;
          }
          if (color[w.index()] == 0) {
            color[w.index()] = -color[v.index()];
            queue.add(w);
          }
        }
      }
    }
    return false;
  }
}
