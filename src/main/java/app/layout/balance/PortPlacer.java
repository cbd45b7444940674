/*
 * Works around edges whose ends share a layer. prepareSides files each such edge in the
 * PortBuckets of its two nodes, hides it, lists it in flatEdges and inserts channel nodes.
 * computeSides then gives every edge over a layer a lane and sizes northSpace, placeSidePorts
 * bends those edges into their lanes, and finishPlacement unhides them all. Buckets, channel marks
 * and lanes are maps created on the graph that dispose releases, while laneCount and
 * layoutLeftPorts depend only on the port styles.
 */
package app.layout.balance;

import app.geom.Point;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.layout.BendPath;
import app.layout.LayoutGraph;
import app.layout.PortStyle;
import app.layout.routing.IntervalSweep;

import java.util.Iterator;

/**
 * Places the ports of the edges that join two nodes of one layer. While the
 * other edges are routed these edges are out of the graph, filed at their
 * nodes: an edge between neighbours runs straight from the side at the larger
 * x of the first node to the side at the smaller x of the second, through a
 * channel node put in the layer between them; an edge between nodes farther
 * apart leaves the upper side of both and runs over the layer in a lane of
 * its own. Sides are named as PortStyle names them.
 */
class PortPlacer {
    private LayoutGraph graph;
    /**
     * Shared with the caller; each channel node copies the entry of the node it stands before.
     */
    private NodeMap nodeOffsets;
    private double spacing = 20;
    private NodeMap buckets;
    /**
     * True for the inserted channel nodes only.
     */
    private NodeMap channelNodes;
    /**
     * Lane index per edge, written by computeSides and read by placeSidePorts.
     */
    private EdgeMap lanes;
    /**
     * Every edge prepareSides hid, so finishPlacement can restore them.
     */
    private EdgeList flatEdges = new EdgeList();

    /** The router's maps of edge nodes and reversed edges are of no use here. */
    PortPlacer(LayoutGraph graph, NodeMap nodeOffsets, NodeMap nodeByEdge, EdgeMap reversed) {
        this.graph = graph;
        this.nodeOffsets = nodeOffsets;
        buckets = graph.createNodeMap();
        channelNodes = graph.createNodeMap();
        lanes = graph.createEdgeMap();
    }

