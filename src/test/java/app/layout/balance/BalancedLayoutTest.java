package app.layout.balance;

import static org.junit.Assert.*;

import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout.LayoutGraph;
import org.junit.Test;

public class BalancedLayoutTest {
  LayoutGraph g = new LayoutGraph();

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
    for (int i = 0; i < layers.length; i++) {
      Node left = null;
      for (NodeIterator it = layers[i].nodes(); it.ok(); it.next()) {
        assertEquals(15 + 50 * i, g.getCenterY(it.node()), 0);
        if (left != null) {
          assertTrue(g.getX(it.node()) >= g.getX(left) + g.getWidth(left) + 20);
        }
        left = it.node();
      }
    }
    assertEquals(g.getCenterX(a), g.getCenterX(d), 0);
    assertEquals(g.getCenterX(a), g.getCenterX(f), 0);
    // the median of b, c and z is c
    assertEquals(g.getCenterX(c), g.getCenterX(e), 0);
    assertEquals(g.getCenterX(e), g.getCenterX(h), 0);
  }
}
