/*
 * Runs Planarizer2 on small graphs built by build, which also writes one direction value per edge
 * into the EdgeMap direction. faces counts the faces of an EmbeddingGraph by walking its
 * FaceCursor, and order writes the planarizer's node order as a string of node indices. The tests
 * cover a planar graph, kept and assigned directions, a non-planar graph that needs hidden edges,
 * edges inserted between consecutive nodes, getters called before planarize, and a directed cycle
 * that is refused.
 */
package app.reduce;

import static org.junit.Assert.*;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import org.junit.Test;

public class Planarizer2Test {
  Graph g = new Graph();
  Node[] n;
  /**
   * The map belongs to the field g, so build has to add its edges to that same graph; build gives
   * every edge the same value, and a test may overwrite single edges afterwards.
   */
  EdgeMap direction = g.createEdgeMap();

  void build(int nodes, int[][] edges, int dir) {
    n = new Node[nodes];
    for (int i = 0; i < nodes; i++) {
      n[i] = g.createNode();
    }
    for (int i = 0; i < edges.length; i++) {
      direction.setInt(g.createEdge(n[edges[i][0]], n[edges[i][1]]), dir);
    }
  }

  /**
   * GraphReducerTest uses this counter as well, which is why it is static.
   */
  static int faces(EmbeddingGraph eg) {
    int count = 0;
    for (FaceCursor fc = eg.faces(); fc.ok(); fc.next()) {
      count++;
    }
    return count;
  }

  String order(Planarizer2 p) {
    String s = "";
    for (NodeIterator it = p.nodeIterator(); it.ok(); it.next()) {
      // Indices are appended without separators, so the string can be read only while every index
      // is a single digit.
      s += it.node().index();
    }
    return s;
  }

  // K4 on 0..3 with 4 hanging at 3
  static final int[][] K4_AND_LEAF = {{0, 1}, {1, 2}, {2, 3}, {0, 3}, {0, 2}, {1, 3}, {3, 4}};

  @Test
  public void planarGraphWithoutDirections() {
    build(5, K4_AND_LEAF, 0);
    EmbeddingGraph eg = new EmbeddingGraph(g);
    Planarizer2 p = new Planarizer2(false);
    p.planarize(eg);
    assertTrue(p.getHiddenEdges().isEmpty());
    assertTrue(p.getPlanarizedEdges().isEmpty());
    assertNull(p.getInsertedEdges());
    assertSame(n[0], p.getFirstNode());
    assertSame(n[4], p.getLastNode());
    assertEquals("01234", order(p));
    // every edge got its reverse, and the embedding is planar: 5 - 7 + 4 = 2
    assertEquals(14, g.edgeCount());
    assertEquals(4, faces(eg));
    assertNotNull(eg.outerFace);
    // The outer face's own first edge must map back to that same face.
    assertSame(eg.outerFace, eg.faceOf(eg.outerFace.firstEdge()));
    // the same planarizer takes its outer face for another graph from that graph
    Graph h = new Graph();
    h.createEdge(h.createNode(), h.createNode());
    eg = new EmbeddingGraph(h);
    p.planarize(eg);
    assertNotNull(eg.outerFace);
  }

  @Test
  public void directionsAreKeptAndAssigned() {
    build(5, K4_AND_LEAF, 1);
    // The first edge, n0-n1, gets the value 0, while all the other edges keep 1.
    direction.setInt(g.firstEdge(), 0);
    EmbeddingGraph eg = new EmbeddingGraph(g);
    Planarizer2 p = new Planarizer2(false);
    p.setEdgeDirection(direction);
    p.setAssignEdgeDirections(true);
    p.planarize(eg);
    ArcIterator it = p.directedEdgeIterator();
    // With assignment switched on, exactly one edge is reported; it now holds 1, and its reverse
    // edge holds 2.
    assertEquals(1, it.size());
    assertEquals(1, direction.getInt(it.edge()));
    assertEquals(2, direction.getInt(eg.getReverseEdge(it.edge())));
    assertSame(eg.getReverseEdge(g.firstEdge()), eg.topEdges.get(n[1]));
    assertEquals(4, faces(eg));
  }

  @Test
  public void nonPlanarGraphHidesEdges() {
    int[][] k5 = new int[10][];
    // k counts the ten pairs i < j of K5 as they are filled in.
    for (int i = 0, k = 0; i < 5; i++) {
      for (int j = i + 1; j < 5; j++) {
        k5[k++] = new int[] {i, j};
      }
    }
    build(5, k5, 0);
    EmbeddingGraph eg = new EmbeddingGraph(g);
    Planarizer2 p = new Planarizer2(true);
    p.planarize(eg);
    // K5 becomes planar after one edge is hidden, and the nine edges left, each with its reverse,
    // give 18 edges and 5 - 9 + 6 = 2 faces.
    assertEquals(1, p.getHiddenEdges().size());
    assertFalse(g.containsEdge(p.getHiddenEdges().firstEdge()));
    assertEquals(5, order(p).length());
    assertEquals(18, g.edgeCount());
    assertEquals(6, faces(eg));
  }

  @Test
  public void consecutiveNodesGetEdges() {
    build(4, new int[][] {{0, 1}, {0, 2}, {0, 3}}, 0);
    Planarizer2 p = new Planarizer2(false);
    p.setConnectConsecutive(true);
    p.planarize(new EmbeddingGraph(g));
    assertEquals("0123", order(p));
    // In the order 0123 the pair 0-1 is already an edge, so two edges are inserted, and the first
    // one runs from n1 to n2.
    Edge first = p.getInsertedEdges().firstEdge();
    assertEquals(2, p.getInsertedEdges().size());
    assertSame(n[1], first.source());
    assertSame(n[2], first.target());
  }

  @Test
  public void gettersThrowBeforePlanarize() {
    Planarizer2 p = new Planarizer2(false);
    // Each getter has its own try block, so both have to throw for the test to pass.
    try {
      p.getHiddenEdges();
      fail();
    } catch (RuntimeException expected) {
    }
    try {
      p.getFirstNode();
      fail();
    } catch (RuntimeException expected) {
    }
  }

  @Test(expected = RuntimeException.class)
  public void directedCycleIsRefused() {
    // The edges 0-1, 1-2 and 2-0, all with direction 1, form a directed cycle.
    build(4, new int[][] {{0, 1}, {1, 2}, {2, 0}, {2, 3}}, 1);
    Planarizer2 p = new Planarizer2(false);
    p.setEdgeDirection(direction);
    p.planarize(new EmbeddingGraph(g));
  }
}
