/*
 * Walks every edge and makes it a straight segment between its node centres: the stored bend path
 * is cleared in place and both end offsets become fresh zero points.
 */
package app.layout;

import app.geom.Point;
import app.graph.ArcIterator;
import app.graph.Edge;

/**
 * Straightens edges before a force-directed layout.
 */
public class GraphPreparer {
  public static void prepare(LayoutGraph graph) {
    for (ArcIterator it = graph.edges(); it.ok(); it.next()) {
      prepareEdge(graph, it.edge());
    }
  }

  /** Takes the bends of the edge away and puts its ends on the node centres. */
  public static void prepareEdge(LayoutGraph graph, Edge e) {
    graph.getBendPath(e).clear();
    graph.setSourceOffset(e, new Point());
    graph.setTargetOffset(e, new Point());
  }
}
