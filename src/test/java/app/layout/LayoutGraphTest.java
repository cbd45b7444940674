package app.layout;

import static org.junit.Assert.*;

import app.geom.Point;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.Node;
import org.junit.Test;

public class LayoutGraphTest {
  @Test
  public void pathRunsFromSourcePointOverBendsToTargetPoint() {
    LayoutGraph g = new LayoutGraph();
    Node a = g.createNode(), b = g.createNode();
    g.setCenter(a, 0, 0);
    g.setCenter(b, 100, 0);
    g.setSize(b, 40, 20);
    assertEquals(80, g.getX(b), 0);
    Edge e = g.createEdge(a, b);
    PointList path = new PointList();
    path.add(new Point(15, 0));
    path.add(new Point(50, 50));
    path.add(new Point(80, 5));
    g.setPath(e, path);
    assertEquals(new Point(15, 0), g.getSourceOffset(e));
    assertEquals(new Point(-20, 5), g.getTargetOffset(e));
    assertEquals(1, g.getBendPath(e).size());
    g.setCenter(a, 0, 10);
    assertArrayEquals(new Object[] {new Point(15, 10), new Point(50, 50), new Point(80, 5)},
        g.getPath(e).toArray());
    assertEquals(new java.awt.Rectangle(-15, -10, 135, 60), g.getBoundingBox());
  }
}
