/*
 * Places a tree radially. place picks the first node with no in-edges as root and sets the ring
 * step to the largest width or height plus SPACING. countLeaves stores, by node index, the leaves
 * below each node. The recursive place then puts each node at depth times the ring step from the
 * origin, in the middle of its share of the angle. Nodes not reached from the root keep their
 * centres, and a graph without such a root is left as it is.
 */
package app.layout.tree;

import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.LayoutGraph;

/**
 * Places the tree a graph holds around its root: the root at the origin,
 * each level on a ring farther out, and each subtree in a part of the angle
 * that grows with its number of leaves.
 */
public class AngularPlacer {
  /** Free room between the rings beside the largest node. */
  static final double SPACING = 20;

  private double angle = 360;
  private double ring;
  private int[] leaves;

  /** The angle in degrees the tree is spread over, centred on the x axis. */
  public void setAngle(double degrees) {
    angle = degrees;
  }

  public void place(LayoutGraph graph) {
    Node root = null;
    ring = 0;
    for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
      if (root == null && it.node().inDegree() == 0) {
        root = it.node();
      }
      ring = Math.max(ring, Math.max(graph.getWidth(it.node()), graph.getHeight(it.node())));
    }
    if (root == null) {
      return;
    }
    ring += SPACING;
    leaves = new int[graph.nodeCount()];
    countLeaves(root);
    double width = Math.toRadians(angle);
    place(graph, root, 0, -width / 2, width);
  }

  private int countLeaves(Node v) {
    int count = 0;
    for (NodeIterator it = v.successors(); it.ok(); it.next()) {
      count += countLeaves(it.node());
    }
    leaves[v.index()] = Math.max(count, 1);
    return leaves[v.index()];
  }

  /** Places v at the middle of the part of the angle from from on. */
  private void place(LayoutGraph graph, Node v, int depth, double from, double width) {
    double middle = from + width / 2;
    graph.setCenter(v, depth * ring * Math.cos(middle), depth * ring * Math.sin(middle));
    for (NodeIterator it = v.successors(); it.ok(); it.next()) {
      // With 180 degrees and a root whose children hold 2 and 1 leaves, the first child gets the
      // part from -90 to 30 degrees and sits at -30; the second gets 30 to 90 and sits at 60.
      double share = width * leaves[it.node().index()] / leaves[v.index()];
      place(graph, it.node(), depth + 1, from, share);
      from += share;
    }
  }
}
