/*
 * Holds the result of one Editor.hitAt search: the table node, control point, group edge and label
 * found at a place. Each is null when nothing of its kind lies there, and none is changed after
 * construction.
 */
package app.draw;

import app.graph.Edge;
import app.graph.Node;

/***************************************************************************
* What lies at a place of the diagram, each kind found on its own.
*/

public class Hit {
    private Node node;
    private Point point;
    private Edge edge;
    private Label label;

    Hit(Node node, Point point, Edge edge, Label label)
    {
        this.node = node;
        this.point = point;
        this.edge = edge;
        this.label = label;
    }

    public Node node()
    {
        return node;
    }

    public Point point()
    {
        return point;
    }

    public Edge edge()
    {
        return edge;
    }

    public Label label()
    {
        return label;
    }
}
