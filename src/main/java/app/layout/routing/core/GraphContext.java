/*
 * Reads a laid-out graph for routing. A node counts as active when it has any edge. getSideCells
 * places each edge end's offset from the node centre on one of the node's four sides, counts
 * in-ends and out-ends per side, and flags a side whose middle holds an end of either kind.
 */
package app.layout.routing.core;

import app.geom.Point;
import app.graph.ArcIterator;
import app.graph.Node;
import app.layout.LayoutGraph;

/**
 * What routing reads of a laid out graph: which nodes take part and where the
 * edge ends lie on the sides of each node.
 */
public class GraphContext {
  /** The sides of a node, as getSideCells numbers them. */
  public static final int TOP = 0, RIGHT = 1, BOTTOM = 2, LEFT = 3;

  private LayoutGraph graph;

  public GraphContext(LayoutGraph graph) {
    this.graph = graph;
  }

  public LayoutGraph getGraph() {
    return graph;
  }

  /** A node takes part when it has an edge. */
  public boolean isActive(Node n) {
    return n.degree() > 0;
  }

  /**
   * Per side of the node (TOP, RIGHT, BOTTOM, LEFT): the number of in-edge
   * ends on it, 1 when an end lies on the middle of the side (else 0), and the
   * number of out-edge ends on it. An end on the node centre is on no side.
   */
  public int[][] getSideCells(Node n) {
    int[][] cells = new int[4][3];
    // a self-loop has one end in each list
    for (ArcIterator it = n.inEdges(); it.ok(); it.next()) {
      count(cells, n, graph.getTargetOffset(it.edge()), 0);
    }
    for (ArcIterator it = n.outEdges(); it.ok(); it.next()) {
      count(cells, n, graph.getSourceOffset(it.edge()), 2);
    }
    return cells;
  }

  private void count(int[][] cells, Node n, Point p, int slot) {
    double x = p.getX() * graph.getHeight(n);
    double y = p.getY() * graph.getWidth(n);
    if (x == 0 && y == 0) {
      return;
    }
    // Scaling x by the height and y by the width compares the offset in proportion to the node's
    // shape; a tie goes to TOP or BOTTOM, and negative y means TOP. On a node 40 wide and 20 high,
    // offset (15, 8) gives x 300 and y 320, so the end lies on BOTTOM.
    int side = Math.abs(y) >= Math.abs(x) ? (y < 0 ? TOP : BOTTOM) : (x > 0 ? RIGHT : LEFT);
    cells[side][slot]++;
    if ((side == TOP || side == BOTTOM) ? p.getX() == 0 : p.getY() == 0) {
      cells[side][1] = 1;
    }
  }
}
