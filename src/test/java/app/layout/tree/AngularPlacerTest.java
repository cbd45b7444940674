package app.layout.tree;

import static org.junit.Assert.*;

import app.geom.Point;
import app.graph.Node;
import app.layout.LayoutGraph;
import org.junit.Test;

public class AngularPlacerTest {
  @Test
  public void placesEachLevelOnARingWithinTheAngle() {
    LayoutGraph g = new LayoutGraph();
    Node leaf = g.createNode();
    Node root = g.createNode();
    Node mid = g.createNode();
    Node other = g.createNode();
    g.createEdge(root, mid);
    g.createEdge(mid, leaf);
    g.createEdge(root, other);
    g.setSize(other, 40, 10);
    AngularPlacer placer = new AngularPlacer();
    placer.setAngle(90);
    placer.place(g);
    assertEquals(new Point(0, 0), g.getCenter(root));
    // rings 60 apart: the largest node is 40 wide; mid and other split the 90 degrees
    Point m = g.getCenter(mid);
    Point l = g.getCenter(leaf);
    assertEquals(60, m.distance(0, 0), 1e-9);
    assertEquals(120, l.distance(0, 0), 1e-9);
    assertEquals(-22.5, Math.toDegrees(Math.atan2(m.getY(), m.getX())), 1e-9);
    assertEquals(-22.5, Math.toDegrees(Math.atan2(l.getY(), l.getX())), 1e-9);
    Point o = g.getCenter(other);
    assertEquals(22.5, Math.toDegrees(Math.atan2(o.getY(), o.getX())), 1e-9);
  }
}
