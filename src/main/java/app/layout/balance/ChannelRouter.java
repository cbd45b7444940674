/*
 * Every step works off the channels node map, which ties each node with self-loops to a
 * ChannelInfo, and loops() rebuilds the loop list from it on every call. computeChannels fills the
 * map and must come first; setChannelCounts records the slots other edges use; applyChannels turns
 * those counts into end offsets, which route reads back as end points, so it must run before
 * finalizeRoutes. computeLayerSizes sizes the layer gaps from the same loop counts, and reset
 * disposes the map.
 */
package app.layout.balance;

import app.geom.Point;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.layout.BendPath;
import app.layout.LayoutGraph;

/**
 * Routes the self-loops of a layered drawing in a channel around their node:
 * a loop leaves the lower side of its node at one of the last slots there,
 * runs down, around the side at the larger x and over the node, and comes in
 * at one of the last slots of the upper side. While the other edges are
 * routed and the layers drawn the loops are out of the graph, and the channel
 * info of their node tells the router which slots the loops take.
 */
class ChannelRouter {
    /** The channel info of a node without loops. */
    static final ChannelInfo EMPTY = new ChannelInfo();

    private LayoutGraph graph;
    private double spacing = 20;
    /**
     * Nodes without self-loops have no entry, which is what hasChannel tests.
     */
    private NodeMap channels;

    ChannelRouter(LayoutGraph graph) {
        this.graph = graph;
        channels = graph.createNodeMap();
    }

    void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /** Forgets the channels. */
    void reset() {
        graph.disposeNodeMap(channels);
    }

    /** Gives every node with self-loops a channel for them. */
    void computeChannels() {
        for (ArcIterator it = graph.edges(); it.ok(); it.next()) {
            Edge e = it.edge();
            if (e.source() == e.target()) {
                // A node's first loop creates its info and later loops append to it, so each loop
                // sits at the same index in rightOuter and rightEdges.
                ChannelInfo info = hasChannel(e.source()) ? channelOf(e.source()) : new ChannelInfo();
                info.rightOuter.add(e);
                info.rightEdges.add(e);
                channels.set(e.source(), info);
            }
        }
    }

    /** Takes the loops of the channels out of the graph. */
    void clearChannels() {
        for (ArcIterator it = loops(); it.ok(); it.next()) {
            if (graph.containsEdge(it.edge())) {
                graph.hideEdge(it.edge());
            }
        }
    }

    boolean hasChannel(Node n) {
        return channels.get(n) != null;
    }

    ChannelInfo channelOf(Node n) {
        return (ChannelInfo) channels.get(n);
    }

    /**
     * Records how many slots other edges take on each side of the node: on the
     * upper and the lower side, and on the sides at the smaller and larger x.
     */
    void setChannelCounts(Node n, int upper, int lower, int smallerX, int largerX) {
        // n must already have a channel, since channelOf returns the stored info without creating
        // one.
        channelOf(n).upperSlots = upper;
        channelOf(n).lowerSlots = lower;
    }

    /** Gives each end of the loops its slot after the slots of the other edges. */
    void applyChannels() {
        for (ArcIterator it = loops(); it.ok(); it.next()) {
            Edge e = it.edge();
            Node n = e.source();
            ChannelInfo info = channelOf(n);
            // k serves both ends, since computeChannels adds each loop to rightOuter and
            // rightEdges in the same order.
            int k = info.rightOuter.positionOf(e);
            // as in EdgeRouter, the height runs across the flow and the width along it
            graph.getEdgeLayout(e).add(new Point(slot(n, info.rightNodes.size() + info.lowerSlots + k,
                    info.rightNodes.size() + info.lowerSlots + info.rightOuter.size()), graph.getWidth(n) / 2));
            // Loops follow the other edges' slots: with leftNodes empty, upperSlots 2, one loop
            // and height 40, the target end takes slot 2 of 3, an offset of 2.5 * 40 / 3 - 20,
            // about 13.3.
            graph.getEdgeLayout(e).addStart(new Point(slot(n, info.leftNodes.size() + info.upperSlots + k,
                    info.leftNodes.size() + info.upperSlots + info.rightEdges.size()), -graph.getWidth(n) / 2));
        }
    }

