/*
 * Checks EdgeRouter on five nodes in two layers: which box side each edge end lands on for each
 * port style, that no edge passes through a node or doubles back, how self-loops nest, and how
 * compact layers give crossing edges separate lanes. route runs the router's steps with
 * BalancedLayout placing the layers in between, and the helpers read the ends and bends back from
 * the LayoutGraph.
 */
package app.layout.balance;

import static org.junit.Assert.*;

import app.geom.Point;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Node;
import app.graph.NodeList;
import app.layout.BendPath;
import app.layout.GraphKeys;
import app.layout.LayoutGraph;
import app.layout.PortStyle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import org.junit.Test;

public class EdgeRouterTest {
  LayoutGraph g = new LayoutGraph();
  Node[] n = new Node[5];

  /** Layer 0 holds n0 n1, layer 1 holds n2 n3 n4; nodes are 30 x 30. */
  NodeList[] layers() {
    for (int i = 0; i < 5; i++) {
      n[i] = g.createNode();
    }
    NodeList[] layers = {new NodeList(), new NodeList()};
    for (int i = 0; i < 5; i++) {
      // n0 and n1 go to layer 0, n2 to n4 to layer 1.
      layers[i < 2 ? 0 : 1].add(n[i]);
    }
    return layers;
  }

  /** The side of the node's box the point lies on: T(op), B(ottom), X (larger x), x (smaller x). */
  String side(Node v, Point p) {
    // Coordinates are compared exactly, so an end must sit on the box line; top and bottom are
    // checked first, so a corner reads as T or B.
    if (p.getY() == g.getY(v)) {
      return "T";
    }
    if (p.getY() == g.getY(v) + g.getHeight(v)) {
      return "B";
    }
    return p.getX() == g.getX(v) ? "x" : p.getX() == g.getX(v) + g.getWidth(v) ? "X" : "?";
  }

  String ends(Edge e) {
    // Two letters, e.g. "BT" leaves the source at its bottom and enters the target at its top.
    return side(e.source(), g.getSourcePoint(e)) + side(e.target(), g.getTargetPoint(e));
  }

  /** The ends and bends of the edge in their order. */
  Object[] points(Edge e) {
    Object[] bends = g.getBendPath(e).toArray();
    Object[] p = new Object[bends.length + 2];
    System.arraycopy(bends, 0, p, 1, bends.length);
    p[0] = g.getSourcePoint(e);
    p[p.length - 1] = g.getTargetPoint(e);
    return p;
  }

  /** No segment of the edge runs through the inside of a node's box. */
  void assertOutsideBoxes(Edge e) {
    Object[] p = points(e);
    for (int i = 0; i < 5; i++) {
      // Each box is shrunk by 0.1 on every side (30 - 2 * 0.1 = 29.8), so segments that run along
      // or end on a border do not count as crossing.
      Rectangle2D box = new Rectangle2D.Double(g.getX(n[i]) + 0.1, g.getY(n[i]) + 0.1, 29.8, 29.8);
      for (int j = 1; j < p.length; j++) {
        Line2D s = new Line2D.Double((Point) p[j - 1], (Point) p[j]);
        assertFalse("edge " + e + " crosses node " + i, box.intersectsLine(s));
      }
    }
  }

  /** The ends and bends of the edge never come back to a point they left. */
  void assertNoDetour(Edge e) {
    Object[] p = points(e);
    for (int i = 0; i < p.length; i++) {
      // j starts at i + 2, so two equal neighbouring points are allowed; only a later return to an
      // earlier point fails.
      for (int j = i + 2; j < p.length; j++) {
        assertFalse("edge " + e + " returns to " + p[i], p[i].equals(p[j]));
      }
    }
  }

  /** The router's steps in their order, with the layers laid out between them. */
  EdgeRouter route(NodeList[] layers, boolean compact) {
    EdgeRouter router = new EdgeRouter(g, g.createNodeMap(), g.createNodeMap(), g.createEdgeMap());
    router.setCompactLayers(compact);
    // routeChannels may hand back other layers, and the later steps must get those.
    layers = router.routeChannels(layers);
    new BalancedLayout().layout(g, layers);
    router.prepareChannels(layers);
    router.finishRouting(layers);
    router.dispose();
    return router;
  }

