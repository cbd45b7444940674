/*
 * Checks PartitionRefiner on a triangle and a square that share cut node 2. describe prints the
 * subnodes of each quotient node, then each quotient edge as source>target:subedge indices. The
 * edges are made in the order of the array, so their indices run 0 to 6 along it: triangle edges 0
 * to 2, with 1 and 2 touching node 2, and square edges 3 to 6, with 3 and 6 touching node 2. The
 * tests compare plain mode, split mode with its follow-up steps, and groups built directly from
 * Reachability's components.
 */
package app.reduce.partition;

import static org.junit.Assert.*;

import app.graph.ArcIterator;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import flow.algorithms.Reachability;
import org.junit.Before;
import org.junit.Test;

public class PartitionRefinerTest {
  Graph g = new Graph();

  // the triangle 0 1 2 and the square 2 3 5 4 share the cut node 2
  @Before
  public void build() {
    Node[] n = new Node[6];
    for (int i = 0; i < 6; i++) {
      n[i] = g.createNode();
    }
    int[][] edges = {{0, 1}, {1, 2}, {2, 0}, {2, 3}, {3, 5}, {5, 4}, {4, 2}};
    for (int i = 0; i < edges.length; i++) {
      g.createEdge(n[edges[i][0]], n[edges[i][1]]);
    }
  }

  /** The subnodes of each quotient node, then each quotient edge with its subedges. */
  String describe(PartitionRefiner pr) {
    String s = "";
    for (NodeIterator it = pr.nodes(); it.ok(); it.next()) {
      s += indices(pr.getNodeGroup(it.node()).nodes()) + " ";
    }
    s += "|";
    for (ArcIterator it = pr.edges(); it.ok(); it.next()) {
      s += " " + it.edge().source().index() + ">" + it.edge().target().index() + ":"
          + edgeIndices(pr.getEdgeGroup(it.edge()).edges());
    }
    return s;
  }

  String indices(NodeIterator it) {
    String s = "";
    for (; it.ok(); it.next()) {
      s += it.node().index();
    }
    return s;
  }

  String edgeIndices(ArcIterator it) {
    String s = "";
    for (; it.ok(); it.next()) {
      s += it.edge().index();
    }
    return s;
  }

  @Test
  public void plainModeGivesTheCutNodeToTheLargestBlock() {
    PartitionRefiner pr = new PartitionRefiner(g);
    pr.run(PartitionRefiner.MODE_PLAIN);
    // The square's four nodes outnumber the triangle's three, so node 2 joins the square, and the
    // triangle edges 1 and 2 at node 2 form the quotient edge 0>1.
    assertEquals("2354 01 | 0>1:12", describe(pr));
    // nodes without edges make no part and no quotient node
    Graph h = new Graph();
    h.createNode();
    h.createNode();
    pr = new PartitionRefiner(h);
    pr.run(PartitionRefiner.MODE_PLAIN);
    // With no edges the refiner builds no quotient node and no quotient edge, so only the
    // separator is printed.
    assertEquals("|", describe(pr));
  }

  @Test
  public void splitModeGivesTheCutNodeItsOwnNode() {
    PartitionRefiner pr = new PartitionRefiner(g);
    pr.run(PartitionRefiner.MODE_SPLIT);
    // Node 2 forms quotient node 0. Edges 3 and 6 link it to the square, edges 1 and 2 link it to
    // the triangle, and both quotient edges point at node 0.
    assertEquals("2 354 01 | 1>0:36 2>0:12", describe(pr));
    pr.buildNodeEdges();
    // The quotient node holding only the cut node has no inner edges, while the square's node
    // keeps edges 4 and 5, the two that avoid node 2.
    assertEquals("", edgeIndices(pr.getNodeEdges(pr.firstNode()).edges()));
    assertEquals("45", edgeIndices(pr.getNodeEdges(pr.nodeArray()[1]).edges()));
    // the far ends of the edges at the cut node are chained: 3-4 is new, 1-0 too
    pr.markRemovable();
    // markRemovable adds the two chaining edges to the seven originals, making 9.
    assertEquals(9, g.edgeCount());
    pr.removeMarked();
    assertEquals(7, g.edgeCount());
    // After removeMarked seven edges remain, and their indices run 0 to 6 in order.
    assertEquals("0123456", edgeIndices(g.edges()));
  }

  @Test
  public void buildGroupsLinksEachBlockToTheCutNode() {
    PartitionRefiner pr = new PartitionRefiner(g);
    NodeMap cut = g.createNodeMap();
    EdgeMap comp = g.createEdgeMap();
    // computeComponents marks the cut nodes in cut and a component number per edge in comp, and
    // returns how many components there are.
    int size = Reachability.computeComponents(g, comp, cut);
    pr.buildGroups(cut, Reachability.componentEdgeLists(g, comp, size));
    // one edge from the cut node to each part's node, holding all edges between them
    assertEquals("2 354 01 | 0>1:36 0>2:12", describe(pr));
  }
}