    void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /**
     * The lanes a layer needs on one side for the edge ends that turn around
     * their node: above it (side 0) for ends that leave a node at its upper side,
     * below it (side 1) for ends that come in at its lower side. That is the
     * most such ends at one node.
     */
    int laneCount(int side) {
        int most = 0;
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            int count = 0;
            // Side 0 counts outgoing ends styled TOP, any other value incoming ends styled CENTER;
            // three TOP out-edges at a node make side 0 give at least 3, and no styles or no nodes
            // give 0.
            for (ArcIterator ai = side == 0 ? it.node().outEdges() : it.node().inEdges(); ai.ok(); ai.next()) {
                PortStyle style = side == 0 ? PortStyle.startOf(graph, ai.edge()) : PortStyle.endOf(graph, ai.edge());
                if (style != null && (side == 0 ? style.isTop() : style.isCenter())) {
                    count++;
                }
            }
            most = Math.max(most, count);
        }
        return most;
    }

    /** Spreads the edge ends whose style is LEFT evenly over the side at the larger x of their node. */
    NodeList[] layoutLeftPorts(NodeList[] layers) {
        for (int i = 0; i < layers.length; i++) {
            for (NodeIterator it = layers[i].nodes(); it.ok(); it.next()) {
                Node n = it.node();
                EdgeList left = new EdgeList();
                for (ArcIterator ai = n.edges(); ai.ok(); ai.next()) {
                    Edge e = ai.edge();
                    PortStyle style = e.source() == n ? PortStyle.startOf(graph, e) : PortStyle.endOf(graph, e);
                    if (style != null && style.isLeft()) {
                        left.add(e);
                    }
                }
                // as in EdgeRouter, the height runs across the flow and the width along it
                double step = graph.getWidth(n) / left.size();
                // Ports sit at the centres of equal shares: width 30 with three ends gives step 10
                // and offsets -10, 0 and 10, each half the height out from the centre.
                double y = step / 2 - graph.getWidth(n) / 2;
                for (ArcIterator ai = left.edges(); ai.ok(); ai.next(), y += step) {
                    Point port = new Point(graph.getHeight(n) / 2, y);
                    // An edge starting at n gets its source port set, otherwise its target port.
                    if (ai.edge().source() == n) {
                        graph.getEdgeLayout(ai.edge()).add(port);
                    } else {
                        graph.getEdgeLayout(ai.edge()).addStart(port);
                    }
                }
            }
        }
        return layers;
    }

    /**
     * Takes the edges between two nodes of one layer out of the graph and files
     * them at their nodes; puts a channel node before the second node of each
     * pair of neighbours.
     */
    NodeList[] prepareSides(NodeList[] layers) {
        for (int i = 0; i < layers.length; i++) {
            NodeList layer = layers[i];
            for (NodeIterator it = layer.nodes(); it.ok(); it.next()) {
                for (ArcIterator ai = it.node().outEdges(); ai.ok(); ai.next()) {
                    Edge e = ai.edge();
                    int first = layer.positionOf(e.source());
                    int second = layer.positionOf(e.target());
                    // Skips edges into other layers and self-loops; every in-layer edge is reached
                    // once, from its source.
                    if (second < 0 || first == second) {
                        continue;
                    }
                    Node before = first < second ? e.source() : e.target();
                    Node after = e.opposite(before);
                    // The node earlier in the layer files a neighbour edge in leftEdges and the
                    // later node in rightEdges; wider edges go to bottomEdges and topEdges, so
                    // overLayer meets each once.
                    if (Math.abs(first - second) == 1) {
                        bucket(before).leftEdges.add(e);
                        bucket(after).rightEdges.add(e);
                    } else {
                        bucket(before).bottomEdges.add(e);
                        bucket(after).topEdges.add(e);
                    }
                    flatEdges.add(e);
                    graph.hideEdge(e);
                }
            }
            // Channel nodes go in only after the whole layer is filed, so the positions read above
            // are those of the original order.
            for (NodeIterator it = layer.nodes(); it.ok(); it.next()) {
                PortBuckets b = bucketsOf(it.node());
                if (b != null && !b.rightEdges.isEmpty()) {
                    b.channelNode = graph.createNode();
                    // One spacing per filed neighbour edge plus one: spacing 20 and two edges give
                    // a 60 by 60 square.
                    double size = spacing * (b.rightEdges.size() + 1);
                    graph.setSize(b.channelNode, size, size);
                    nodeOffsets.set(b.channelNode, nodeOffsets.get(it.node()));
                    channelNodes.setBool(b.channelNode, true);
                    // Directly before the node, between it and the neighbour its rightEdges come
                    // from.
                    layer.insertBefore(b.channelNode, layer.findCell(it.node()));
                }
            }
        }
        return layers;
    }

    private PortBuckets bucket(Node n) {
        // Created on first filing, so only nodes with in-layer edges have buckets.
        if (bucketsOf(n) == null) {
            buckets.set(n, new PortBuckets());
        }
        return bucketsOf(n);
    }

    PortBuckets bucketsOf(Node n) {
        return (PortBuckets) buckets.get(n);
    }

    /** Channel nodes stand in the layers only to keep room; routing passes them by. */
    boolean isSkipped(Node n) {
        return channelNodes.getBool(n);
    }

    /** Gives each edge over a layer its lane and makes room for the lanes above the layer. */
    void computeSides(NodeList[] layers, LayerBounds[] gaps) {
        // One sweep is reused for all layers; each layer adds its edges, calls finish and reads
        // back lanes and count before the next.
        IntervalSweep sweep = new IntervalSweep(spacing / 2, 0);
        for (int i = 0; i < layers.length; i++) {
            sweep.addInterval(0, 0, (byte) 1);
            for (ArcIterator ai = overLayer(layers[i]); ai.ok(); ai.next()) {
                sweep.addEdge(ai.edge(), graph.getSourcePoint(ai.edge()), graph.getTargetPoint(ai.edge()));
            }
            sweep.finish();
            for (Iterator e = sweep.edges(); e.hasNext(); ) {
                Edge edge = (Edge) e.next();
                lanes.setInt(edge, sweep.lane(edge));
            }
            // placeSidePorts lifts lane L by spacing * (L + 1) above the layer top, so northSpace
            // is measured in the same steps.
            gaps[i].northSpace = spacing * sweep.count();
        }
    }

    /** Bends each edge over a layer up into its lane. */
    void placeSidePorts(NodeList[] layers, LayerBounds[] gaps) {
        for (int i = 0; i < layers.length; i++) {
            for (ArcIterator ai = overLayer(layers[i]); ai.ok(); ai.next()) {
                Edge e = ai.edge();
                // Needs the lanes from computeSides and the tops in gaps: top 100, spacing 20 and
                // lane 1 put the run at y 60.
                double y = gaps[i].getTop() - spacing * (lanes.getInt(e) + 1);
                BendPath bends = new BendPath();
                bends.add(graph.getSourcePoint(e).getX(), y);
                bends.add(graph.getTargetPoint(e).getX(), y);
                // Replaces any earlier bends; the two bends lift the edge straight up from each
                // end into its lane.
                graph.setPath(e, bends);
            }
        }
    }

    /** The edges that run over the layer, each once. */
    private ArcIterator overLayer(NodeList layer) {
        // Only bottomEdges are gathered, and they hold each edge over the layer once, at its
        // earlier node.
        EdgeList over = new EdgeList();
        for (NodeIterator it = layer.nodes(); it.ok(); it.next()) {
            if (bucketsOf(it.node()) != null) {
                over.add(bucketsOf(it.node()).bottomEdges.edges());
            }
        }
        return over.edges();
    }

    /** Puts the edges between nodes of one layer back into the graph. */
    void finishPlacement() {
        // Popping empties flatEdges, so collectEdges must be called before this to see the edges.
        while (!flatEdges.isEmpty()) {
            graph.unhideEdge(flatEdges.pop());
        }
    }

    /** The edges between nodes of one layer that prepareSides took out. */
    EdgeList collectEdges() {
        return new EdgeList(flatEdges.edges());
    }

    /** Forgets the lanes, so the next computeSides finds them anew. */
    void clearCache() {
        graph.disposeEdgeMap(lanes);
    }

    void dispose() {
        graph.disposeNodeMap(buckets);
        graph.disposeNodeMap(channelNodes);
        graph.disposeEdgeMap(lanes);
    }

    /**
     * The edges between nodes of one layer, filed at one of their nodes: at the
     * side at the larger x (leftEdges) or the smaller x (rightEdges) toward a
     * neighbour, or over the layer toward a node at the smaller x (topEdges) or
     * the larger x (bottomEdges); with the channel node before a node that has
     * rightEdges.
     */
    static class PortBuckets {
        EdgeList leftEdges = new EdgeList();
        EdgeList rightEdges = new EdgeList();
        EdgeList topEdges = new EdgeList();
        EdgeList bottomEdges = new EdgeList();
        /**
         * Set only for nodes with rightEdges, by prepareSides.
         */
        Node channelNode;
    }
}