  @Test
  public void endsGoToTheSidesTheirStylesName() {
    NodeList[] layers = layers();
    // the LEFT / RIGHT edge 1 leaves n0 on a mirror within the x span of n2
    int[][] edges = {{0, 3}, {0, 2}, {1, 3}, {1, 4}, {0, 4}};
    byte[][] styles = {{PortStyle.CENTER, PortStyle.TOP}, {PortStyle.LEFT, PortStyle.RIGHT},
        {PortStyle.RIGHT, PortStyle.LEFT}, {PortStyle.TOP, PortStyle.CENTER},
        {PortStyle.NONE, PortStyle.NONE}};
    EdgeMap start = g.createEdgeMap(), end = g.createEdgeMap();
    Edge[] e = new Edge[8];
    for (int i = 0; i < 5; i++) {
      e[i] = g.createEdge(n[edges[i][0]], n[edges[i][1]]);
      start.set(e[i], PortStyle.fromByte(styles[i][0]));
      end.set(e[i], PortStyle.fromByte(styles[i][1]));
    }
    // in layer 1: an edge between neighbours, one over the layer, and a self-loop
    e[5] = g.createEdge(n[2], n[3]);
    e[6] = g.createEdge(n[2], n[4]);
    e[7] = g.createEdge(n[2], n[2]);
    g.setDataProvider(GraphKeys.START_PORT_KEY, start);
    g.setDataProvider(GraphKeys.END_PORT_KEY, end);
    EdgeRouter router = new EdgeRouter(g, g.createNodeMap(), g.createNodeMap(), g.createEdgeMap());
    // Before any routing the first layer has one lane.
    assertEquals(1, router.laneCount(0));
    router.layoutLeftPorts(layers);
    // Relative to the centre of a 30 x 30 node, (15, 0) is the middle of its right side.
    assertEquals(new Point(15, 0), g.getSourceOffset(e[1]));
    // Laying out the ports leaves the test's own start map in place.
    assertSame(start, g.getDataProvider(GraphKeys.START_PORT_KEY));
    route(layers, false);
    assertEquals(5, g.nodeCount());
    assertEquals(8, g.edgeCount());
    // E.g. edge 0 with CENTER and TOP reads "BT", edge 1 with LEFT and RIGHT reads "Xx", and edge
    // 6 from n2 over n3 to n4 enters and leaves at the top.
    String[] expected = {"BT", "Xx", "xX", "TB", "BT", "Xx", "TT", "BT"};
    for (int i = 0; i < 8; i++) {
      // Routing must keep every edge's source, including the self-loop on n2.
      assertSame(n[i < 5 ? edges[i][0] : 2], e[i].source());
      assertEquals("edge " + i, expected[i], ends(e[i]));
      assertNoDetour(e[i]);
      assertOutsideBoxes(e[i]);
    }
    assertSame(start, g.getDataProvider(GraphKeys.START_PORT_KEY));
    assertSame(end, g.getDataProvider(GraphKeys.END_PORT_KEY));
    assertTrue(((PortStyle) start.get(e[1])).isLeft());
    // with the end key alone, the start key is gone again afterwards
    g.setDataProvider(GraphKeys.START_PORT_KEY, null);
    router = new EdgeRouter(g, g.createNodeMap(), g.createNodeMap(), g.createEdgeMap());
    router.laneCount(0);
    router.layoutLeftPorts(layers);
    assertNull(g.getDataProvider(GraphKeys.START_PORT_KEY));
  }

  /**
   * The test fails if routing takes longer than five seconds.
   */
  @Test(timeout = 5000)
  public void selfLoopsNestBesideTheirNode() {
    // n0 and n2, whose only edges are two and one self-loops, have their neighbours at the
    // spacing of 20
    NodeList[] layers = layers();
    Edge[] loops = {g.createEdge(n[0], n[0]), g.createEdge(n[0], n[0]), g.createEdge(n[2], n[2])};
    route(layers, false);
    assertEquals(3, g.edgeCount());
    for (int i = 0; i < 3; i++) {
      Node v = loops[i].source();
      // Node indices match array positions because the nodes were made in order, so the neighbour
      // of n0 is n1 and of n2 is n3.
      Node next = n[v.index() + 1];
      // Each loop leaves below its node and comes back in from above, with one bend below, one to
      // the right between the node and its neighbour, and one above.
      assertEquals("BT", ends(loops[i]));
      BendPath bends = g.getBendPath(loops[i]);
      assertEquals(4, bends.size());
      assertTrue(bends.getPoint(0).getY() > g.getY(v) + 30);
      assertTrue(bends.getPoint(2).getY() < g.getY(v));
      double x = bends.getPoint(1).getX();
      assertTrue(x > g.getX(v) + 30 && x < g.getX(next));
    }
    // The second loop on n0 nests inside the first, whose vertical part lies further right.
    assertTrue(g.getBendPath(loops[0]).getPoint(1).getX() > g.getBendPath(loops[1]).getPoint(1).getX());
  }

  @Test
  public void withoutStylesEdgesLeaveBelowAndComeInAbove() {
    NodeList[] layers = layers();
    Edge ac = g.createEdge(n[0], n[2]);
    Edge bc = g.createEdge(n[1], n[2]);
    route(layers, false);
    assertEquals("BT", ends(ac));
    assertEquals("BT", ends(bc));
    // A straight edge between the layers needs no bends.
    assertEquals(0, g.getBendPath(ac).size());
  }

  @Test
  public void compactLayersGiveCrossingEdgesTheirOwnLanes() {
    NodeList[] layers = layers();
    Edge ad = g.createEdge(n[0], n[3]);
    Edge bc = g.createEdge(n[1], n[2]);
    // nodes wider than high: the lanes still lie between the bottom of n0 and the top of n2
    g.setSize(n[0], 60, 30);
    g.setSize(n[1], 60, 30);
    route(layers, true);
    double y1 = g.getBendPath(ad).getPoint(0).getY();
    double y2 = g.getBendPath(bc).getPoint(0).getY();
    // The first two bends of ad share a y, a horizontal run in its lane; the crossing edge bc must
    // get a lane at another y.
    assertEquals(y1, g.getBendPath(ad).getPoint(1).getY(), 0);
    assertTrue(y1 != y2);
    for (int i = 0; i < 2; i++) {
      double y = i == 0 ? y1 : y2;
      assertTrue(y > g.getY(n[0]) + 30 && y < g.getY(n[2]));
    }
  }
}
