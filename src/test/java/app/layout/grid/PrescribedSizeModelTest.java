/*
 * Checks PrescribedSizeModel on small graphs with fixed edge offsets: the side cells GraphContext
 * finds for a node, the grid ratio the model chooses from a base size of 10, and the cell sizes,
 * offsets and inclusion it gives each node until dispose.
 */
package app.layout.grid;

import static org.junit.Assert.*;

import app.geom.Point;
import app.graph.Edge;
import app.graph.Node;
import app.layout.LayoutGraph;
import app.layout.routing.core.GraphContext;
import org.junit.Test;

public class PrescribedSizeModelTest {
  @Test
  public void cellsFollowTheSizesAndTheSideCells() {
    LayoutGraph g = new LayoutGraph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    g.setSize(a, 50, 30);
    g.setSize(b, 40, 40);
    // three edges leave the right side of a, one at its middle, and enter the left of b
    for (int i = -1; i <= 1; i++) {
      Edge e = g.createEdge(a, b);
      // Offsets are taken from the node centre, so x 25 and -20 are the right side of a and the
      // left side of b, at heights -10, 0 and 10.
      g.setSourceOffset(e, new Point(25, 10 * i));
      g.setTargetOffset(e, new Point(-20, 10 * i));
    }
    GraphContext context = new GraphContext(g);
    // The test expects the three ends on a's right side to fall into cells 0, 1 and 3.
    assertArrayEquals(new int[] {0, 1, 3}, context.getSideCells(a)[GraphContext.RIGHT]);
    PrescribedSizeModel model = new PrescribedSizeModel(10);
    model.layout(context);
    // the half height 15 of a over its 3 side cells gives a grid of 5: twice as fine as 10
    assertEquals(2, model.getRatio(), 0);
    assertEquals(6, model.getCellWidth(a));
    assertEquals(4, model.getCellHeight(a));
    assertEquals(1, model.getOffsetX(a));
    assertEquals(1, model.getOffsetY(a));
    assertEquals(4, model.getCellWidth(b));
    assertEquals(0, model.getOffsetX(b));
    assertTrue(model.isIncluded(a) && model.isVisible(b));
    // c has neither edges nor a set size and is neither included nor visible.
    assertFalse(model.isIncluded(c) || model.isVisible(c));
    model.dispose();
    // After dispose the model no longer reports a as included.
    assertFalse(model.isIncluded(a));
  }

  @Test
  public void aSelfLoopTakesOneCellOnEachOfItsSides() {
    LayoutGraph g = new LayoutGraph();
    Node a = g.createNode();
    g.setSize(a, 20, 20);
    // from the middle of the right side to the middle of the top
    Edge e = g.createEdge(a, a);
    g.setSourceOffset(e, new Point(10, 0));
    g.setTargetOffset(e, new Point(0, -10));
    PrescribedSizeModel model = new PrescribedSizeModel(10);
    model.layout(new GraphContext(g));
    // One cell on each side of a 20 x 20 node fits the grid of 10, so the ratio stays 1.
    assertEquals(1, model.getRatio(), 0);
  }
}
