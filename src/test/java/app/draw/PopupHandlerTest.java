/*
 * Drives PopupHandler with synthetic right clicks on a shown editor and checks which menu is
 * requested for each hit and what gets selected. The anonymous subclass records each request in
 * asked and shown instead of building real menus. Clicks are given in diagram coordinates and
 * scaled by the editor's zoom of 2, all Swing work runs on the event thread, and each menu is
 * closed before the next click.
 */
package app.draw;

import static org.junit.Assert.*;

import app.graph.Edge;
import app.graph.Node;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PopupHandlerTest {
  Editor editor;
  JFrame frame;
  Tool tool;
  Node table;
  Edge group;
  Point point;
  Label label;
  String asked;
  JPopupMenu shown;
  boolean emptyMenus;

  PopupHandler handler;

  /**
   * With emptyMenus the menu has no items, which the last test uses to see the gesture end without
   * a menu.
   */
  JPopupMenu menu(String what) {
    asked = what;
    shown = new JPopupMenu();
    if (!emptyMenus) {
      shown.add(new JMenuItem(what));
    }
    return shown;
  }

  // a table at (10, 10), a group drawn straight from (100, 100) over (150, 100) to (250, 100),
  // and a label at (100, 200); the editor shows at twice the size
  @Before
  public void build() throws Exception {
    editor = new Editor();
    // At zoom 2 a diagram place (x, y) is the screen place (2x, 2y), which rightClick applies.
    editor.zoom = 2;
    table = editor.graph.createNode();
    editor.tables.set(table, new Rectangle2D.Double(10, 10, 50, 30));
    Node other = editor.graph.createNode();
    editor.tables.set(other, new Rectangle2D.Double(250, 80, 50, 40));
    BasePath path = new BasePath();
    path.start = new Point2D.Double(100, 100);
    path.end = new Point2D.Double(250, 100);
    point = new Point(path, 150, 100);
    path.points.add(point);
    group = editor.graph.createEdge(table, other);
    editor.groups.set(group, path);
    label = new Label("name", 100, 200, 40, 15);
    editor.labels.add(label);
    tool = new Tool(editor);
    // Each request text names the kind of object and its identity; the test expects the first node
    // to print as n0 and the group to have index 0.
    handler = new PopupHandler(tool) {
      public JPopupMenu menuForTable(Node t) {
        return menu("table " + t);
      }

      public JPopupMenu menuForPoint(Point p) {
        return menu("point");
      }

      public JPopupMenu menuForGroup(Edge g) {
        return menu("group " + g.index());
      }

      public JPopupMenu menuForLabel(Label l) {
        return menu("label " + l);
      }

      public JPopupMenu menuForCanvas(double x, double y) {
        return menu("canvas " + x + " " + y);
      }

      public JPopupMenu menuForBlankArea(double x, double y) {
        return menu("blank " + x + " " + y);
      }
    };
    // The frame is shown on the event thread before any test, since a popup can only be shown on a
    // component that is on screen.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame = new JFrame();
        frame.add(editor.component);
        frame.setSize(700, 500);
        frame.setVisible(true);
      }
    });
  }

  @After
  public void close() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.dispose();
      }
    });
  }

  /** A right press and release at the diagram place (x, y). */
  void rightClick(final double x, final double y) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // E.g. the diagram place (151, 101) becomes the screen place (302, 202).
        int sx = (int) (2 * x);
        int sy = (int) (2 * y);
        // Only the press carries the popup-trigger flag and the button mask; the release has no
        // modifiers.
        handler.mousePressed(new MouseEvent(editor.component, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON3_DOWN_MASK, sx, sy, 1, true, MouseEvent.BUTTON3));
        handler.mouseReleased(new MouseEvent(editor.component, MouseEvent.MOUSE_RELEASED, 0,
            0, sx, sy, 1, false, MouseEvent.BUTTON3));
      }
    });
  }

  void closeMenu() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        shown.setVisible(false);
      }
    });
  }

  @Test
  public void eachObjectGetsItsMenuAndIsSelected() throws Exception {
    // a second editor, not shown, leaves the menus on the first
    new Editor();
    rightClick(20, 20);
    assertEquals("table n0", asked);
    assertTrue(shown.isVisible());
    assertTrue(editor.selection().contains(table));
    closeMenu();
    // This is one unit from the bend point (150, 100), and the test expects the point, not the
    // group it lies on.
    rightClick(151, 101);
    assertEquals("point", asked);
    assertTrue(point.selected);
    closeMenu();
    // One unit off the straight segment from (150, 100) to (250, 100).
    rightClick(200, 101);
    assertEquals("group 0", asked);
    assertTrue(editor.selection().contains(group));
    closeMenu();
    // Inside the label's box, which spans (100, 200) to (140, 215).
    rightClick(110, 205);
    assertEquals("label name", asked);
    assertTrue(label.handle().selected);
    closeMenu();
    // Nothing lies here, so the menu for the blank area is asked, and the canvas menu once
    // canvasMode is set.
    rightClick(300, 300);
    assertEquals("blank 300.0 300.0", asked);
    closeMenu();
    editor.canvasMode = true;
    rightClick(300, 300);
    assertEquals("canvas 300.0 300.0", asked);
    closeMenu();
    // Two entries, so exactly the table and the group; the point and label report selection
    // through their own flags.
    assertEquals(2, editor.selection().size());
  }

  @Test
  public void withoutTrackingNothingIsSelected() throws Exception {
    // Menus still come up, but the hit objects are not selected.
    handler.setTracking(false);
    rightClick(20, 20);
    assertEquals("table n0", asked);
    assertTrue(shown.isVisible());
    closeMenu();
    rightClick(151, 101);
    closeMenu();
    assertTrue(editor.selection().isEmpty());
    assertFalse(point.selected);
  }

  @Test
  public void anEmptyMenuEndsTheGestureAtOnce() throws Exception {
    emptyMenus = true;
    rightClick(20, 20);
    // the very first finishGesture only resets the flag, the release then ends the gesture
    assertEquals(1, tool.finishedGestures);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // showPopupAt takes diagram coordinates: (200, 101) is the same group hit as the scaled
        // click earlier.
        handler.showPopupAt(200, 101);
      }
    });
    assertEquals("group 0", asked);
    // With an empty menu the gesture is finished at once, without a press or release.
    assertEquals(2, tool.finishedGestures);
    assertFalse(shown.isVisible());
    // Nothing is selected even though tracking is on.
    assertTrue(editor.selection().isEmpty());
  }
}
