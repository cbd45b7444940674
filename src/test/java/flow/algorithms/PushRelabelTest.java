/*
 * Checks PushRelabel.maxFlow, which writes a flow per edge into an EdgeMap and returns the flow
 * value. The cases are a known six-node network with a conservation check, excess that cannot
 * reach the sink under two global update factors, capacities of Integer.MAX_VALUE, and inputs that
 * must raise GraphException. arc creates an edge and sets its capacity in the shared map.
 */
package flow.algorithms;

import static org.junit.Assert.*;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.GraphException;
import app.graph.Node;
import org.junit.Test;

public class PushRelabelTest {
  Graph g = new Graph();
  EdgeMap cap = g.createEdgeMap();
  EdgeMap flow = g.createEdgeMap();
  PushRelabel pr = new PushRelabel();

  Edge arc(Node s, Node t, int c) {
    Edge e = g.createEdge(s, t);
    cap.setInt(e, c);
    return e;
  }

  @Test
  public void maxFlowOfAKnownNetwork() {
    Node s = g.createNode(), v1 = g.createNode(), v2 = g.createNode(), v3 = g.createNode(),
        v4 = g.createNode(), t = g.createNode();
    arc(s, v1, 16); arc(s, v2, 13); arc(v1, v3, 12); arc(v2, v1, 4); arc(v2, v4, 14);
    arc(v3, v2, 9); arc(v3, t, 20); arc(v4, v3, 7); arc(v4, t, 4);
    // The maximum flow value for this network is 23.
    assertEquals(23, pr.maxFlow(g, s, t, cap, flow));
    int[] balance = new int[g.nodeCount()];
    for (ArcIterator it = g.edges(); it.ok(); it.next()) {
      Edge e = it.edge();
      // Every arc's flow must lie between 0 and its capacity.
      assertTrue(flow.getInt(e) >= 0 && flow.getInt(e) <= cap.getInt(e));
      balance[e.source().index()] -= flow.getInt(e);
      balance[e.target().index()] += flow.getInt(e);
    }
    // Net flow is -23 at s and +23 at t, and 0 at every inner node.
    assertArrayEquals(new int[] {-23, 0, 0, 0, 0, 23}, balance);
  }

  @Test
  public void excessThatCannotReachTheSinkGoesBack() {
    Node s = g.createNode(), a = g.createNode(), b = g.createNode(), t = g.createNode();
    Edge sa = arc(s, a, 10);
    arc(a, t, 3);
    Edge ab = arc(a, b, 5);
    Edge ba = arc(b, a, 1);
    // factor takes 5 and then 0, and both runs reuse the same flow map.
    for (int factor = 5; factor >= 0; factor -= 5) {
      pr.setGlobalUpdateFactor(factor);
      assertEquals(3, pr.maxFlow(g, s, t, cap, flow));
      assertEquals(3, flow.getInt(sa));
      // Only 3 units can leave a for t, so sa carries 3, and any flow on ab is matched by equal
      // flow on ba.
      assertEquals(flow.getInt(ba), flow.getInt(ab));
    }
  }

  @Test
  public void infiniteCapacities() {
    Node s = g.createNode(), a = g.createNode(), t = g.createNode();
    Edge sa = arc(s, a, Integer.MAX_VALUE);
    arc(a, t, 5);
    arc(s, t, 3);
    // sa carries 5, the capacity of a->t behind it, while the direct arc carries the other 3.
    assertEquals(8, pr.maxFlow(g, s, t, cap, flow));
    assertEquals(5, flow.getInt(sa));
    Edge at = arc(a, t, Integer.MAX_VALUE);
    // Once the second a->t arc with capacity Integer.MAX_VALUE gives an uncapped path from s to t,
    // the flow value is Integer.MAX_VALUE.
    assertEquals(Integer.MAX_VALUE, pr.maxFlow(g, s, t, cap, flow));
    assertEquals(Integer.MAX_VALUE, flow.getInt(sa));
    assertEquals(16, flow.getInt(at));
  }

  @Test
  public void edgeCases() {
    Node s = g.createNode(), t = g.createNode();
    Edge ts = arc(t, s, 4);
    // The only arc runs from t to s, so no flow reaches t.
    assertEquals(0, pr.maxFlow(g, s, t, cap, flow));
    try {
      // The same node as source and sink is refused.
      pr.maxFlow(g, s, s, cap, flow);
      fail();
    } catch (GraphException expected) {
    }
    // The arc is turned to s->t, and a capacity of -1 must be refused.
    g.reverseEdge(ts);
    cap.setInt(ts, -1);
    try {
      pr.maxFlow(g, s, t, cap, flow);
      fail();
    } catch (GraphException expected) {
    }
  }
}
