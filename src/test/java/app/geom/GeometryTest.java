package app.geom;

import static org.junit.Assert.*;

import app.graph.ComponentList;
import org.junit.Test;

public class GeometryTest {
  @Test
  public void convexHullDropsInnerPoints() {
    ComponentList points = new ComponentList();
    double[][] xy = {{0, 0}, {2, 1}, {4, 0}, {1, 1}, {4, 4}, {0, 4}, {2, 4}};
    for (int i = 0; i < xy.length; i++) {
      points.add(new Point(xy[i][0], xy[i][1]));
    }
    assertArrayEquals(new Object[] {new Point(0, 0), new Point(4, 0), new Point(4, 4),
        new Point(0, 4)}, Geometry.convexHull(points).toArray());
  }
}
