/*
 * Logs every callback of GraphTraversal into one string, so a test can compare the whole sequence
 * of a depth-first run. Discovery and finish times are counted separately, and each logged arc
 * carries its index: ab 0, bc 1, ca 2, ad 3, yz 4. The second test switches to runFrom with
 * reverse traversal and visitAll off, and reuses the same recorder across two runs.
 */
package flow.algorithms;

import static org.junit.Assert.*;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;
import org.junit.Before;
import org.junit.Test;

public class GraphTraversalTest {
  Graph g;
  Node a, b, c, d, y, z;
  Edge ab, bc, ca, ad, yz;
  StringBuffer log = new StringBuffer();

  /**
   * Each entry ends with a semicolon; nodes print as n plus their index, and arcs are logged as
   * tree or back with the edge index.
   */
  GraphTraversal recorder = new GraphTraversal() {
    protected void onRoot(Node w) {
      log.append("root " + w + ";");
    }

    protected void onDiscover(Node w, int dis) {
      log.append("d " + w + " " + dis + ";");
    }

    protected void onFinish(Node w, int dis, int f) {
      log.append("f " + w + " " + dis + "/" + f + ";");
    }

    protected void onTreeArc(Edge e, Node adj, boolean forward) {
      log.append((forward ? "tree " : "back ") + e.index() + ";");
    }
  };

  // a cycle a b c with a->d, and y->z apart
  @Before
  public void build() {
    g = new Graph();
    a = g.createNode(); b = g.createNode(); c = g.createNode(); d = g.createNode();
    y = g.createNode(); z = g.createNode();
    ab = g.createEdge(a, b); bc = g.createEdge(b, c); ca = g.createEdge(c, a);
    // yz is created from z to y, even though its name says otherwise.
    ad = g.createEdge(a, d); yz = g.createEdge(z, y);
  }

  @Test
  public void runVisitsAllNodesAlongAllEdges() {
    recorder.run(g);
    // The first component starts at n0 and logs no root entry. ca shows up as a back arc. A root
    // entry appears only for n4, which the first search did not reach.
    assertEquals("d n0 1;tree 0;d n1 2;tree 1;d n2 3;back 2;f n2 3/1;f n1 2/2;tree 3;d n3 4;"
        + "f n3 4/3;f n0 1/4;root n4;d n4 5;tree 4;d n5 6;f n5 6/5;f n4 5/6;", log.toString());
  }

  @Test
  public void runFromFollowsOutEdgesOnlyWhenReverse() {
    recorder.setVisitAll(false);
    recorder.setReverse(true);
    recorder.runFrom(g, c);
    assertEquals("d n2 1;tree 2;d n0 2;tree 0;d n1 3;back 1;f n1 3/1;tree 3;d n3 4;f n3 4/2;"
        + "f n0 2/3;f n2 1/4;", log.toString());
    log.setLength(0);
    recorder.runFrom(g, y);
    // From y, the edge z->y is not followed, so y is discovered and finished alone.
    assertEquals("d n4 1;f n4 1/1;", log.toString());
  }
}
