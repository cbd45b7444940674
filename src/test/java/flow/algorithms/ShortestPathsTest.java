/*
 * Checks the static methods of ShortestPaths on the five-node graph from build. The arc weights
 * sit in the array w in creation order ab, bc, ac, cd, bd, and edge(i) returns the arc for index
 * i; weights() copies them into an EdgeMap for the map-based calls. Distance and predecessor
 * arrays are indexed by node index, with infinity and null for the unreachable node e. The tests
 * cover BFS, DAG, Dijkstra and SPFA variants, the choice made by shortestDistances, negative
 * cycles, all pairs, single-pair helpers and rebuilding a path from predecessors.
 */
package flow.algorithms;

import static org.junit.Assert.*;

import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.NodeMap;
import org.junit.Before;
import org.junit.Test;

public class ShortestPathsTest {
  static final double INF = Double.POSITIVE_INFINITY;
  Graph g;
  Node a, b, c, d, e;
  Edge ab, bc, ac, cd, bd;
  /**
   * JUnit makes a new instance for each test, so allPairs can change w without affecting the other
   * tests.
   */
  double[] w = {1, 2, 5, 1, 7};

  // a->b 1, b->c 2, a->c 5, c->d 1, b->d 7; e is alone
  @Before
  public void build() {
    g = new Graph();
    a = g.createNode(); b = g.createNode(); c = g.createNode(); d = g.createNode(); e = g.createNode();
    ab = g.createEdge(a, b); bc = g.createEdge(b, c); ac = g.createEdge(a, c);
    cd = g.createEdge(c, d); bd = g.createEdge(b, d);
  }

  EdgeMap weights() {
    EdgeMap m = g.createEdgeMap();
    for (int i = 0; i < w.length; i++) {
      m.setDouble(edge(i), w[i]);
    }
    return m;
  }

  Edge edge(int i) {
    Edge[] all = {ab, bc, ac, cd, bd};
    return all[i];
  }

  @Test
  public void bfs() {
    double[] dist = new double[5];
    Edge[] pred = new Edge[5];
    ShortestPaths.bfsTree(g, a, true, dist, pred);
    // BFS counts arcs from a: c is one arc away through ac, and d is two away through bd, the
    // first of the arcs into d found.
    assertArrayEquals(new double[] {0, 1, 1, 2, INF}, dist, 0);
    assertArrayEquals(new Edge[] {null, ab, ac, bd, null}, pred);
    ShortestPaths.bfsDistances(g, d, false, dist);
    // With direction ignored, d is one step from b and from c, and two steps from a.
    assertArrayEquals(new double[] {2, 1, 1, 0, INF}, dist, 0);
  }

  @Test
  public void dag() {
    double[] dist = new double[5];
    assertTrue(ShortestPaths.dagDistances(g, a, w, dist));
    // b->c gives c a distance of 1 + 2 = 3, under the direct 5, and d gets 3 + 1 = 4.
    assertArrayEquals(new double[] {0, 1, 3, 4, INF}, dist, 0);
    g.createEdge(d, a);
    // The arc d->a closes a cycle, so no DAG order exists; the weight array has 6 entries to cover
    // the new arc.
    assertFalse(ShortestPaths.dagDistances(g, a, new double[6], dist));
  }

  @Test
  public void dijkstra() {
    double[] dist = new double[5];
    Edge[] pred = new Edge[5];
    ShortestPaths.dijkstraTree(g, a, true, w, dist, pred);
    assertArrayEquals(new double[] {0, 1, 3, 4, INF}, dist, 0);
    assertArrayEquals(new Edge[] {null, ab, bc, cd, null}, pred);
    ShortestPaths.dijkstraDistances(g, d, false, w, dist);
    // Undirected from d: c is 1 away, b is 1 + 2 = 3, and a is 3 + 1 = 4, under the 1 + 5 = 6
    // through ac.
    assertArrayEquals(new double[] {4, 3, 1, 0, INF}, dist, 0);
  }

  @Test
  public void shortestPicksTheRoute() {
    double[] dist = new double[5];
    // a DAG
    assertTrue(ShortestPaths.shortestDistances(g, a, true, w, dist));
    assertArrayEquals(new double[] {0, 1, 3, 4, INF}, dist, 0);
    // a cycle d->a: Dijkstra
    Edge da = g.createEdge(d, a);
    double[] w2 = {1, 2, 5, 1, 7, 3};
    assertTrue(ShortestPaths.shortestDistances(g, b, true, w2, dist));
    // From b the cycle forces Dijkstra: c is 2, d is 3, and a is reached over d->a at 3 + 3 = 6.
    assertArrayEquals(new double[] {6, 0, 2, 3, INF}, dist, 0);
    // and a negative edge: SPFA
    w2[2] = -1;
    Edge[] pred = new Edge[5];
    assertTrue(ShortestPaths.shortestTree(g, a, true, w2, dist, pred));
    // With ac at -1, c gets -1 through ac, d gets 0, and b stays at 1.
    assertArrayEquals(new double[] {0, 1, -1, 0, INF}, dist, 0);
    assertSame(ac, pred[c.index()]);
    EdgeMap wm = weights();
    wm.setDouble(ac, -1);
    wm.setDouble(da, 3);
    NodeMap dm = g.createNodeMap();
    // This call reads its weights from an EdgeMap and writes its distances into a NodeMap.
    assertTrue(ShortestPaths.shortestWithWeights(g, a, true, wm, dm, g.createNodeMap()));
    assertEquals(0, dm.getDouble(d), 0);
  }

