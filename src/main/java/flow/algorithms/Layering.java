/*
 * Breadth-first search that keeps each frontier as a layer and ignores edge direction. On a path
 * a, b, c started from b, the layers are [b] and [a, c]; with no start nodes the result is empty.
 */
package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

import java.util.Vector;

public class Layering {
  /**
   * Breadth-first layers from the start nodes, edge direction ignored: layer 0
   * holds the start nodes, layer i the nodes i edges away. Unreached nodes are
   * in no layer.
   */
  public static NodeList[] layers(Graph g, NodeList starts) {
    boolean[] reached = new boolean[g.nodeCount()];
    Vector result = new Vector();
    NodeList layer = new NodeList();
    for (NodeIterator it = starts.nodes(); it.ok(); it.next()) {
      reached[it.node().index()] = true;
      layer.add(it.node());
    }
    while (!layer.isEmpty()) {
      result.add(layer);
      NodeList next = new NodeList();
      for (NodeIterator it = layer.nodes(); it.ok(); it.next()) {
        for (ArcIterator ai = it.node().edges(); ai.ok(); ai.next()) {
          Node m = ai.edge().opposite(it.node());
          if (!reached[m.index()]) {
            // A node is marked when it is queued, not when its layer is walked, so it never enters
            // a later layer or the next layer twice.
            reached[m.index()] = true;
            next.add(m);
          }
        }
      }
      layer = next;
    }
    return (NodeList[]) result.toArray(new NodeList[result.size()]);
  }
}
