/*
 * Checks PlanarityTester.testPlanarity on planar and non-planar graphs built with helpers: nodes
 * makes a fresh node array, complete joins a range of nodes pairwise, and bipartite joins every
 * left index to every right index. planar records every edge with its source and target before the
 * test, and after it asserts that the node count, edge count, edges and edge directions are as
 * they were, so each case also checks that the tester leaves the graph unchanged. The tests cover
 * K4, grids with a self-loop, a parallel edge and diagonals, a cycle, a tree, a graph with a cut
 * node, K5, K3,3 and a subdivided K3,3.
 */
package flow.algorithms;

import static org.junit.Assert.*;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;
import org.junit.Test;

public class PlanarityTesterTest {
  Graph g = new Graph();
  Node[] n;

  void nodes(int count) {
    n = new Node[count];
    // nodes reads the field g, so a test that swaps in a new Graph has to call nodes again before
    // adding edges.
    for (int i = 0; i < count; i++) {
      n[i] = g.createNode();
    }
  }

  void complete(int from, int to) {
    for (int i = from; i < to; i++) {
      for (int j = i + 1; j < to; j++) {
        g.createEdge(n[i], n[j]);
      }
    }
  }

  void bipartite(int[] left, int[] right) {
    for (int i = 0; i < left.length; i++) {
      for (int j = 0; j < right.length; j++) {
        g.createEdge(n[left[i]], n[right[j]]);
      }
    }
  }

  /** Tests the graph and checks that it has all its nodes and edges as before. */
  boolean planar() {
    int nodes = g.nodeCount();
    Edge[] edges = new Edge[g.edgeCount()];
    // ends keeps the source and target of edge i at 2i and 2i + 1.
    Node[] ends = new Node[2 * edges.length];
    int i = 0;
    for (ArcIterator it = g.edges(); it.ok(); it.next(), i++) {
      edges[i] = it.edge();
      ends[2 * i] = it.edge().source();
      ends[2 * i + 1] = it.edge().target();
    }
    boolean result = new PlanarityTester().testPlanarity(g);
    assertEquals(nodes, g.nodeCount());
    assertEquals(edges.length, g.edgeCount());
    for (i = 0; i < edges.length; i++) {
      assertTrue(g.containsEdge(edges[i]));
      assertSame(ends[2 * i], edges[i].source());
      assertSame(ends[2 * i + 1], edges[i].target());
    }
    return result;
  }

  @Test
  public void planarGraphs() {
    nodes(4);
    complete(0, 4);
    assertTrue(planar());
    // a 3 x 3 grid with a self-loop and a parallel edge
    g = new Graph();
    nodes(9);
    for (int i = 0; i < 9; i++) {
      // Each node links to its right neighbour unless it ends a row, and each of the lower two
      // rows links to the node above it.
      if (i % 3 < 2) {
        g.createEdge(n[i], n[i + 1]);
      }
      if (i < 6) {
        g.createEdge(n[i + 3], n[i]);
      }
    }
    // A self-loop at n4 and a second edge between n4 and n5 must be accepted.
    g.createEdge(n[4], n[4]);
    g.createEdge(n[5], n[4]);
    assertTrue(planar());
    // the grid with both diagonals of one square is still planar
    g.createEdge(n[0], n[4]);
    g.createEdge(n[1], n[3]);
    assertTrue(planar());
  }

  @Test
  public void cycleAndTree() {
    nodes(12);
    // A ten-node cycle, with n10 and n11 left isolated.
    for (int i = 0; i < 10; i++) {
      g.createEdge(n[i], n[(i + 1) % 10]);
    }
    assertTrue(planar());
    g = new Graph();
    nodes(12);
    for (int i = 1; i < 12; i++) {
      // Node i hangs from node i / 2, giving eleven edges on twelve nodes and no cycle.
      g.createEdge(n[i / 2], n[i]);
    }
    assertTrue(planar());
  }

  @Test
  public void componentsWithACutNode() {
    // a 6-cycle with a path of four edges off node 0
    nodes(10);
    for (int i = 0; i < 6; i++) {
      g.createEdge(n[i], n[(i + 1) % 6]);
    }
    g.createEdge(n[0], n[6]);
    for (int i = 6; i < 9; i++) {
      g.createEdge(n[i], n[i + 1]);
    }
    assertTrue(planar());
    // K3,3 with a tail
    g = new Graph();
    nodes(8);
    bipartite(new int[] {0, 1, 2}, new int[] {3, 4, 5});
    // A tail hanging off K3,3 leaves it non-planar.
    g.createEdge(n[5], n[6]);
    g.createEdge(n[6], n[7]);
    assertFalse(planar());
  }

  @Test
  public void nonPlanarGraphs() {
    nodes(5);
    complete(0, 5);
    assertFalse(planar());
    g = new Graph();
    nodes(6);
    bipartite(new int[] {0, 1, 2}, new int[] {3, 4, 5});
    assertFalse(planar());
  }

  @Test
  public void subdividedK33InsideAPlanarPart() {
    // K3,3 on 0 1 2 and 3 5 6 with its edge 0-3 subdivided, and a triangle tied to node 2
    nodes(11);
    bipartite(new int[] {0, 1, 2}, new int[] {5, 6});
    g.createEdge(n[2], n[3]);
    // Besides the subdivided edge 0-7-3, the path 1-8-4-0 and the edge 2-4 hang on, and the
    // triangle 8 9 10 is tied to node 2 by 10-2.
    g.createEdge(n[0], n[7]);
    g.createEdge(n[7], n[3]);
    g.createEdge(n[1], n[8]);
    g.createEdge(n[8], n[4]);
    g.createEdge(n[4], n[0]);
    g.createEdge(n[3], n[1]);
    g.createEdge(n[2], n[4]);
    complete(8, 11);
    g.createEdge(n[10], n[2]);
    assertFalse(planar());
  }
}