  @Test
  public void spfaFindsNegativeCycle() {
    g.createEdge(d, a);
    // With d->a at -5, the cycle a->c->d->a sums to -1 + 1 - 5 = -5; at 3 it sums to +3, and d
    // ends at 0.
    double[] w2 = {1, 2, -1, 1, 7, -5};
    assertFalse(ShortestPaths.spfaTree(g, a, true, w2, new double[5], new Edge[5]));
    w2[5] = 3;
    double[] dist = new double[5];
    assertTrue(ShortestPaths.spfaDistances(g, a, true, w2, dist));
    assertEquals(0, dist[d.index()], 0);
    // undirected: n0-n2 3, n2-n3 1 twice and n1-n3 -3, a negative cycle the predecessors lead to
    Graph h = new Graph();
    Node[] n = {h.createNode(), h.createNode(), h.createNode(), h.createNode()};
    h.createEdge(n[2], n[0]);
    h.createEdge(n[2], n[3]);
    h.createEdge(n[1], n[3]);
    h.createEdge(n[2], n[3]);
    Edge[] pred = new Edge[4];
    // Weights follow creation order, so n1-n3 has -3; undirected, crossing it back and forth is a
    // negative cycle.
    assertFalse(ShortestPaths.spfaTree(h, n[0], false, new double[] {3, 1, -3, 1}, new double[4], pred));
    Node v = n[0];
    // Following predecessors from n0 for at most four steps must reach n1, an end of the -3 edge.
    for (int i = 0; i < 4 && v != n[1]; i++) {
      v = pred[v.index()].opposite(v);
    }
    assertSame(n[1], v);
  }

  @Test
  public void allPairs() {
    w[2] = -1;
    double[][] dist = new double[5][5];
    assertTrue(ShortestPaths.allPairsDistances(g, true, w, dist));
    // a reaches d through ac and cd: -1 + 1 = 0.
    assertEquals(0, dist[0][3], 0);
    assertEquals(3, dist[1][3], 0);
    assertEquals(-1, dist[0][2], 0);
    assertEquals(INF, dist[3][0], 0);
    // The graph must keep its nodes, edges and edge ends after the all-pairs run.
    assertEquals(5, g.nodeCount());
    assertEquals(5, g.edgeCount());
    assertSame(d, cd.target());
    // undirected, the edge of weight -1 is a negative cycle; the graph stays as it was
    assertFalse(ShortestPaths.allPairsDistances(g, false, w, dist));
    assertEquals(5, g.nodeCount());
    assertEquals(5, g.edgeCount());
  }

  @Test
  public void pairs() {
    EdgeList path = ShortestPaths.pairPath(g, a, d, true, w);
    // The path a-b-c-d weighs 4 and has three arcs, listed from the target end, so cd comes first.
    assertEquals(3, path.size());
    assertSame(cd, path.firstEdge());
    // No path reaches e, so the list is empty.
    assertEquals(0, ShortestPaths.pairPath(g, a, e, true, w).size());
    // Undirected, d-c-b-a weighs 4, under the 6 of d-c-a, and has three edges.
    assertEquals(3, ShortestPaths.pairPathWeighted(g, d, a, false, weights()).size());
    Edge[] pred = new Edge[5];
    assertEquals(4, ShortestPaths.pairDistance(g, a, d, true, w, pred), 0);
    assertEquals(INF, ShortestPaths.pairDistance(g, d, a, true, w, pred), 0);
    assertEquals(0, ShortestPaths.pairDistance(g, c, c, true, w, pred), 0);
    NodeMap pm = g.createNodeMap();
    // Undirected from b, d costs 2 + 1 = 3 through c, and pm records the edge each node was
    // reached by.
    assertEquals(3, ShortestPaths.pairDistanceWithSink(g, b, d, false, weights(), pm), 0);
    assertSame(cd, pm.get(d));
    assertSame(bc, pm.get(c));
  }

  @Test
  public void paths() {
    Edge[] pred = {null, ab, bc, cd, null};
    // buildPath walks the predecessors from d back to a and lists the nodes in that order.
    NodeList nodes = ShortestPaths.buildPath(a, d, pred);
    assertArrayEquals(new Object[] {d, c, b, a}, nodes.toArray());
    // e has no predecessor, so no path to it is built.
    assertEquals(0, ShortestPaths.buildPath(a, e, pred).size());
    assertArrayEquals(new Object[] {cd, bc, ab}, ShortestPaths.edgesOnPath(a, d, pred).toArray());
    assertArrayEquals(new double[] {1, 1, 1, 1, 1}, ShortestPaths.unitWeights(g), 0);
  }
}
