/*
 * Records a layout apart from any graph: boxes and edge points go into a NodeMap and an EdgeMap
 * that this object creates itself.
 */
package app.layout;

import app.geom.Point;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Node;
import app.graph.NodeMap;

/**
 * A layout kept apart from a graph: a box per node and a point per edge.
 */
public class NodeLayoutMap {
  private NodeMap nodeLayouts = new NodeMap();
  private EdgeMap edgeLayouts = new EdgeMap();

  public void setNodeLayout(Node n, NodeBox box) {
    nodeLayouts.set(n, box);
  }

  public void setEdgeLayout(Edge e, Point p) {
    edgeLayouts.set(e, p);
  }
}
