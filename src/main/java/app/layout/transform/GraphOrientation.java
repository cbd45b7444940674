/*
 * Moves an already computed layout as a whole by rewriting node centers and edge bend points.
 * doLayout, chosen by the mode field, flips the layout across the bounding box's middle, rotates
 * it, or scales it about the box center. alignGraph samples rotation angles through findBestAngle,
 * which measures the convex hull of node centers and bends at each angle, then applies the best
 * one with rotate. fitIntoBox scales by factors taken from the extreme nodes and then calls
 * translate to move the result into a target rectangle. The setters only store fields that the
 * next doLayout reads.
 */
package app.layout.transform;

import app.graph.ComponentList;
import app.graph.Edge;
import app.graph.ListCursor;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.ArcIterator;
import app.layout.BendPath;
import app.layout.LayoutGraph;
import app.layout.AbstractLayouter;
import app.layout.NodeBox;
import app.geom.Extent;
import app.geom.Geometry;
import app.geom.Point;
import app.geom.PointIterator;
import app.geom.PointList;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Vector;

public class GraphOrientation extends AbstractLayouter {
    // orientation modes
    /**
     * Specifies that the graph layout should be flipped vertically.
     */
    public static final int FLIP_VERTICAL = 0;

    /**
     * Specifies that the graph layout should be flipped horizontally.
     */
    public static final int FLIP_HORIZONTAL = 1;

    /**
     * Specifies that the graph layout should be rotated by a given angle.
     */
    public static final int ROTATE = 2;

    /**
     * Specifies that the graph layout should be scaled horizontally
     * or vertically.
     */
    public static final int SCALE = 3;

    /**
     * With SCALE mode and both factors 1.0 as defaults, an unconfigured instance maps every point
     * onto itself.
     */
    private int mode = SCALE;

    /**
     * Angle in degrees, converted with Math.toRadians in rotate; read only in ROTATE mode.
     */
    private double angle = 0;

    /**
     * When true, SCALE mode also multiplies each node's width and height by the factors; otherwise
     * only positions change.
     */
    private boolean scaleNodes = false;

    private double scaleX = 1.0;
    private double scaleY = 1.0;

    private boolean rotationLocked = false;


    public GraphOrientation() {
        setComponentLayoutEnabled(false);
        setSelfLoopLayoutEnabled(false);
        setParallelEdgeLayoutEnabled(false);
    }

    /**
     * Sets the mode of this GraphOrientation to the specified value.
     */
    public void setMode(int mode) {
        this.mode = mode;
        // unlock the rotation angle when leaving the rotate mode
        if (mode != ROTATE) {
            rotationLocked = false;
        }
    }

    /**
     * Returns the mode of this GraphOrientation.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Sets the angle this GraphOrientation uses to rotate the graph.
     */
    public void setAngle(double angle) {
        this.angle = angle;
    }

    /**
     * Returns the angle this GraphOrientation uses for rotating the graph.
     */
    public double getAngle() {
        return angle;
    }

    /**
     * Specifies whether or not this layout stage rescales the node sizes
     * in case of scaling the graph layout.
     */
    public void setScaleNodes(boolean state) {
        scaleNodes = state;
    }

    public boolean isScaleNodes() {
        return scaleNodes;
    }

    /**
     * Sets both the horizontal and the vertical scale factor of this GraphOrientation.
     */
    public void setScale(double scale) {
        // One factor for both axes keeps the layout's aspect ratio.
        this.scaleX = scale;
        this.scaleY = scale;
    }

    /**
     * Sets the horizontal and vertical scale factors of this GraphOrientation
     * to the specified values.
     */
    public void setScale(double scaleX, double scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }


    /**
     * Returns the vertical scale factor of this GraphOrientation.
     */
    public double getScaleY() {
        return scaleY;
    }

