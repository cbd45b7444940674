/*
 * Tests the spanning-tree routines on the same weighted graph: a square with a diagonal. The graph
 * is extended by a separate two-node component when testing the spanning forest. Every test builds
 * its graph through edge(), so all edges share one graph and one weight map, which is what
 * SpanningTrees reads.
 */
package flow.algorithms;

import static org.junit.Assert.*;

import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import org.junit.Test;

public class SpanningTreesTest {
  Graph g = new Graph();
  EdgeMap weight = g.createEdgeMap();

  /**
   * Creates a directed edge and records its weight in the shared weight map.
   */
  Edge edge(Node s, Node t, double w) {
    Edge e = g.createEdge(s, t);
    weight.setDouble(e, w);
    return e;
  }

  // a square 0-1-2-3 with the diagonal 0-2, weights 1, 2, 3, 4 and 5
  Edge[] square() {
    Node[] n = {g.createNode(), g.createNode(), g.createNode(), g.createNode()};
    return new Edge[] {edge(n[0], n[1], 4), edge(n[1], n[2], 2), edge(n[2], n[3], 3),
        edge(n[3], n[0], 1), edge(n[0], n[2], 5)};
  }

  @Test
  public void minimumSpanningTree() {
    Edge[] e = square();
    EdgeList tree = SpanningTrees.minimumSpanningTree(g, weight);
    // The expected edges come in ascending weight, 1, 2 and 3, skipping the edges of weight 4 and
    // 5, which would close a cycle; 1 + 2 + 3 gives the expected cost of 6.
    assertArrayEquals(new Object[] {e[3], e[1], e[2]}, tree.toArray());
    assertEquals(6, SpanningTrees.totalCost(tree, weight), 0);
  }

  @Test
  public void spanningForest() {
    Edge[] e = square();
    Node x = g.createNode();
    Node y = g.createNode();
    Edge xy = edge(x, y, 1);
    // The reverse edge would close a cycle with xy, so the forest must leave it out.
    edge(y, x, 1);
    EdgeList forest = SpanningTrees.spanningForest(g);
    // Expected in creation order: e[3] and e[4] are dropped because nodes 0 to 3 are already
    // joined by the first three edges.
    assertArrayEquals(new Object[] {e[0], e[1], e[2], xy}, forest.toArray());
  }

  @Test
  public void shortestPathTreeHangsEachNodeOnAShortestPath() {
    // from node 0: 3 at 1, 1 at 4 directly rather than 6 over 2, and 2 at 4 over 3 rather than 5
    Edge[] e = square();
    EdgeList tree = SpanningTrees.shortestPathTree(g, weight);
    assertArrayEquals(new Object[] {e[3], e[0], e[2]}, tree.toArray());
  }
}
