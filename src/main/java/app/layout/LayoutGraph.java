/*
 * Keeps all geometry in node and edge maps created on the graph itself: a NodeBox per node and,
 * per edge, two end offsets, the bend path and a slot for bends put aside. Every centre, point and
 * size accessor derives from the box, so whatever moves the box moves them too. End points are
 * computed only when read, from the stored offsets and the current centres, so moving a node
 * carries its edge ends along while bends stay where they are.
 */
package app.layout;

import app.geom.Extent;
import app.geom.Point;
import app.geom.PointIterator;
import app.geom.PointList;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;

import java.awt.Rectangle;

/**
 * A graph with a layout: a box per node, and per edge the offsets of its ends
 * from the centres of its nodes and its bends. The path of an edge is its
 * bends, in absolute coordinates; its ends are the node centres plus the offsets.
 */
public class LayoutGraph extends Graph {
  /** The size of a node that was given none. */
  static final double DEFAULT_SIZE = 30;

  private NodeMap boxes = createNodeMap();
  private EdgeMap sourceOffsets = createEdgeMap();
  private EdgeMap targetOffsets = createEdgeMap();
  private EdgeMap bends = createEdgeMap();
  private EdgeMap keptBends = createEdgeMap();

  public NodeBox getNodeBox(Object n) {
    // A node never given a box gets a DEFAULT_SIZE square at the origin, stored so that later
    // changes to it stick.
    NodeBox box = (NodeBox) boxes.get(n);
    if (box == null) {
      box = new NodeBox(DEFAULT_SIZE, DEFAULT_SIZE);
      boxes.set((Node) n, box);
    }
    return box;
  }

  public double getX(Node n) {
    return getNodeBox(n).getX();
  }

  public double getY(Node n) {
    return getNodeBox(n).getY();
  }

  public double getWidth(Node n) {
    return getNodeBox(n).getWidth();
  }

  public double getHeight(Node n) {
    return getNodeBox(n).getHeight();
  }

  public Extent getNodeSize(Node n) {
    return new Extent(getWidth(n), getHeight(n));
  }

  public double getCenterX(Node n) {
    return getX(n) + getWidth(n) / 2;
  }

  public double getCenterY(Node n) {
    return getY(n) + getHeight(n) / 2;
  }

  public Point getCenter(Node n) {
    return new Point(getCenterX(n), getCenterY(n));
  }

  public void setCenter(Node n, double x, double y) {
    // Converts centre to corner: a 30 by 40 node centred at (100, 50) gets its corner at (85, 30).
    getNodeBox(n).setLocation(x - getWidth(n) / 2, y - getHeight(n) / 2);
  }

  public void setCenter(Node n, Point p) {
    setCenter(n, p.getX(), p.getY());
  }

  /** Moves the upper left corner of the node's box to (x, y). */
  public void setLocation(Node n, double x, double y) {
    getNodeBox(n).setLocation(x, y);
  }

  public void setLocation(Node n, Point p) {
    setLocation(n, p.getX(), p.getY());
  }

  public void translateNode(Node n, double dx, double dy) {
    setCenter(n, getCenterX(n) + dx, getCenterY(n) + dy);
  }

  /** Gives the node a new size about its centre. */
  public void setSize(Node n, double width, double height) {
    // The centre is read first because NodeBox.setSize keeps the corner; re-centring makes the
    // node grow evenly, so a node 30 wide centred at 50 becomes 50 wide, from 25 to 75.
    double x = getCenterX(n);
    double y = getCenterY(n);
    getNodeBox(n).setSize(width, height);
    setCenter(n, x, y);
  }

  public Point getSourceOffset(Edge e) {
    Point p = (Point) sourceOffsets.get(e);
    // A missing offset reads as a new zero point that is not stored; changing that object has no
    // effect, so use setSourceOffset.
    return p == null ? new Point() : p;
  }

  public Point getTargetOffset(Edge e) {
    Point p = (Point) targetOffsets.get(e);
    return p == null ? new Point() : p;
  }

  public void setSourceOffset(Edge e, Point p) {
    sourceOffsets.set(e, p);
  }

  public void setTargetOffset(Edge e, Point p) {
    targetOffsets.set(e, p);
  }

  public Point getSourcePoint(Edge e) {
    Point p = getSourceOffset(e);
    // Offset (5, -15) on a node centred at (100, 50) gives the end (105, 35).
    return new Point(getCenterX(e.source()) + p.getX(), getCenterY(e.source()) + p.getY());
  }

