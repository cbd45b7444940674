/*
 * Checks the static helpers of FlowDecomposition on small directed graphs made through nodes. One
 * graph gives the decomposition into trees hanging off a core cycle, one gives chains, and others
 * cover sink and terminal search, arc reversal during traversal, and the tree and acyclicity
 * predicates. Several calls reverse edges in place, so the tests check edge ends after the call as
 * well as the returned lists.
 */
package flow.algorithms;

import static org.junit.Assert.*;

import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import org.junit.Test;

public class FlowDecompositionTest {
  Graph g = new Graph();

  Node[] nodes(int n) {
    Node[] result = new Node[n];
    for (int i = 0; i < n; i++) {
      result[i] = g.createNode();
    }
    return result;
  }

  @Test
  public void decomposeIntoTreesAtTheirRoots() {
    // a core cycle a b c with the tree a->x->{y,z}; the tree r->{s,t} with two arcs into r
    Node[] n = nodes(9);
    Node a = n[0], b = n[1], c = n[2], x = n[3], y = n[4], z = n[5], r = n[6], s = n[7], t = n[8];
    g.createEdge(a, b); g.createEdge(b, c); g.createEdge(c, a);
    Edge ax = g.createEdge(a, x);
    Edge xy = g.createEdge(x, y);
    Edge xz = g.createEdge(x, z);
    Edge rs = g.createEdge(r, s);
    Edge rt = g.createEdge(r, t);
    // The two arcs into r from the cycle leave r as the root of a tree of its own, next to the
    // tree hanging at a.
    g.createEdge(a, r); g.createEdge(c, r);
    NodeList[] trees = FlowDecomposition.findPathComponents(g);
    assertEquals(2, trees.length);
    // Each node list starts at its tree's root, and the tree at r comes before the tree at a.
    assertArrayEquals(new Object[] {r, s, t}, trees[0].toArray());
    assertArrayEquals(new Object[] {a, x, y, z}, trees[1].toArray());
    EdgeList[] arcs = FlowDecomposition.decompose(g);
    // The arc lists follow the same tree order, but within a tree they run in reverse order of
    // creation: rt before rs, and xz, xy, ax.
    assertArrayEquals(new Object[] {rt, rs}, arcs[0].toArray());
    assertArrayEquals(new Object[] {xz, xy, ax}, arcs[1].toArray());
  }

  @Test
  public void findChainsEndsEachChainAtItsOwner() {
    // a triangle o p q with the path o - l1 - l2
    Node[] n = nodes(5);
    g.createEdge(n[0], n[1]); g.createEdge(n[1], n[2]); g.createEdge(n[2], n[0]);
    g.createEdge(n[3], n[0]); g.createEdge(n[4], n[3]);
    NodeList[] chains = FlowDecomposition.findChains(g);
    assertEquals(1, chains.length);
    // The only chain runs from the far end l2 through l1 to its owner o on the triangle.
    assertArrayEquals(new Object[] {n[4], n[3], n[0]}, chains[0].toArray());
  }

  @Test
  public void sinkAndTerminal() {
    Node[] n = nodes(5);
    for (int i = 0; i < 4; i++) {
      g.createEdge(n[i], n[i + 1]);
    }
    // On the path n0..n4 findSink gives the middle node n2, and findTerminal gives the start n0.
    assertSame(n[2], FlowDecomposition.findSink(g));
    assertSame(n[0], FlowDecomposition.findTerminal(g));
    g.createEdge(n[4], n[0]);
    Node sink = g.createNode();
    g.createEdge(n[1], sink);
    // Once the path is closed into a cycle, the new node with a single in-edge is the terminal
    // found.
    assertSame(sink, FlowDecomposition.findTerminal(g));
    g.createEdge(sink, n[3]);
    // An out-edge from that node to n3 means it no longer qualifies, and n0 is returned again.
    assertSame(n[0], FlowDecomposition.findTerminal(g));
  }

  @Test
  public void reverseTraversalTurnsArcsAwayFromTheStart() {
    Node[] n = nodes(3);
    Edge xy = g.createEdge(n[0], n[1]);
    Edge zy = g.createEdge(n[2], n[1]);
    // Only zy is returned as a tree arc, and it is turned around in place to run from n1 to n2.
    assertArrayEquals(new Object[] {zy}, FlowDecomposition.treeArcsFromTerminal(g).toArray());
    assertSame(n[1], zy.source());
    assertSame(n[2], zy.target());
    EdgeList reversed = FlowDecomposition.reverseTraversal(g, n[2]);
    // Traversing back from n2 turns both edges away from it: zy back to n2->n1, and xy to n1->n0.
    assertArrayEquals(new Object[] {xy, zy}, reversed.toArray());
    assertSame(n[2], zy.source());
    assertSame(n[1], xy.source());
  }

  @Test
  public void treeTests() {
    // A graph with no nodes counts as a rooted tree.
    assertTrue(FlowDecomposition.isRootedTree(g));
    Node[] n = nodes(4);
    g.createEdge(n[0], n[1]);
    g.createEdge(n[0], n[2]);
    assertArrayEquals(new Object[] {n[1], n[2]},
        FlowDecomposition.findDegreeOneNodes(g, false).toArray());
    assertEquals(0, FlowDecomposition.findDegreeOneNodes(g, true).size());
    assertFalse(FlowDecomposition.isRootedTree(g));
    assertTrue(FlowDecomposition.hasRoot(g));
    assertFalse(FlowDecomposition.isAcyclic(g));
    g.createEdge(n[1], n[3]);
    // The arc 1->3 attaches n3, giving a tree rooted at n0 whose largest out-degree is 2, so
    // degree 2 is accepted and degree 1 is not.
    assertTrue(FlowDecomposition.isRootedTree(g));
    assertTrue(FlowDecomposition.isAcyclic(g));
    assertTrue(FlowDecomposition.isSingleSourceTreeWithDegree(g, 2));
    assertFalse(FlowDecomposition.isSingleSourceTreeWithDegree(g, 1));
    g.createEdge(n[2], n[3]);
    // A second arc into n3 gives it two parents, and all three predicates turn false.
    assertFalse(FlowDecomposition.isRootedTree(g));
    assertFalse(FlowDecomposition.hasRoot(g));
    assertFalse(FlowDecomposition.isAcyclic(g));
  }
}
