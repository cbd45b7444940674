/*
 * Tests OrganicLayouter on small LayoutGraphs. It checks repeatable results, every initial
 * placement, both cluster modes over a marked node set, preferred edge lengths, tree arrangement
 * and cancellation by interrupt. Most tests first call cycleWithChord, which fills the shared node
 * array n, lines the nodes up 10 apart and turns on deterministic mode. After doLayout, closest
 * and meanEdgeLength measure the result, so the thresholds below compare against that crowded
 * starting line.
 */
package layout.organic;

import static org.junit.Assert.*;

import app.geom.Point;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout.GraphKeys;
import app.layout.LayoutGraph;
import flow.algorithms.Cancellation;
import org.junit.Test;

public class OrganicLayouterTest {
  LayoutGraph g = new LayoutGraph();
  Node[] n;
  OrganicLayouter layouter = new OrganicLayouter();

  /** A cycle of six nodes with the chord 0-3. */
  void cycleWithChord() {
    n = new Node[6];
    for (int i = 0; i < 6; i++) {
      n[i] = g.createNode();
      // Starting centres run from (0, 0) to (50, 0), so any pair is at most 50 apart; closest() >
      // 30 therefore shows the nodes were pushed apart.
      g.setCenter(n[i], 10 * i, 0);
    }
    for (int i = 0; i < 6; i++) {
      g.createEdge(n[i], n[(i + 1) % 6]);
    }
    g.createEdge(n[0], n[3]);
    layouter.setDeterministic(true);
  }

  /**
   * Smallest centre distance over all pairs of n, 15 pairs for six nodes.
   */
  double closest() {
    double min = Double.MAX_VALUE;
    for (int i = 0; i < n.length; i++) {
      for (int j = i + 1; j < n.length; j++) {
        min = Math.min(min, g.getCenter(n[i]).distance(g.getCenter(n[j])));
      }
    }
    return min;
  }

  double meanEdgeLength() {
    double sum = 0;
    for (ArcIterator it = g.edges(); it.ok(); it.next()) {
      sum += g.getCenter(it.edge().source()).distance(g.getCenter(it.edge().target()));
    }
    // Averages over every edge; the cycle with chord has seven.
    return sum / g.edgeCount();
  }

  @Test
  public void spreadsTheNodesTheSameWayTwice() {
    cycleWithChord();
    layouter.doLayout(g);
    assertTrue(closest() > 30);
    // the nodes turned between their moves, which their rotation sums up to cool them
    double turned = 0;
    for (int i = 0; i < 6; i++) {
      // nodeData is read by node position i, matching the order the nodes were created in.
      turned += Math.abs(layouter.nodeData[i].rotation);
    }
    assertTrue(turned > 0);
    Point[] first = new Point[6];
    for (int i = 0; i < 6; i++) {
      first[i] = g.getCenter(n[i]);
      // Restoring the exact starting line lets a deterministic second run be compared point for
      // point with the first.
      g.setCenter(n[i], 10 * i, 0);
    }
    layouter.doLayout(g);
    for (int i = 0; i < 6; i++) {
      assertEquals(first[i], g.getCenter(n[i]));
    }
  }

  @Test
  public void everyInitialPlacementSpreads() {
    cycleWithChord();
    byte[] placements = {OrganicLayouter.PLACE_RANDOM, OrganicLayouter.PLACE_ZERO,
        OrganicLayouter.PLACE_FROM_NODES};
    // The graph is not reset between runs, so each placement starts from the previous result; the
    // message names the failing placement's index.
    for (int i = 0; i < placements.length; i++) {
      layouter.setInitialPlacement(placements[i]);
      layouter.doLayout(g);
      assertTrue("placement " + i, closest() > 30);
    }
  }

