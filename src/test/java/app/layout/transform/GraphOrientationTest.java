/*
 * Checks GraphOrientation on two nodes joined by one bent edge: flips and rotation about the
 * centre of the bounding box, scaling with and without node sizes, alignment to the best angle,
 * fitting into a box and translation. Each test compares node centres, the first bend and the edge
 * offsets after doLayout or a static helper.
 */
package app.layout.transform;

import static org.junit.Assert.*;

import app.geom.Point;
import app.graph.Edge;
import app.graph.Node;
import app.layout.LayoutGraph;
import java.awt.Rectangle;
import org.junit.Before;
import org.junit.Test;

public class GraphOrientationTest {
  LayoutGraph g;
  Node a, b;
  Edge e;
  GraphOrientation go = new GraphOrientation();

  // a 20 x 10 at (10, 20), b 40 x 20 at (110, 70), the edge bent at (10, 70):
  // the bounding box is (0, 15, 130, 65)
  @Before
  public void build() {
    g = new LayoutGraph();
    a = g.createNode();
    b = g.createNode();
    g.setSize(a, 20, 10);
    g.setSize(b, 40, 20);
    g.setCenter(a, 10, 20);
    g.setCenter(b, 110, 70);
    e = g.createEdge(a, b);
    // Offsets are relative to the node centres.
    g.setSourceOffset(e, new Point(5, 2));
    g.setTargetOffset(e, new Point(-10, 0));
    g.getBendPath(e).add(10, 70);
  }

  void assertPoint(double x, double y, Point p) {
    assertEquals(x, p.getX(), 1e-9);
    assertEquals(y, p.getY(), 1e-9);
  }

  void assertLayout(double ax, double ay, double bx, double by, double px, double py) {
    assertPoint(ax, ay, g.getCenter(a));
    assertPoint(bx, by, g.getCenter(b));
    assertPoint(px, py, g.getBendPath(e).getPoint(0));
  }

  @Test
  public void flipVertical() {
    go.setMode(GraphOrientation.FLIP_VERTICAL);
    go.doLayout(g);
    // Flipping mirrors y about the box middle 47.5: a's 20 becomes 95 - 20 = 75 and the bend's 70
    // becomes 25. The y of the source offset changes sign and the bounding box stays the same.
    assertLayout(10, 75, 110, 25, 10, 25);
    assertPoint(5, -2, g.getSourceOffset(e));
    assertPoint(-10, 0, g.getTargetOffset(e));
    assertEquals(new Rectangle(0, 15, 130, 65), g.getBoundingBox());
  }

  @Test
  public void flipHorizontal() {
    go.setMode(GraphOrientation.FLIP_HORIZONTAL);
    go.doLayout(g);
    // Mirrors x about 65: a's 10 becomes 130 - 10 = 120 and b's 110 becomes 20; x offsets change
    // sign.
    assertLayout(120, 20, 20, 70, 120, 70);
    assertPoint(-5, 2, g.getSourceOffset(e));
    assertPoint(10, 0, g.getTargetOffset(e));
  }

  @Test
  public void rotateAboutTheBoxCentre() {
    go.setMode(GraphOrientation.ROTATE);
    go.setAngle(90);
    go.doLayout(g);
    // the centre is (65, 47.5)
    assertLayout(92.5, -7.5, 42.5, 92.5, 42.5, -7.5);
    // Offsets keep their values when the layout turns.
    assertPoint(5, 2, g.getSourceOffset(e));
  }

  @Test
  public void scale() {
    go.setScale(2);
    go.doLayout(g);
    // Distances from the centre (65, 47.5) double: a's x becomes 65 + 2 * -55 = -45. The node size
    // stays 20 because node scaling is off.
    assertLayout(-45, -7.5, 155, 92.5, -45, 92.5);
    assertEquals(20, g.getWidth(a), 0);
    go.setScale(0.5, 1);
    go.setScaleNodes(true);
    go.doLayout(g);
    assertEquals(10, g.getWidth(a), 0);
    assertEquals(10, g.getHeight(a), 0);
    // The new box runs from x -55 to 175, centred at 60, so a moves to 60 + 0.5 * (-45 - 60) = 7.5
    // while y stays.
    assertPoint(7.5, -7.5, g.getCenter(a));
  }

  @Test
  public void emptyBoxIsLeftAlone() {
    LayoutGraph flat = new LayoutGraph();
    Node n = flat.createNode();
    flat.setSize(n, 0, 0);
    flat.setCenter(n, 5, 5);
    go.setMode(GraphOrientation.FLIP_VERTICAL);
    go.doLayout(flat);
    // A zero-size node gives an empty box, and doLayout leaves it where it is.
    assertPoint(5, 5, flat.getCenter(n));
  }

  @Test
  public void alignToTheBestAngle() {
    // the centres lie on a line of length 100; for a width twice the height the rule tries
    // multiples of 10 degrees and |cos| - 2 |sin| is smallest at 30 (or at 210, its twin)
    g.setCenter(b, 110, 20);
    g.getBendPath(e).clear();
    assertEquals(30, GraphOrientation.findBestAngle(g, 2, 1) % 180, 0);
    double angle = GraphOrientation.alignGraph(g, 2, 1);
    double turn = Math.toRadians(angle);
    // the box was (0, 10, 130, 20) with the centre (65, 20)
    assertPoint(65 - 55 * Math.cos(turn), 20 - 55 * Math.sin(turn), g.getCenter(a));
    // A graph without nodes gives the angle 0.
    assertEquals(0, GraphOrientation.findBestAngle(new LayoutGraph(), 2, 1), 0);
  }

  @Test
  public void fitIntoBoxAndTranslate() {
    double[] factors = GraphOrientation.fitIntoBox(g, new Rectangle(0, 0, 260, 115));
    // Node sizes stay and only the spans between centres stretch: x 100 * 2.3 + 30 = 260 and y 50
    // * 2 + 15 = 115.
    assertArrayEquals(new double[] {2.3, 2}, factors, 1e-9);
    assertLayout(10, 5, 240, 105, 10, 105);
    assertEquals(new Rectangle(0, 0, 260, 115), g.getBoundingBox());
    GraphOrientation.translate(g, 1, -5);
    assertLayout(11, 0, 241, 100, 11, 100);
    // Translating moves centres and bends but not the offsets.
    assertPoint(5, 2, g.getSourceOffset(e));
    // a single node keeps its size and only moves into the box
    g = new LayoutGraph();
    a = g.createNode();
    g.setSize(a, 20, 10);
    g.setCenter(a, 50, 50);
    factors = GraphOrientation.fitIntoBox(g, new Rectangle(0, 0, 100, 100));
    assertArrayEquals(new double[] {1, 1}, factors, 0);
    // The factors stay 1 and the box moves to the origin, so the centre becomes half the size,
    // (10, 5).
    assertPoint(10, 5, g.getCenter(a));
  }
}
