package app.graph;

import static org.junit.Assert.*;

import java.util.Comparator;
import org.junit.Test;

public class GraphTest {
  @Test
  public void removalKeepsIndicesDenseAndElementsReusable() {
    Graph g = new Graph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c), ca = g.createEdge(c, a);
    NodeMap m = g.createNodeMap();
    m.setInt(b, 7);
    g.removeNode(b);
    assertEquals(2, g.nodeCount());
    assertEquals(1, c.index());
    assertEquals(0, ca.index());
    assertFalse(g.containsEdge(ab) || g.containsEdge(bc));
    assertEquals(1, a.degree());
    g.addNode(b);
    g.addEdge(ab);
    assertEquals(2, b.index());
    assertEquals(1, ab.index());
    assertSame(ab, a.edgeTo(b));
    assertEquals(7, m.getInt(b));
    g.reverseEdge(ca);
    assertSame(ca, c.edgeFrom(a));
    assertEquals(0, ca.index());
    assertEquals(1, c.inDegree());
  }

  @Test
  public void sortingKeepsEdgeLinks() {
    Graph g = new Graph();
    Node a = g.createNode();
    Edge e0 = g.createEdge(a, g.createNode()), e1 = g.createEdge(a, g.createNode()),
        e2 = g.createEdge(a, g.createNode());
    a.sortOutEdges(new Comparator() {
      public int compare(Object x, Object y) {
        return ((Edge) y).index() - ((Edge) x).index();
      }
    });
    assertSame(e2, a.firstOutEdge());
    assertSame(e1, e2.nextOutEdge());
    assertSame(e0, e1.nextOutEdge());
    assertNull(e0.nextOutEdge());
    g.removeEdge(e1);
    assertSame(e0, e2.nextOutEdge());
  }

  @Test
  public void listEditing() {
    ComponentList l = new ComponentList();
    l.add("b");
    l.push("a");
    l.insertBefore("d", -1);
    l.insertAfter("c", 1);
    ListCursor cur = l.cursor();
    l.remove("b");
    assertEquals(4, cur.size());
    assertArrayEquals(new Object[] {"a", "c", "d"}, l.toArray());
    assertEquals(2, l.positionOf("d"));
    assertNull(l.elementAt(3));
    ComponentList other = new ComponentList();
    other.add("e");
    l.splice(other);
    assertTrue(other.isEmpty());
    assertEquals("e", l.last());
    assertEquals("a", l.pop());
  }
}