  @Test
  public void clusterModesWorkOnTheNodeSet() {
    cycleWithChord();
    NodeMap set = g.createNodeMap();
    set.setBool(n[0], true);
    set.setBool(n[1], true);
    set.setBool(n[2], true);
    g.setDataProvider(GraphKeys.NODE_SET_KEY, set);
    // The first edge, n0 to n1, lies inside the set, while n2's only out-edge goes to n3, outside
    // it.
    Edge inside = g.firstEdge();
    Edge leaving = n[2].firstOutEdge();
    g.getBendPath(inside).add(5, 50);
    g.getBendPath(leaving).add(25, 50);
    // the nodes outside the set go to the mean of their placed neighbours, n3 between n0 and
    // n2, n5 to n0 and n4 between n3 and n5; without heat they stay there
    layouter.setClusterMode(OrganicLayouter.MODE_SECOND);
    layouter.doLayout(g);
    // (10, 0) is the mean of n0 at (0, 0) and n2 at (20, 0), and n4's (5, 0) is the mean of n3 at
    // (10, 0) and n5 at (0, 0).
    assertEquals(new Point(10, 0), g.getCenter(n[3]));
    assertEquals(new Point(5, 0), g.getCenter(n[4]));
    // In this mode the bend of the edge inside the set is cleared, while the edge leaving the set
    // keeps its bend until MODE_FIRST below.
    assertEquals(0, g.getBendPath(inside).size());
    assertEquals(1, g.getBendPath(leaving).size());
    assertTrue(g.getCenter(n[1]).distance(new Point(10, 0)) > 0);
    layouter.setClusterMode(OrganicLayouter.MODE_FIRST);
    layouter.doLayout(g);
    assertEquals(0, g.getBendPath(leaving).size());
    assertTrue(g.getCenter(n[0]).distance(g.getCenter(n[1])) > 30);
  }

  @Test
  public void preferredEdgeLength() {
    cycleWithChord();
    layouter.doLayout(g);
    double plain = meanEdgeLength();
    EdgeMap lengths = g.createEdgeMap();
    for (ArcIterator it = g.edges(); it.ok(); it.next()) {
      lengths.setInt(it.edge(), 300);
    }
    g.setDataProvider(OrganicLayouter.edgeLengthKey, lengths);
    layouter.doLayout(g);
    // Asking for 300 on every edge must stretch the mean edge length well beyond the default run.
    assertTrue(meanEdgeLength() > 1.5 * plain);
  }

  @Test
  public void treesAreArrangedAroundTheirRoots() {
    // a core cycle of four nodes; n0->n4->{n5,n6} and n2->{n7->n8, n9} hang off it
    n = new Node[10];
    for (int i = 0; i < 10; i++) {
      n[i] = g.createNode();
    }
    for (int i = 0; i < 4; i++) {
      g.createEdge(n[i], n[(i + 1) % 4]);
    }
    // Each pair is parent then child.
    int[][] tree = {{0, 4}, {4, 5}, {4, 6}, {2, 7}, {7, 8}, {2, 9}};
    for (int i = 0; i < tree.length; i++) {
      g.createEdge(n[tree[i][0]], n[tree[i][1]]);
    }
    layouter.setDeterministic(true);
    layouter.setTreeArrangement(true);
    layouter.doLayout(g);
    assertEquals(10, g.nodeCount());
    assertEquals(10, g.edgeCount());
    for (int i = 0; i < 10; i++) {
      // Every node is expected to end up 30 wide after tree arrangement.
      assertEquals(30, g.getWidth(n[i]), 0);
    }
    for (int i = 0; i < tree.length; i++) {
      // Maps each child to the core node its subtree hangs from: children of n4 are checked
      // against n0 and children of n7 against n2, so {7, 8} compares n8 with n2.
      Node root = n[tree[i][0] == 4 ? 0 : tree[i][0] == 7 ? 2 : tree[i][0]];
      double d = g.getCenter(root).distance(g.getCenter(n[tree[i][1]]));
      assertTrue(d > 25 && d < 110);
    }
    // The two roots must lie farther apart than any child lies from its own root.
    assertTrue(g.getCenter(n[0]).distance(g.getCenter(n[2])) > 110);
  }

  @Test(expected = Cancellation.class)
  public void anInterruptedLayoutStops() {
    cycleWithChord();
    // With the interrupt flag already set, doLayout is expected to throw Cancellation.
    Thread.currentThread().interrupt();
    try {
      layouter.doLayout(g);
    } finally {
      // Clears the flag even when the exception propagates, so the interrupt cannot reach later
      // tests on this thread.
      Thread.interrupted();
    }
  }
}