  public Point getTargetPoint(Edge e) {
    Point p = getTargetOffset(e);
    return new Point(getCenterX(e.target()) + p.getX(), getCenterY(e.target()) + p.getY());
  }

  public void setSourcePoint(Edge e, Point p) {
    // Stored relative to the current centre, so the end follows the node when the node moves
    // later.
    setSourceOffset(e, new Point(p.getX() - getCenterX(e.source()), p.getY() - getCenterY(e.source())));
  }

  public void setTargetPoint(Edge e, Point p) {
    setTargetOffset(e, new Point(p.getX() - getCenterX(e.target()), p.getY() - getCenterY(e.target())));
  }

  /** The bends of the edge themselves; changing them changes the edge. */
  public BendPath getBendPath(Object e) {
    BendPath path = (BendPath) bends.get(e);
    // Stored on first access so callers can add bends to the returned path directly.
    if (path == null) {
      path = new BendPath();
      bends.set((Edge) e, path);
    }
    return path;
  }

  /** The ends of the edge as a router sets them, one port at a time. */
  public EdgeLayout getEdgeLayout(Edge e) {
    return new EdgeLayout(e);
  }

  /** Takes the bends off the edge and keeps them for applyBends. */
  public void removeBends(Edge e) {
    // The old path object is set aside and an empty one takes its place; bends added before
    // applyBends go to the new path and are dropped when the old one returns.
    keptBends.set(e, getBendPath(e));
    bends.set(e, new BendPath());
  }

  /** Gives the edge back the bends removeBends took off. */
  public void applyBends(Edge e) {
    if (keptBends.get(e) != null) {
      bends.set(e, keptBends.get(e));
      keptBends.set(e, null);
    }
  }

  /** A copy of the path of the edge, its bends. */
  public PointList getPath(Edge e) {
    PointList path = new PointList();
    path.add(getBendPath(e).points());
    return path;
  }

  /** Gives the edge the points of the list as its bends. */
  public void setPath(Edge e, PointList path) {
    BendPath points = new BendPath();
    // The edge gets a new BendPath, so later changes to the given list do not alter the edge.
    points.add(path.points());
    bends.set(e, points);
  }

  /** The smallest rectangle that holds all node boxes and bends. */
  public Rectangle getBoundingBox() {
    // Starting at the extreme doubles lets the first box or bend set each bound; edge end points
    // are not counted, only bends.
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (NodeIterator it = nodes(); it.ok(); it.next()) {
      NodeBox box = getNodeBox(it.node());
      minX = Math.min(minX, box.getX());
      minY = Math.min(minY, box.getY());
      maxX = Math.max(maxX, box.getX() + box.getWidth());
      maxY = Math.max(maxY, box.getY() + box.getHeight());
    }
    for (ArcIterator it = edges(); it.ok(); it.next()) {
      for (PointIterator pi = getBendPath(it.edge()).points(); pi.ok(); pi.next()) {
        minX = Math.min(minX, pi.point().getX());
        minY = Math.min(minY, pi.point().getY());
        maxX = Math.max(maxX, pi.point().getX());
        maxY = Math.max(maxY, pi.point().getY());
      }
    }
    // Still crossed only when there was no node and no bend, which gives an empty rectangle at the
    // origin.
    if (minX > maxX) {
      return new Rectangle();
    }
    // Rounds outward: a box from x 10.5 to 40.5 plus a bend at x 60.2 give x 10 and width 61 - 10
    // = 51.
    int x = (int) Math.floor(minX);
    int y = (int) Math.floor(minY);
    return new Rectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y);
  }

  /**
   * Takes every node now in the graph out of it, with its edges; their layout
   * stays. A GraphEditor that hid them brings them back.
   */
  public void finishNode() {
    for (NodeIterator it = nodes(); it.ok(); it.next()) {
      removeNode(it.node());
    }
  }

  /**
   * The ports of an edge as a router hands them out: add gives the port at the
   * source end of the edge, addStart the port at its target end, each as an
   * offset from the centre of its node.
   */
  public class EdgeLayout {
    private Edge edge;

    EdgeLayout(Edge edge) {
      this.edge = edge;
    }

    public void add(Point offset) {
      setSourceOffset(edge, offset);
    }

    public void addStart(Point offset) {
      setTargetOffset(edge, offset);
    }
  }
}
