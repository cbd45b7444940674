/*
 * Checks that BalancedLayout keeps each layer at its fixed height and in its given left-to-right
 * order with a gap of at least 20, and that it lines up chains and puts nodes over the median of
 * their predecessors. Both tests build layers as lists and read the placed coordinates back from
 * the LayoutGraph.
 */
package app.layout.balance;

import static org.junit.Assert.*;

import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout.LayoutGraph;
import org.junit.Test;

public class BalancedLayoutTest {
  LayoutGraph g = new LayoutGraph();

  /**
   * The array order becomes the left-to-right order the layout has to keep.
   */
  NodeList layer(Node[] nodes) {
    NodeList list = new NodeList();
    for (int i = 0; i < nodes.length; i++) {
      list.add(nodes[i]);
    }
    return list;
  }

  @Test
  public void chainsStayStraightAndNodesMoveToTheirMedian() {
    Node a = g.createNode(), b = g.createNode(), c = g.createNode(), z = g.createNode();
    Node d = g.createNode(), e = g.createNode(), f = g.createNode(), h = g.createNode();
    // the chain a-d-f; e has the predecessors b, c and z
    g.createEdge(a, d);
    g.createEdge(d, f);
    g.createEdge(b, e);
    g.createEdge(c, e);
    g.createEdge(z, e);
    g.createEdge(e, h);
    NodeList[] layers = {layer(new Node[] {a, b, c, z}), layer(new Node[] {d, e}),
        layer(new Node[] {f, h})};
    new BalancedLayout().layout(g, layers);
    assertInOrder(layers);
    assertEquals(g.getCenterX(a), g.getCenterX(d), 0);
    assertEquals(g.getCenterX(a), g.getCenterX(f), 0);
    // the median of b, c and z is c
    assertEquals(g.getCenterX(c), g.getCenterX(e), 0);
    // h, the only successor of e, lines up with it.
    assertEquals(g.getCenterX(e), g.getCenterX(h), 0);
  }

  @Test
  public void chainsThatSwapKeepTheirLayersInOrder() {
    Node s = g.createNode(), t = g.createNode(), u = g.createNode(), v = g.createNode();
    Node[] a = new Node[3], b = new Node[3];
    for (int i = 0; i < 3; i++) {
      a[i] = g.createNode();
      b[i] = g.createNode();
      // Chain a starts at s and chain b at t; each new node hangs below the previous one.
      g.createEdge(i == 0 ? s : a[i - 1], a[i]);
      g.createEdge(i == 0 ? t : b[i - 1], b[i]);
    }
    g.createEdge(a[2], u);
    g.createEdge(b[2], v);
    // the chains a and b swap sides twice
    NodeList[] layers = {layer(new Node[] {s, t}), layer(new Node[] {a[0], b[0]}),
        layer(new Node[] {b[1], a[1]}), layer(new Node[] {a[2], b[2]}), layer(new Node[] {u, v})};
    new BalancedLayout().layout(g, layers);
    assertInOrder(layers);
  }

  void assertInOrder(NodeList[] layers) {
    for (int i = 0; i < layers.length; i++) {
      Node left = null;
      for (NodeIterator it = layers[i].nodes(); it.ok(); it.next()) {
        // Layer i is centred at y 15 + 50 i, e.g. layer 2 at 115.
        assertEquals(15 + 50 * i, g.getCenterY(it.node()), 0);
        if (left != null) {
          // Each node starts at least 20 to the right of its left neighbour's right edge.
          assertTrue(g.getX(it.node()) >= g.getX(left) + g.getWidth(left) + 20);
        }
        left = it.node();
      }
    }
  }
}
