/*
 * Puts the nodes of a directed graph in an order where every edge runs from an earlier node to a
 * later one. sort counts each node's in-degree, seeds a list with the nodes that have none, and
 * appends each target once its last in-edge has been used. compute turns that list into positions
 * in the caller's array and reports a cycle when fewer nodes than the graph holds were placed.
 */
package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.ListCell;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

public class TopologicalOrder {
  /**
   * Writes the position of each node in a topological order to order[node index].
   * @return false if the graph has a directed cycle
   */
  public static boolean compute(Graph g, int[] order) {
    NodeList sorted = sort(g);
    int position = 0;
    for (NodeIterator it = sorted.nodes(); it.ok(); it.next()) {
      order[it.node().index()] = position++;
    }
    // Nodes on or behind a cycle never reach in-degree zero, so the count falls short and their
    // entries in order are never written.
    return position == g.nodeCount();
  }

  /** The nodes in a topological order; on a cycle, only the nodes before it. */
  public static NodeList sort(Graph g) {
    int[] indegree = new int[g.nodeCount()];
    NodeList sorted = new NodeList();
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
      // The counts are copied into a local array, so the walk never changes the graph.
      indegree[it.node().index()] = it.node().inDegree();
      if (indegree[it.node().index()] == 0) {
        sorted.add(it.node());
      }
    }
    // the list grows behind the walk as nodes lose their last in-edge
    for (ListCell c = sorted.firstCell(); c != null; c = c.next()) {
      for (ArcIterator it = ((Node) c.getInfo()).outEdges(); it.ok(); it.next()) {
        Node t = it.edge().target();
        // Each arc takes off one, so parallel arcs count separately. A node with a self-loop never
        // reaches zero, because that loop is only walked once the node is in the list.
        if (--indegree[t.index()] == 0) {
          sorted.add(t);
        }
      }
    }
    return sorted;
  }
}