    /** The offset across the node of slot k of count. */
    private double slot(Node n, int k, int count) {
        // Centre of slot k among count equal slots, measured from the node centre: height 40 and
        // count 2 give -10 and 10.
        return (k + 0.5) * graph.getHeight(n) / count - graph.getHeight(n) / 2;
    }

    /** Puts the loops of the channels back and routes them around their nodes as they lie now. */
    void finalizeRoutes() {
        for (ArcIterator it = loops(); it.ok(); it.next()) {
            // All loops are back before any is routed, since route counts a node's loops among its
            // out-edges to space them.
            if (!graph.containsEdge(it.edge())) {
                graph.unhideEdge(it.edge());
            }
        }
        for (ArcIterator it = loops(); it.ok(); it.next()) {
            route(it.edge());
        }
    }

    /** Routes every self-loop of the graph around its node as it lies now. */
    void assignChannelEdges() {
        // Needs no channels: it routes whichever self-loops are in the graph now, from their
        // current end points.
        for (ArcIterator it = graph.edges(); it.ok(); it.next()) {
            if (it.edge().source() == it.edge().target()) {
                route(it.edge());
            }
        }
    }

    /** Makes room below each layer with loops, and above it in the gap of the layer before. */
    void computeLayerSizes(NodeList[] layers, LayerBounds[] gaps) {
        for (int i = 0; i < layers.length; i++) {
            int loops = 0;
            for (NodeIterator it = layers[i].nodes(); it.ok(); it.next()) {
                if (hasChannel(it.node())) {
                    loops = Math.max(loops, channelOf(it.node()).rightOuter.size());
                }
            }
            // Spacing 20 with nodes of 2 and 3 loops gives both gaps 60; gaps needs a non-null
            // entry per layer.
            gaps[i].bottomGap = loops * spacing;
            if (i > 0) {
                gaps[i - 1].topGap = loops * spacing;
            }
        }
    }

    /** The loops of all channels. */
    private ArcIterator loops() {
        // A fresh list, so callers may hide or unhide loops while iterating over it.
        EdgeList loops = new EdgeList();
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            if (hasChannel(it.node())) {
                loops.add(channelOf(it.node()).rightOuter.edges());
            }
        }
        return loops.edges();
    }

    /**
     * Bends the loop around the side of its node at the larger x; of the loops of
     * a node, the first runs outermost, so they nest within the spacing beside it.
     */
    private void route(Edge e) {
        Node n = e.source();
        EdgeList loops = new EdgeList();
        for (ArcIterator it = n.outEdges(); it.ok(); it.next()) {
            if (it.edge().target() == n) {
                loops.add(it.edge());
            }
        }
        Point s = graph.getSourcePoint(e);
        Point t = graph.getTargetPoint(e);
        // With spacing 20 and three loops at a node, positions 0, 1 and 2 give out 15, 10 and 5:
        // the first runs outermost and all stay within the spacing.
        double out = spacing * (loops.size() - loops.positionOf(e)) / (loops.size() + 1);
        double side = graph.getX(n) + graph.getHeight(n) + out;
        BendPath bends = new BendPath();
        // The bends go out by out below the source end, across to the side line, back to out above
        // the target end and across over it; with out 10, s (100, 50) and t (100, 10) they lie at
        // y 60, 60, 0 and 0.
        bends.add(s.getX(), s.getY() + out);
        bends.add(side, s.getY() + out);
        bends.add(side, t.getY() - out);
        bends.add(t.getX(), t.getY() - out);
        graph.setPath(e, bends);
    }

    /**
     * The slots a channel takes on the sides of its node, each list holding its
     * edges: on the upper side the first (leftNodes) and the last (rightEdges)
     * slots, on the lower side the first (rightNodes) and the last (rightOuter),
     * and above and below the other slots of the sides at the larger x
     * (leftUpper, leftLower) and at the smaller x (rightUpper, rightLower).
     * This router's loops take the last slots above and below.
     */
    static class ChannelInfo {
        EdgeList leftNodes = new EdgeList();
        EdgeList rightEdges = new EdgeList();
        EdgeList rightNodes = new EdgeList();
        EdgeList rightOuter = new EdgeList();
        EdgeList leftUpper = new EdgeList();
        EdgeList leftLower = new EdgeList();
        EdgeList rightUpper = new EdgeList();
        EdgeList rightLower = new EdgeList();
        /** The slots the other edges take on the upper and on the lower side. */
        int upperSlots;
        int lowerSlots;
    }
}
