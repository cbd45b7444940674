/*
 * Keeps a Graph whose nodes map to Rectangle2D boxes in tables and whose edges map to BasePath
 * paths in groups, plus free labels, a zoom and a selection. The component scales by zoom and
 * paints boxes, then paths, in graph order. beginChange and endChange nest, and only the outermost
 * end repaints. hitAt searches boxes, control points, paths and labels in diagram coordinates, and
 * each kind is found on its own.
 */
package app.draw;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;
import javax.swing.JComponent;

/***************************************************************************
* A diagram whose graph nodes are tables with a box each and whose edges
* are groups drawn as paths, with labels, a selection and the Swing
* component it is shown on.
*/

public class Editor {
    /** How far from a control point a press still hits it. */
    static final double POINT_REACH = 4;

    Graph graph = new Graph();
    /**
     * Painting and hitAt cast every node's value to Rectangle2D, so each node needs a box here.
     */
    NodeMap tables = graph.createNodeMap();
    /**
     * Each edge needs a BasePath here, for the same reason.
     */
    EdgeMap groups = graph.createEdgeMap();
    /**
     * Label objects, searched in list order by hitAt.
     */
    Vector labels = new Vector();
    /**
     * Screen coordinates are diagram coordinates times zoom; Interaction divides by it and Popups
     * multiplies by it.
     */
    double zoom = 1;
    boolean canvasMode;
    /**
     * Holds nodes and edges in the order they were selected; selecting one twice changes nothing.
     */
    private Set selection = new LinkedHashSet();
    /**
     * How many beginChange calls are still open.
     */
    private int changeDepth;

    JComponent component = new JComponent() {
        protected void paintComponent(Graphics g)
        {
            Graphics2D g2 = (Graphics2D) g;
            // Scaling first lets every box and path be drawn in diagram coordinates: at zoom 2, a
            // box at (10, 10) shows at (20, 20).
            g2.scale(zoom, zoom);
            for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
                g2.draw((Rectangle2D) tables.get(it.node()));
            }
            // Paths are drawn after the boxes, so they lie on top of them.
            for (ArcIterator it = graph.edges(); it.ok(); it.next()) {
                ((BasePath) groups.get(it.edge())).draw(g2);
            }
        }
    };

    public Set selection()
    {
        return selection;
    }

    public void setSelected(Node n, boolean selected)
    {
        select(n, selected);
    }

    public void setSelected(Edge e, boolean selected)
    {
        select(e, selected);
    }

    private void select(Object o, boolean selected)
    {
        if (selected) {
            selection.add(o);
        } else {
            selection.remove(o);
        }
    }

    public void beginChange()
    {
        changeDepth++;
    }

    /** Ends a change; the outermost end shows the diagram anew. */
    public void endChange()
    {
        // Calls must pair with beginChange: begin, begin, end, end repaints once, at the second
        // end.
        if (--changeDepth == 0) {
            component.repaint();
        }
    }

    public boolean isCanvasMode()
    {
        return canvasMode;
    }

    /** The table, control point, group and label at the diagram place (x, y), where there is one. */
    Hit hitAt(double x, double y)
    {
        Node table = null;
        // The first node in graph order whose box contains the place wins, and the loop stops
        // there.
        for (NodeIterator it = graph.nodes(); it.ok() && table == null; it.next()) {
            if (((Rectangle2D) tables.get(it.node())).contains(x, y)) {
                table = it.node();
            }
        }
        Point point = null;
        Edge group = null;
        for (ArcIterator it = graph.edges(); it.ok(); it.next()) {
            BasePath path = (BasePath) groups.get(it.edge());
            // Once a point is found, the later paths skip this search, so the first point in edge
            // order wins.
            for (PointCursor pc = path.pointCursor(); pc.hasNext() && point == null; pc.next()) {
                // Straight-line distance: a point at (3, 4) is 5 from a press at (0, 0), beyond
                // POINT_REACH, so it is not hit.
                if (Math.hypot(pc.current().x() - x, pc.current().y() - y) <= POINT_REACH) {
                    point = pc.current();
                }
            }
            // The first edge whose path is hit is kept; later paths are still searched for control
            // points.
            if (group == null && path.hitTest(x, y)) {
                group = it.edge();
            }
        }
        Label label = null;
        for (int i = 0; i < labels.size() && label == null; i++) {
            if (((Label) labels.get(i)).bounds.contains(x, y)) {
                label = (Label) labels.get(i);
            }
        }
        // Any of the four may be null when nothing of that kind lies at the place.
        return new Hit(table, point, group, label);
    }
}
