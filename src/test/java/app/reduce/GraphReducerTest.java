/*
 * Checks that GraphReducer takes flagged edges out of a graph with collectFlagged and puts them
 * back into an EmbeddingGraph with mergeParallel. The embedding is prepared with normalize,
 * computeFaces and an outer face, and the checks read the rotation around a node, reverse edges,
 * the outer face and the face count. The second test runs collectFlagged before the embedding is
 * built and then repeats a whole round on the same graph.
 */
package app.reduce;

import static org.junit.Assert.*;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;
import org.junit.Test;

public class GraphReducerTest {
  @Test
  public void flaggedEdgesGoBackNextToAnOutEdgeOfTheirSource() {
    // a triangle a b c with the leaf e at a, embedded with reverse edges; d is alone
    Graph g = new Graph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
    Node e = g.createNode();
    Edge ab = g.createEdge(a, b);
    g.createEdge(b, c);
    g.createEdge(c, a);
    Edge ae = g.createEdge(a, e);
    EmbeddingGraph eg = new EmbeddingGraph(g);
    eg.normalize();
    eg.computeFaces();
    eg.setOuterFace(eg.faceOf(ab));
    // The triangle splits the plane into an inner and an outer face, and the leaf edge ae lies
    // inside one of them without adding a face.
    assertEquals(2, Planarizer2Test.faces(eg));
    eg.getEdgeInfo(ae).getStyle().setType(1);
    Edge parallel = g.createEdge(a, b);
    parallel.setFlagged(true);
    Edge loose = g.createEdge(d, a);
    loose.setFlagged(true);
    GraphReducer reducer = new GraphReducer(eg);
    reducer.collectFlagged();
    // collectFlagged removes both flagged edges from the graph, so neither is present until
    // mergeParallel runs.
    assertFalse(g.containsEdge(parallel) || g.containsEdge(loose));
    reducer.mergeParallel();
    assertTrue(g.containsEdge(parallel) && g.containsEdge(loose));
    // around a: ab, ca, then the type 1 edge ae with the parallel edge right behind it
    Object[] around = new Object[4];
    ArcIterator it = a.edges();
    // The iterator advances in the loop header, so around[i] holds the i-th edge of a's rotation,
    // starting from a's first edge.
    for (int i = 0; i < 4; i++, it.next()) {
      around[i] = it.edge();
    }
    assertArrayEquals(new Object[] {ab, c.firstOutEdge(), ae, parallel}, around);
    // mergeParallel also gives every edge it puts back a reverse edge in the embedding, including
    // the one from the otherwise isolated d.
    assertNotNull(eg.getReverseEdge(parallel));
    assertNotNull(eg.getReverseEdge(loose));
    assertSame(eg.outerFace, eg.faceOf(ab));
    for (it = g.edges(); it.ok(); it.next()) {
      // Every edge, whether old or put back, must be found on the boundary of the face the
      // embedding assigns to it.
      assertTrue(eg.faceOf(it.edge()).positionOf(it.edge()) >= 0);
    }
    // Euler: 6 lines on 5 nodes
    assertEquals(3, Planarizer2Test.faces(eg));
  }

  @Test
  public void mergedParallelEdgesSplitAFace() {
    // a square with a leaf at two corners and second edges beside two of its sides: 8 lines on 6
    // nodes
    Graph g = new Graph();
    Node[] n = new Node[6];
    for (int i = 0; i < 6; i++) {
      n[i] = g.createNode();
    }
    for (int i = 0; i < 4; i++) {
      g.createEdge(n[i], n[(i + 1) % 4]);
    }
    g.createEdge(n[0], n[4]);
    g.createEdge(n[2], n[5]);
    // These two flagged edges run parallel to the square sides n0-n1 and n2-n3.
    g.createEdge(n[0], n[1]).setFlagged(true);
    g.createEdge(n[2], n[3]).setFlagged(true);
    EmbeddingGraph eg = new EmbeddingGraph(g);
    GraphReducer reducer = new GraphReducer(eg);
    // Here the flagged edges are taken out before normalize and computeFaces, so the faces are
    // computed on the square with its two leaves only.
    reducer.collectFlagged();
    eg.normalize();
    eg.computeFaces();
    reducer.mergeParallel();
    // The six lines on six nodes give two faces, and each of the two merged parallel edges splits
    // one more: 6 - 8 + 4 = 2.
    assertEquals(4, Planarizer2Test.faces(eg));
    // a second round takes the flagged edges out and puts them back once
    reducer.collectFlagged();
    reducer.mergeParallel();
    // Eight lines, each with its reverse, make 16 edges, so the second round did not add any edge
    // twice.
    assertEquals(16, g.edgeCount());
    assertEquals(4, Planarizer2Test.faces(eg));
    // a flagged edge whose source has only an in-edge goes back plainly
    g = new Graph();
    Node a = g.createNode(), b = g.createNode();
    g.createEdge(a, b);
    Edge out = g.createEdge(b, g.createNode());
    out.setFlagged(true);
    eg = new EmbeddingGraph(g);
    reducer = new GraphReducer(eg);
    reducer.collectFlagged();
    reducer.mergeParallel();
    assertNotNull(eg.getReverseEdge(out));
  }
}
