/*
 * Runs MinCostFlow on a four-node network, s-a-b-t, with five capacitated and costed arcs, and
 * supply 4 at s and -4 at t. Lower bounds, upper bounds, costs, supplies, flows and potentials
 * live in maps of the same graph and are passed to each solver call. assertFlows compares the flow
 * per arc in creation order and checks that the solver left the graph with its five arcs and arc
 * a-b unturned. The tests cover solving with and without lower bounds, a maximum flow at least
 * cost between s and t, and a lower bound above its capacity.
 */
package flow.algorithms;

import static org.junit.Assert.*;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.GraphException;
import app.graph.Node;
import app.graph.NodeMap;
import org.junit.Before;
import org.junit.Test;

public class MinCostFlowTest {
  Graph g = new Graph();
  EdgeMap lower = g.createEdgeMap(), upper = g.createEdgeMap(), cost = g.createEdgeMap();
  EdgeMap flow = g.createEdgeMap();
  NodeMap supply = g.createNodeMap(), potential = g.createNodeMap();
  Node s, a, b, t;
  Edge[] arcs;
  MinCostFlow mcf = new MinCostFlow();

  Edge arc(Node from, Node to, int cap, int c) {
    Edge e = g.createEdge(from, to);
    upper.setInt(e, cap);
    cost.setInt(e, c);
    return e;
  }

  // the cheapest way s-a-b-t takes 2 units; a-b costs -2
  @Before
  public void build() {
    s = g.createNode(); a = g.createNode(); b = g.createNode(); t = g.createNode();
    arcs = new Edge[] {arc(s, a, 4, 1), arc(s, b, 3, 6), arc(a, b, 2, -2), arc(a, t, 2, 3),
        arc(b, t, 4, 1)};
    supply.setInt(s, 4);
    supply.setInt(t, -4);
  }

  /**
   * Expected values follow the arc order sa, sb, ab, at, bt.
   */
  void assertFlows(int... expected) {
    for (int i = 0; i < arcs.length; i++) {
      assertEquals("arc " + i, expected[i], flow.getInt(arcs[i]));
    }
    assertEquals(5, g.edgeCount());
    assertSame(a, arcs[2].source());
    assertSame(b, arcs[2].target());
  }

  @Test
  public void solveWithLowerBounds() {
    lower.setInt(arcs[1], 1);
    // The cost is 3*1 + 1*6 + 2*(-2) + 1*3 + 3*1 = 11, with the lower bound forcing one unit over
    // the expensive arc sb.
    assertEquals(11, mcf.solve(g, lower, upper, cost, supply, flow, potential));
    assertFlows(3, 1, 2, 1, 3);
    int least = Integer.MAX_VALUE;
    for (ArcIterator it = g.edges(); it.ok(); it.next()) {
      Edge e = it.edge();
      // The reduced cost gives the optimality test: a negative value requires the arc at its upper
      // bound, and a positive value requires it at its lower bound.
      int reduced = cost.getInt(e) + potential.getInt(e.source()) - potential.getInt(e.target());
      assertTrue(reduced >= 0 || flow.getInt(e) == upper.getInt(e));
      assertTrue(reduced <= 0 || flow.getInt(e) == lower.getInt(e));
      least = Math.min(least, Math.min(potential.getInt(e.source()), potential.getInt(e.target())));
    }
    // least tracks the smallest potential seen at any arc end; the expected minimum is 0.
    assertEquals(0, least);
  }

  @Test
  public void solveWithoutLowerBounds() {
    // Passing null for the potentials is accepted. The cost is 4*1 + 2*(-2) + 2*3 + 2*1 = 8.
    assertEquals(8, mcf.solveWithoutLowerBounds(g, upper, cost, supply, flow, null));
    assertFlows(4, 0, 2, 2, 2);
    // with no costs at all, the supply still goes over the arcs alone
    for (int i = 0; i < arcs.length; i++) {
      cost.setInt(arcs[i], 0);
    }
    assertEquals(0, mcf.solveWithoutLowerBounds(g, upper, cost, supply, flow, null));
    // With every cost at 0, only the totals leaving s and entering t are fixed, not the split
    // between arcs.
    assertEquals(4, flow.getInt(arcs[0]) + flow.getInt(arcs[1]));
    assertEquals(4, flow.getInt(arcs[3]) + flow.getInt(arcs[4]));
  }

  @Test
  public void solveBetweenSendsTheMaximumFlowAtLeastCost() {
    // The arcs into t carry at most 2 + 4 = 6 units. Sending all 6 costs 4 + 12 - 4 + 6 + 4 = 22.
    assertEquals(22, mcf.solveBetween(g, s, t, upper, cost, flow, potential));
    assertFlows(4, 2, 2, 2, 4);
  }

  @Test(expected = GraphException.class)
  public void lowerBoundAboveUpperBound() {
    // A lower bound of 5 on an arc of capacity 4 cannot be met.
    lower.setInt(arcs[0], 5);
    mcf.solve(g, lower, upper, cost, supply, flow, null);
  }
}