    /**
     * Returns the horizontal scale factor of this GraphOrientation.
     */
    public double getScaleX() {
        return scaleX;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    /**
     * Flips, rotates or scales the graph layout according to the current mode.
     */
    public void doLayout(LayoutGraph graph) {
        Rectangle box = graph.getBoundingBox();
        // A layout with zero width or height is left untouched.
        if (box.getWidth() <= 0.0 || box.getHeight() <= 0.0) {
            return;
        }

        // The switch body is one scope: i and ei are declared in the first case and only
        // reassigned in later ones, and bends likewise from the second case on.
        switch (mode) {
            case FLIP_VERTICAL:  // flip vertical

                NodeIterator i = graph.nodes();
                while (i.ok()) {
                    Node n = i.node();
                    // Only the center is mirrored; the node's size is unchanged.
                    graph.setCenter(n, flipVertically(graph.getCenter(n), box));
                    i.next();
                }

                ArcIterator ei = graph.edges();
                while (ei.ok()) {
                    Edge e = ei.edge();

                    // flip the edge end point offsets
                    Point p = graph.getSourceOffset(e);
                    // Negating y mirrors the end point offset together with the node it belongs
                    // to.
                    graph.setSourceOffset (e, new Point(p.getX(), -p.getY()));
                    p = graph.getTargetOffset(e);
                    graph.setTargetOffset (e, new Point(p.getX(), -p.getY()));

                    Vector bends = new Vector();
                    // Each bend is mirrored about the same box, so bends keep their place relative
                    // to the mirrored nodes.
                    PointIterator pi = graph.getPath(e).points();
                    while (pi.ok()) {
                        bends.add(flipVertically(pi.point(), box));

                        pi.next();
                    }

                    graph.setPath(e, new PointList(bends));
                    ei.next();
                }
                break;

            case FLIP_HORIZONTAL:  // flip horizontal

                i = graph.nodes();
                while (i.ok()) {
                    Node n = i.node();
                    graph.setCenter(n, flipHorizontally(graph.getCenter(n), box));
                    i.next();
                }

                // One Vector is cleared per edge and refilled with that edge's mirrored bends.
                Vector bends = new Vector();
                ei = graph.edges();
                while (ei.ok()) {
                    Edge e = ei.edge();

                    // flip the edge end point offsets
                    Point p = graph.getSourceOffset(e);
                    // Here x is negated instead of y, matching the horizontal mirror.
                    graph.setSourceOffset (e, new Point(-p.getX(), p.getY()));
                    p = graph.getTargetOffset(e);
                    graph.setTargetOffset (e, new Point(-p.getX(), p.getY()));

                    bends.clear();
                    PointIterator pi = graph.getPath(e).points();
                    while (pi.ok()) {
                        bends.add(flipHorizontally(pi.point(), box));

                        pi.next();
                    }

                    graph.setPath(e, new PointList(bends));
                    ei.next();
                }
                break;

            case ROTATE:  // rotate
                rotate(graph, angle, box);
                break;

            case SCALE:  // scale
                AffineTransform at = new AffineTransform();
                double centerX = box.getX() + box.getWidth() / 2.0;
                double centerY = box.getY() + box.getHeight() / 2.0;
                Point2D p2d = new Point2D.Double();

                // The three calls build p' = c + s(p - c), scaling about the box center; with
                // center x 50 and scaleX 2, a point at x 60 goes to 70.
                at.translate(centerX, centerY);
                at.scale(scaleX, scaleY);
                at.translate(-centerX, -centerY);

                i = graph.nodes();
                while (i.ok()) {
                    Node n = i.node();
                    p2d.setLocation(graph.getCenterX(n), graph.getCenterY(n));
                    // AffineTransform allows the same object as source and destination, so one
                    // Point2D is reused for every point.
                    at.transform(p2d, p2d);
                    graph.setCenter(n, p2d.getX(), p2d.getY());
                    // The center is already placed by the transform, so resizing here keeps the
                    // node centered on it.
                    if (scaleNodes) {
                        graph.setSize(n, graph.getWidth(n) * scaleX,
                                graph.getHeight(n) * scaleY);
                    }
                    i.next();
                }

                ei = graph.edges();
                bends = new Vector();
                while (ei.ok()) {
                    Edge e = ei.edge();
                    bends.clear();
                    PointIterator pi = graph.getPath(e).points();
                    while (pi.ok()) {
                        // Bends go through the same transform as node centers, so edges stay
                        // attached to the scaled nodes.
                        Point bend = pi.point();
                        p2d.setLocation(bend.getX(), bend.getY());
                        at.transform(p2d, p2d);
                        bends.add(new Point(p2d.getX(), p2d.getY()));
                        pi.next();
                    }
                    graph.setPath(e, new PointList(bends));
                    ei.next();
                }
                break;
        }
    }


    /**
     * Uses the same translate, rotate, translate-back pattern as SCALE mode, turning about the
     * center of box; as with Java 2D rotation, a positive angle turns +x toward +y, so about the
     * origin 90 degrees sends (1,0) to (0,1).
     */
    private static void rotate(LayoutGraph graph,
                                              double angleInDegree,
                                              Rectangle box) {
        AffineTransform at = new AffineTransform();
        double centerX = box.getX() + box.getWidth() / 2.0;
        double centerY = box.getY() + box.getHeight() / 2.0;
        Point2D p2d = new Point2D.Double();

        at.translate(centerX, centerY);
        at.rotate(Math.toRadians(angleInDegree));
        at.translate(-centerX, -centerY);

        NodeIterator i = graph.nodes();
        while (i.ok()) {
            Node n = i.node();
            p2d.setLocation(graph.getCenterX(n), graph.getCenterY(n));
            at.transform(p2d, p2d);
            graph.setCenter(n, p2d.getX(), p2d.getY());
            i.next();
        }

        Vector bends = new Vector();
        ArcIterator ei = graph.edges();
        while (ei.ok()) {
            Edge e = ei.edge();
            bends.clear();
            PointIterator pi = graph.getPath(e).points();
            while (pi.ok()) {
                Point bend = pi.point();
                p2d.setLocation(bend.getX(), bend.getY());
                at.transform(p2d, p2d);
                bends.add(new Point(p2d.getX(), p2d.getY()));
                pi.next();
            }
            graph.setPath(e, new PointList(bends));
            ei.next();
        }
    }


    /**
     * Rotates the graph layout by the angle that best fits the given
     * aspect ratio and returns that angle.
     */
    public static double alignGraph(LayoutGraph graph,
                                              double aspectRatioWeightX,
                                              double aspectRatioWeightY) {
        // The extent measured for each angle does not depend on the rotation center, since a shift
        // changes neither width nor height, so rotating about the bounding box center yields the
        // extent that was scored.
        double angle = findBestAngle(graph, aspectRatioWeightX,
                aspectRatioWeightY);
        rotate(graph, angle, graph.getBoundingBox());
        return angle;
    }



    /**
     * Returns the minimum amount of rotation needed to best align the graph into
     * a box with the given aspect ratio.
     */
    public static double findBestAngle(final LayoutGraph graph,
                                              final double aspectRatioWeightX,
                                              final double aspectRatioWeightY) {
        // With 0 or 1 nodes the result is 0.
        if (graph.nodeCount() > 1) {
            // The hull is computed once and reused for all 36 sampled angles.
            final ComponentList graphPoints = collectLayoutPoints(graph);
            double angle = 0.0;
            double minq = Double.MAX_VALUE;
            double minphi = 0.0;
            // Tries 0, 10, up to 350 degrees, so only multiples of 10 can be returned.
            while (angle < 360.0) {
                final Extent ext = getRotatedExtent(graphPoints, angle);
                // q is 0 when width:height equals aspectRatioWeightX:aspectRatioWeightY; weights 2
                // and 1 with a 200 by 100 extent give |200*1 - 2*100| = 0.
                final double q = Math.abs(ext.getWidth() * aspectRatioWeightY
                        - aspectRatioWeightX * ext.getHeight());
                // Strict comparison keeps the smallest angle among equal scores.
                if (q < minq) {
                    minq = q;
                    minphi = angle;
                }
                angle += 10;
            }
            return minphi;
        }
        return 0.0;
    }


    /**
     * Scales the graph so that it fits into box and moves it to the
     * position of box.
     *
     * @param graph graph to scale and translate
     * @param box bounding rectangle where the graph to fit in after the process
     *
     * @return the horizontal and vertical scaling factors
     */
    public static double[] fitIntoBox(LayoutGraph graph, Rectangle box) {

        // return vector with scaling factors
        double[] scale_fact = new double[2];

        // An empty graph gets {0, 0}, the array's default values, and nothing moves.
        if (graph.nodeCount() == 0) {
            return scale_fact;
        }

        // init
        double minx = Double.MAX_VALUE;
        double miny = Double.MAX_VALUE;
        double maxx = -Double.MAX_VALUE;
        double maxy = -Double.MAX_VALUE;
        Node leftNode = null;
        Node rightNode = null;
        Node topNode = null;
        Node bottomNode = null;

        // Records the nodes with the leftmost, rightmost, top and bottom box edges; on ties the
        // first node in iteration order is kept.
        NodeIterator i = graph.nodes();
        while (i.ok()) {
            Node node = i.node();
            NodeBox bounds = graph.getNodeBox(node);
            if (bounds.getX() < minx) {
                minx = bounds.getX();
                leftNode = node;
            }
            if (bounds.getX() + bounds.getWidth() > maxx) {
                maxx = bounds.getX() + bounds.getWidth();
                rightNode = node;
            }
            if (bounds.getY() < miny) {
                miny = bounds.getY();
                topNode = node;
            }
            if (bounds.getY() + bounds.getHeight() > maxy) {
                maxy = bounds.getY() + bounds.getHeight();
                bottomNode = node;
            }
            i.next();
        }

        // generate rectangles
        // graph rectangle without node sizes
        Rectangle graph_rect = new Rectangle(
              (int) graph.getCenterX(leftNode),
              (int) graph.getCenterY(topNode),
              (int) (graph.getCenterX(rightNode) - graph.getCenterX(leftNode)),
              (int) (graph.getCenterY(bottomNode) - graph.getCenterY(topNode)));

        double nodesize_x_2left = graph.getWidth(leftNode) / 2.0;
        double nodesize_x_2right = graph.getWidth(rightNode) / 2.0;
        double nodesize_y_2upper = graph.getHeight(topNode) / 2.0;
        double nodesize_y_2lower = graph.getHeight(bottomNode) / 2.0;
        // graph rectangle with node sizes
        Rectangle graph_node_rect = new Rectangle(
                (int) (box.getX() + nodesize_x_2left),
                (int) (box.getY() + nodesize_x_2right),
                (int) (box.getWidth() - nodesize_x_2left - nodesize_x_2right),
                (int) (box.getHeight() - nodesize_y_2upper - nodesize_y_2lower));

        // scaling factors
        if (graph_rect.getWidth() <= 1 || graph_rect.getHeight() <= 1) {
            scale_fact[0] = 1.0;
            scale_fact[1] = 1.0;
            Rectangle current = graph.getBoundingBox();
            translate(graph, box.getX() - current.getX(), box.getY() - current.getY());
            return scale_fact;
        }
        // Centers spanning 200 in x with a box 420 wide and extreme nodes 20 wide give (420 - 10 -
        // 10) / 200 = 2.
        double scale_x = graph_node_rect.getWidth() / graph_rect.getWidth();
        double scale_y = graph_node_rect.getHeight()/ graph_rect.getHeight();
        scale_fact[0] = scale_x;
        scale_fact[1] = scale_y;

        // scaling
        i = graph.nodes();
        while (i.ok()) {
            Node node = i.node();
            graph.setCenter(node, graph.getCenterX(node) * scale_x,
                    graph.getCenterY(node) * scale_y);
            i.next();
        }

        Vector bends = new Vector();
        ArcIterator ei = graph.edges();
        while (ei.ok()) {
            Edge e = ei.edge();
            bends.clear();
            PointIterator pi = graph.getPath(e).points();
            while (pi.ok()) {
                Point bend = pi.point();
                bends.add(new Point(bend.getX() * scale_x,
                        bend.getY() * scale_y));
                pi.next();
            }
            graph.setPath(e, new PointList(bends));
            ei.next();
        }

        // translation
        Rectangle current = graph.getBoundingBox();
        double translate_x = box.getX() - current.getX();
        double translate_y = box.getY() - current.getY();
        translate(graph, translate_x, translate_y);
        return scale_fact;
    }


    /**
     * Shifts every node center and every bend point by the same distance; node sizes are
     * untouched.
     */
    public static void translate(LayoutGraph graph, double x_dist, double y_dist) {
        NodeIterator i = graph.nodes();
        while (i.ok()) {
          Node node = i.node();
          graph.setCenter(node, graph.getCenterX(node) + x_dist,
                graph.getCenterY(node) + y_dist);
          i.next();
        }

        Vector bends = new Vector();
        ArcIterator ei = graph.edges();
        while (ei.ok()) {
            Edge e = ei.edge();
            bends.clear();
            PointIterator pi = graph.getPath(e).points();
            while (pi.ok()) {
                Point bend = pi.point();
                bends.add(new Point(bend.getX() + x_dist,
                        bend.getY() + y_dist));
                pi.next();
            }
            graph.setPath(e, new PointList(bends));
            ei.next();
        }
    }


    /**
     * Mirrors y about the box's horizontal middle, y' = top + bottom - y; with top 10 and height
     * 100 a point at y 30 goes to 90.
     */
    private static Point flipVertically(Point point, Rectangle r) {
        return new Point(point.getX(), 2.0 * r.getY() + r.getHeight()
                - point.getY());
    }

    /**
     * Mirrors x about the box's vertical middle, x' = left + right - x; with left 0 and width 200
     * a point at x 50 goes to 150.
     */
    private static Point flipHorizontally(Point point, Rectangle r) {
        return new Point(2.0 * r.getX() + r.getWidth() - point.getX(),
                point.getY());
    }


    /**
     * Returns all points in the layout of an LayoutGraph.
     */
    private static ComponentList collectLayoutPoints(final LayoutGraph g) {
        // Only node centers and bends are collected, so node sizes do not count toward the extent;
        // the hull is enough because the extreme points of any rotation of the set lie on it.
        final ComponentList result = new ComponentList();

        NodeIterator i = g.nodes();
        while (i.ok()) {
            NodeBox nb = g.getNodeBox(i.node());
            result.add(new Point(nb.getX() + nb.getWidth() / 2.0,
                    nb.getY() + nb.getHeight() / 2.0));
            i.next();
        }

        ArcIterator ci = g.edges();
        while (ci.ok()) {
            BendPath bl = g.getBendPath(ci.edge());
            for (int j = 0; j < bl.size(); j++) {
                result.add(bl.getPoint(j));
            }
            ci.next();
        }
        return Geometry.convexHull(result);
    }


    /**
     * Rotates each point about the origin with the same matrix as AffineTransform.rotate and
     * returns the width and height of the axis-aligned extent; at 90 degrees (x, y) becomes (-y,
     * x), so width and height swap.
     */
    private static Extent getRotatedExtent(ComponentList xyCoords, double phi) {
        // phi in Degree to Rad
        phi = Math.toRadians(phi);

        double minx = Double.MAX_VALUE;
        double maxx = -Double.MAX_VALUE;
        double miny = Double.MAX_VALUE;
        double maxy = -Double.MAX_VALUE;

        double cosphi = Math.cos(phi);
        double sinphi = Math.sin(phi);

        ListCursor c = xyCoords.cursor();
        while (c.ok()) {
            Point p = (Point) c.current();
            double x = (p.getX() * cosphi - p.getY() * sinphi);
            double y = (p.getX() * sinphi + p.getY() * cosphi);
            if (x < minx) {
                minx = x;
            }
            if (y < miny) {
                miny = y;
            }
            if (x > maxx) {
                maxx = x;
            }
            if (y > maxy) {
                maxy = y;
            }
            c.next();
        }
        return new Extent(maxx - minx, maxy - miny);
    }

}
