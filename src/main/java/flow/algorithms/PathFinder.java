/*
 * Builds the breadth-first tree from s, so the path is shortest in edge count, then reverses the
 * edge list that edgesOnPath builds from pred.
 */
package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;

public class PathFinder {
  /** The edges of a shortest path from s to t in path order; empty when t is not reached. */
  public static EdgeList findPath(Graph g, Node s, Node t, boolean directed) {
    Edge[] pred = new Edge[g.nodeCount()];
    ShortestPaths.bfsTree(g, s, directed, new double[g.nodeCount()], pred);
    EdgeList path = new EdgeList();
    for (ArcIterator it = ShortestPaths.edgesOnPath(s, t, pred).edges(); it.ok(); it.next()) {
      path.addFirst(it.edge());
    }
    return path;
  }
}
