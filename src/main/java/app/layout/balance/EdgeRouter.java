/*
 * Attaches the edge ends of a layered drawing to node sides according to per-edge port styles,
 * working with a PortPlacer and a ChannelRouter that share the graph. routeChannels installs edge
 * maps of styles as the graph's port data. It then gives every node evenly spaced port slots, and
 * moves each end whose style calls for it onto a 1x1 mirror node placed in the layer list just
 * before or after the node. finishRouting later shifts the layers apart to make room, turns each
 * mirror back into bend points plus a port on the real node, removes the mirrors, and with
 * compactLayers adds lanes between layers. assignBends reads the mirrors map that routeEdges
 * creates, so routeChannels has to run before finishRouting. dispose puts the graph's original
 * port data back.
 */
package app.layout.balance;

import app.graph.ArcFunction;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.ListCell;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.geom.PointList;
import app.util.ArcComparators;
import app.util.DebugLog;
import app.layout.BendPath;
import app.layout.GraphKeys;
import app.layout.LayoutGraph;
import app.layout.NodeBox;
import app.layout.PortStyle;
import app.layout.routing.IntervalSweep;
import app.geom.Point;

import java.util.Comparator;
import java.util.Iterator;

/**
 * One instance serves one graph; dispose sets the graph to null, so the router cannot be used
 * after that.
 */
class EdgeRouter {
    private LayoutGraph graph;
    /**
     * Per-node offsets; each mirror copies the value of the node it stands for.
     */
    private NodeMap nodeOffsets;
    /**
     * Maps a node to an Edge; an end node with an entry takes its port style from that edge
     * instead of from the edge being routed.
     */
    private NodeMap nodeByEdge;
    /**
     * Maps each mirror node to the real node whose edge end it carries; routeEdges creates it and
     * assignBends reads it to find and then drop the mirrors.
     */
    private NodeMap mirrors;
    /**
     * True for edges whose direction is flipped; their start and end styles are swapped when
     * copied into the style maps.
     */
    private EdgeMap reversed;
    private boolean compactLayers = false;
    private double spacing = 20;
    /**
     * Lane number of each edge, indexed by Edge.index(); computeLayerBounds fills it only when
     * compactLayers is set, and its length is the edge count at that moment.
     */
    private int[] edgeLanes;
    /**
     * Port style per edge end; stays null unless hasPortProps is set and prepareProperties has
     * run, and restoreProperties sets it back to null.
     */
    private EdgeMap startStyles;
    private EdgeMap endStyles;
    /**
     * The graph's port data providers from before prepareProperties replaced them with the style
     * maps.
     */
    private ArcFunction savedStartProps;
    private ArcFunction savedEndProps;
    /**
     * Set once in the constructor; when false, no style maps are ever made and every edge end gets
     * the default styles.
     */
    private boolean hasPortProps;
    /**
     * Used while no style map exists: center for starts and top for ends. With these defaults
     * routeEdges classifies every end as staying on its node, so it creates no mirrors.
     */
    private static PortStyle defaultStart = PortStyle.fromByte(PortStyle.CENTER);
    private static PortStyle defaultEnd = PortStyle.fromByte(PortStyle.TOP);
    /**
     * Real node to its SideEdges; lives only during assignBends, and computeLayerBounds reads it
     * there.
     */
    private NodeMap sideEdgeMap;
    private PortPlacer portPlacer;
    private ChannelRouter channelRouter;

    /**
     * Only whether either port data provider exists at construction time is checked; a provider
     * set on the graph later is not seen.
     */
    public EdgeRouter(LayoutGraph g, NodeMap nodeOffsets, NodeMap nodeByEdge, EdgeMap reversed) {
        graph = g;
        this.nodeOffsets = nodeOffsets;
        this.nodeByEdge = nodeByEdge;
        this.reversed = reversed;
        hasPortProps = (g.getDataProvider(GraphKeys.START_PORT_KEY) != null)
                   || (g.getDataProvider(GraphKeys.END_PORT_KEY) != null);
        // Both helpers get the same graph and maps, and setSpacing keeps their spacing equal to
        // this one's.
        portPlacer = new PortPlacer(g, nodeOffsets, nodeByEdge, reversed);
        channelRouter = new ChannelRouter(g);
    }

    /**
     * Spacing is the gap between neighbouring lanes in assignBends and the unit of the layer
     * spaces in computeLayerBounds.
     */
    public void setSpacing(double s) {
        spacing = s;
        portPlacer.setSpacing(s);
        channelRouter.setSpacing(s);
    }

    public double getSpacing() {
        return spacing;
    }

    /**
     * When true, computeLayerBounds assigns lanes and assignBends adds two bends to every edge
     * whose ends differ in x between layers.
     */
    public void setCompactLayers(boolean c) {
        compactLayers = c;
    }

    public boolean isCompactLayers() {
        return compactLayers;
    }

    /**
     * Installs the style maps first so the port placer sees them as the graph's port data; they
     * stay installed until restoreProperties runs.
     */
    public int laneCount(int algoId) {
        prepareProperties();
        return portPlacer.laneCount(algoId);
    }

    /**
     * Restores the original port data right after placing, so maps installed earlier by laneCount
     * or routeChannels end with this call.
     */
    public NodeList[] layoutLeftPorts(NodeList[] layers) {
        NodeList[] result = portPlacer.layoutLeftPorts(layers);
        restoreProperties();
        return result;
    }

    /**
     * Order of steps: install the styles, rebuild the channel data, let the port placer prepare
     * the layers, give each node its port slots and mirrors, then apply the channels. The style
     * maps stay installed afterwards.
     */
    public NodeList[] routeChannels(NodeList[] layers) {
        prepareProperties();
        channelRouter.reset();
        channelRouter.computeChannels();
        channelRouter.clearChannels();
        // routeEdges works on the lists returned by prepareSides and inserts its mirror nodes into
        // them.
        layers = routeEdges(portPlacer.prepareSides(layers));
        channelRouter.applyChannels();
        return layers;
    }

    /**
     * Only finalizes the channel router's routes; the layers pass through unchanged.
     */
    public NodeList[] prepareChannels(NodeList[] layers) {
        channelRouter.finalizeRoutes();
        return layers;
    }

    /**
     * assignBends needs the mirrors created by routeChannels; afterwards the channel router is
     * reset before it assigns its edges, and port placement is finished last.
     */
    public void finishRouting(NodeList[] layers) {
        assignBends(layers);
        channelRouter.reset();
        channelRouter.assignChannelEdges();
        portPlacer.finishPlacement();
    }

    /**
     * restoreProperties still uses the graph, so it runs before graph is set to null; mirrors is
     * still null if routeChannels never ran.
     */
    public void dispose() {
        portPlacer.dispose();
        if (mirrors != null) {
            graph.disposeNodeMap(mirrors);
        }
        restoreProperties();
        graph = null;
    }

    /**
     * While the style maps are installed, the saved providers go back, a missing one by taking its
     * key away. Each field is cleared, so a second call does nothing. layoutLeftPorts and dispose
     * both call this.
     */
    private void restoreProperties() {
        if (!hasPortProps) {
            return;
        }
        if (startStyles != null) {
            graph.setDataProvider(GraphKeys.START_PORT_KEY, savedStartProps);
            savedStartProps = null;
        }
        if (endStyles != null) {
            graph.setDataProvider(GraphKeys.END_PORT_KEY, savedEndProps);
            savedEndProps = null;
        }
        if (startStyles != null) {
            graph.disposeEdgeMap(startStyles);
            startStyles = null;
        }
        if (endStyles != null) {
            graph.disposeEdgeMap(endStyles);
            endStyles = null;
        }
    }

    /**
     * For every edge, copies into the style maps the styles of the edge whose ports it should use.
     * An end node with a nodeByEdge entry lends its edge's style: if only the source maps to edge
     * f, this edge's end style is f's end style, or f's start style when f is reversed. An edge
     * whose two ends are both mapped gets no entry. Existing maps are reused, so a repeat call
     * overwrites entries in the same maps.
     */
    private void prepareProperties() {
        if (!hasPortProps) {
            return;
        }
        Edge e;
        if (startStyles == null) {
            startStyles = graph.createEdgeMap();
        }
        if (endStyles == null) {
            endStyles = graph.createEdgeMap();
        }
        channelRouter.reset();
        ArcIterator ait = graph.edges();
        while (ait.ok()) {
            e = ait.edge();
            // sm and tm tell whether the source or the target has an entry in nodeByEdge.
            boolean sm = nodeByEdge.get(e.source()) != null;
            boolean tm = nodeByEdge.get(e.target()) != null;
            if (sm && !tm) {
                e = (Edge) nodeByEdge.get(e.source());
                if (reversed.getBool(e)) {
		    endStyles.set(ait.edge(), PortStyle.startOf(graph, e));
		} else {
		    endStyles.set(ait.edge(), PortStyle.endOf(graph, e));
		}
            } else if (!sm && tm) {
                e = (Edge) nodeByEdge.get(e.target());
                if (reversed.getBool(e)) {
		    startStyles.set(ait.edge(), PortStyle.endOf(graph, e));
		} else {
		    startStyles.set(ait.edge(), PortStyle.startOf(graph, e));
		}
            } else if (!sm && !tm) {
		if (reversed.getBool(e)) {
		    startStyles.set(ait.edge(), PortStyle.endOf(graph, e));
		    endStyles.set(ait.edge(), PortStyle.startOf(graph, e));
		} else {
		    startStyles.set(ait.edge(), PortStyle.startOf(graph, e));
		    endStyles.set(ait.edge(), PortStyle.endOf(graph, e));
		}
	    }
	    ait.next();
	}
        channelRouter.clearChannels();
        savedStartProps = graph.getDataProvider(GraphKeys.START_PORT_KEY);
        savedEndProps = graph.getDataProvider(GraphKeys.END_PORT_KEY);
        // From here on, any reader of the two port keys gets the style maps.
        graph.setDataProvider(GraphKeys.START_PORT_KEY, startStyles);
        graph.setDataProvider(GraphKeys.END_PORT_KEY, endStyles);
    }

    /**
     * Visits each node in layer order and moves edge ends whose style calls for it onto mirror
     * nodes next to the node. It then lays out evenly spaced port slots on the node's two faces
     * for the edges that stay. Slot counts also include the channel router's and port placer's
     * edges for the node, and the totals are reported back to the channel router.
     */
    private NodeList[] routeEdges(NodeList[] layers) {
	int i;
        Edge e;
        Node n;
        Node m;
        double y;
        double num;
        double dist;
        PortStyle st;
        ArcIterator ain;
        mirrors = graph.createNodeMap();
        EdgeList left_first = new EdgeList();
        EdgeList right_first = new EdgeList();
        EdgeList left_before = new EdgeList();
        EdgeList right_before = new EdgeList();
        EdgeList in_extra = new EdgeList();
        EdgeList right_after = new EdgeList();
        EdgeList out_extra = new EdgeList();
        EdgeList left_after = new EdgeList();
        EdgeList left_bends = new EdgeList();
        // Position of each node in its layer as a double, 0, 1, 2 and so on. Mirrors get
        // fractional positions between these, so the comparators built from this map can order
        // their edges among the real ones.
        NodeMap indices = graph.createNodeMap();
        for (i = 0; i < layers.length; i++) {
            y = 0.0;
            NodeIterator nit = layers[i].nodes();
            while (nit.ok()) {
                indices.set(nit.node(), y);
                nit.next();
                y += 1.0;
            }
        }
        Comparator in_c = ArcComparators.forward(indices);
        Comparator out_c = ArcComparators.backward(indices);
        for (i = 0; i < layers.length; i++) {
            NodeList list = layers[i];
            for (ListCell cell = list.firstCell(); cell != null; cell = cell.next()) {
                n = (Node) cell.getInfo();
                // Sorting before classifying fixes the order in which edges enter the lists, and
                // so the order of their mirrors.
                n.sortInEdges(in_c);
                n.sortOutEdges(out_c);
                int outCount = 0;
                left_first.clear();
                right_first.clear();
                left_before.clear();
                right_before.clear();
                in_extra.clear();
                right_after.clear();
                out_extra.clear();
                left_after.clear();
                left_bends.clear();
                ArcIterator ait = n.outEdges();
                // Out-edges by start style: center, none or null stay on n; left gets a mirror
                // after n; right and top get a mirror before n.
                while (ait.ok()) {
		    e = ait.edge();
		    st = getStartStyle(e);

                    if (st == null || st.isCenter() || st.isNone()) {
                        left_before.add(e);
                    } else if (st.isLeft()) {
                        left_first.add(e);

                    } else if (st.isRight()) {
                        right_first.add(e);
                        left_bends.add(e);

                    } else if (st.isTop()) {
                        left_after.add(e);
                        left_bends.add(e);
                    }
                    ait.next();
                    outCount++;
                }
                int inCount = 0;
                ain = n.inEdges();
                // In-edges by end style: top, none or null stay on n; left gets a mirror after n;
                // right and center get a mirror before n.
                while (ain.ok()) {
                    e = ain.edge();
                    st = getEndStyle(e);

                    if (st == null || st.isTop() || st.isNone()) {
                        right_before.add(e);
                    } else if (st.isLeft()) {
                        left_first.add(e);

                    } else if (st.isRight()) {
                        right_first.add(e);
                        left_bends.add(e);

                    } else if (st.isCenter()) {
                        right_after.add(e);
                        left_bends.add(e);

		    }
                    ain.next();
                    inCount++;
                }

                // dist first holds n's position, the base for the mirror positions; further down
                // it is reused as the slot step.
                dist = indices.getDouble(n);
                // mirror nodes for these edges are inserted before the node
		if (!left_bends.isEmpty()) {
                    // Example: n at position 3 with two such edges gives num 0.05 and mirror
                    // positions 2.4 and 2.35, both between the previous node and n.
                    num = 0.1 / left_bends.size();
                    y = dist - 0.6;
                    while (!left_bends.isEmpty()) {
                        e = left_bends.pop();
                        if (e.source() == n) {
                            m = graph.createNode();
                            // The mirror records n and takes over n's end of the edge, so n's
                            // degree drops by one and the loops over n's edges below no longer see
                            // e.
                            mirrors.set(m, e.source());
                            graph.setSize(m, 1, 1);
                            nodeOffsets.set(m, nodeOffsets.get(n));
                            indices.set(m, y);
                            graph.setEdgeNodes(e, m, e.target());
                            list.insertBefore(m, cell);
                        } else {
                            m = graph.createNode();
                            mirrors.set(m, e.target());
                            graph.setSize(m, 1, 1);
                            nodeOffsets.set(m, nodeOffsets.get(n));
                            indices.set(m, y);
                            graph.setEdgeNodes(e, e.source(), m);
                            list.insertBefore(m, cell);
                        }
                        y -= num;
                    }

                }

                // mirror nodes for these edges are inserted after the node and skipped by the cell loop
		if (!left_first.isEmpty()) {
                    num = 0.1 / left_first.size();
                    // Example: position 3 with two edges gives 3.1 and 3.15; each insert goes
                    // after the last inserted cell, so the mirrors follow in pop order.
                    y = dist + 0.1;
                    while (!left_first.isEmpty()) {
                        e = left_first.pop();
                        if (e.source() == n) {
                            m = graph.createNode();
                            mirrors.set(m, e.source());
                            graph.setSize(m, 1, 1);
                            nodeOffsets.set(m, nodeOffsets.get(n));
                            indices.set(m, y);
			    graph.setEdgeNodes(e, m, e.target());
			    cell = list.insertAfter(m, cell);
                        } else {
                            m = graph.createNode();
                            mirrors.set(m, e.target());
                            graph.setSize(m, 1, 1);
                            nodeOffsets.set(m, nodeOffsets.get(n));
                            indices.set(m, y);
                            graph.setEdgeNodes(e, e.source(), m);
                            cell = list.insertAfter(m, cell);
                        }
                        y += num;
                    }
		}
                // Nodes without a channel use EMPTY, so the size sums below need no null check.
                ChannelRouter.ChannelInfo cinfo = ChannelRouter.EMPTY;
                if (channelRouter.hasChannel(n)) {
                    cinfo = channelRouter.channelOf(n);
		}
		// Out-face slots: the channel's right nodes and right_after come first, then the out-edges
		// still on n, then in_extra and the channel's right outer edges. Example: height 40, 1
		// right_after and 2 out-edges give count 3, step 13.33, first out slot 1.5 * 13.33 - 20 =
		// 0, then 13.33.
		int count = cinfo.rightNodes.size() + right_after.size() + n.outDegree() + in_extra.size() + cinfo.rightOuter.size();
		if (count > 0) {
                    // Each point is built as (offset along the height from the node centre, half
                    // the width).
                    num = graph.getWidth(n) / 2.0;
                    dist = graph.getHeight(n) / count;
                    y = (0.5 + cinfo.rightNodes.size() + right_after.size()) * dist - graph.getHeight(n) / 2.0;
                    ArcIterator aout = n.outEdges();
                    while (aout.ok()) {
                        graph.getEdgeLayout(aout.edge()).add(new Point(y, num));
                        y += dist;
                        aout.next();
                    }
                }
                PortPlacer.PortBuckets buckets = portPlacer.bucketsOf(n);
		// The bucket sizes are taken crosswise: top edges count as left_final, bottom as
		// right_final, right as top_final, left as bot_final.
		int left_final = 0;
		int right_final = 0;
		int top_final = 0;
		int bot_final = 0;
		if (buckets != null) {
		    left_final = buckets.topEdges.size();
		    right_final = buckets.bottomEdges.size();
		    top_final = buckets.rightEdges.size();
		    bot_final = buckets.leftEdges.size();
		}
		// In-face slots: channel left nodes, left_final, left_after, the in-edges still on n,
		// out_extra, right_final and the channel's right edges. The second coordinate is minus
		// half the width, so this face is opposite the out face.
		count = cinfo.leftNodes.size() + left_final + left_after.size() + n.inDegree() + out_extra.size() + right_final + cinfo.rightEdges.size();
		if (count > 0) {
		    dist = graph.getHeight(n) / count;
		    y = (0.5 + cinfo.leftNodes.size() + left_final + left_after.size()) * dist - graph.getHeight(n) / 2.0;
		    num = -graph.getWidth(n) / 2.0;
                    ain = n.inEdges();
                    while (ain.ok()) {
                        graph.getEdgeLayout(ain.edge()).addStart(new Point(y, num));
                        y += dist;
                        ain.next();
                    }
		    if (buckets != null) {
                    // Top bucket edges are placed from the slot just before the in-edges, counting
                    // down. Example: 0 left nodes, 0 left_after, 2 top edges, step 10, height 40
                    // gives -5, then -15.
                    y = (cinfo.leftNodes.size() + left_after.size() + buckets.topEdges.size() - 0.5) * dist - graph.getHeight(n) / 2.0;
		    ArcIterator aob2;
                    aob2 = buckets.topEdges.edges();
                    while (aob2.ok()) {
			e = aob2.edge();
			graph.removeBends(e);
                        // The point is appended when n is the source and put at the start when n
                        // is the target.
                        if (e.source() == n) {
                            graph.getEdgeLayout(aob2.edge()).add(new Point(y, num));
                        } else {
                            graph.getEdgeLayout(aob2.edge()).addStart(new Point(y, num));
                        }
                        y -= dist;
			graph.applyBends(e);
                        aob2.next();
                    }
		    // Bottom bucket edges count back from the far end of the face, with rightEdges and
		    // out_extra slots after them. Example: height 40, step 10, no right edges gives 15,
		    // then 5.
		    y = graph.getHeight(n) / 2.0 - (0.5 + cinfo.rightEdges.size() + out_extra.size()) * dist;
		    aob2 = buckets.bottomEdges.edges();
                    while (aob2.ok()) {
			e = aob2.edge();
			graph.removeBends(e);
                        if (e.source() == n) {
                            graph.getEdgeLayout(aob2.edge()).add(new Point(y, num));
                        } else {
                            graph.getEdgeLayout(aob2.edge()).addStart(new Point(y, num));
                        }
                        y -= dist;
			graph.applyBends(e);
                        aob2.next();
                    }
		    }
		}

		if (channelRouter.hasChannel(n)) {
		    // Reports how many slots each of the node's four sides holds, including the mirrored
		    // ends in right_first and left_first.
		    channelRouter.setChannelCounts(n, left_final + left_after.size() + n.inDegree() + out_extra.size() + right_final, right_after.size() + n.outDegree() + in_extra.size(), top_final + right_first.size(), bot_final + left_first.size());
		}
	    }
        }
        // indices belongs to this call only; the mirrors map stays for assignBends.
        graph.disposeNodeMap(indices);
        return layers;
    }

    /**
     * Works in passes over the layers. It collects each real node's mirrors into SideEdges, then
     * shifts the layers down by their computed spaces. Next it turns every mirror back into a port
     * on the real node plus bend points. Last it routes the edges of each channel node named in
     * the port buckets. Mirrors leave the layer lists before side ports are placed, and leave the
     * graph as each one is consumed.
     */
    private NodeList[] assignBends(NodeList[] layers) {
        Node v;
        Node n;
        ListCell p;
        NodeIterator nit;
        ListCell cell;
        double ogap = getSpacing();
        int i;
        NodeList leftFirst;
        NodeList rightFirst;
        NodeList leftSecond;
        NodeList rightSecond;
        NodeList centerA;
        NodeList centerB;
        EdgeList inArcs;
        EdgeList outArcs;
        sideEdgeMap = graph.createNodeMap();
        // collect the mirror nodes that surround each real node
        for (i = 0; i < layers.length; i++) {
            NodeList list = layers[i];
            cell = list.firstCell();
            while (cell != null) {
                n = (Node) cell.getInfo();
                // Mirrors and nodes the port placer skips get no SideEdges; the later pass checks
                // isSkipped the same way before reading the map.
                if (mirrors.get(n) != null) {
                    cell = cell.next();
                    continue;
                }
		if (portPlacer.isSkipped(n)) {
                    cell = cell.next();
                    continue;
                }
                leftFirst = new NodeList();
                rightFirst = new NodeList();
                leftSecond = new NodeList();
                rightSecond = new NodeList();
                centerA = new NodeList();
                centerB = new NodeList();
                inArcs = new EdgeList();
                outArcs = new EdgeList();
                SideEdges sides = new SideEdges(leftFirst, rightFirst, leftSecond, rightSecond, centerA, centerB, inArcs, outArcs);
                sideEdgeMap.set(n, sides);
                // A snapshot of the edges still on n, taken before the mirrors hand theirs back;
                // it is used at the end to pull far ends to the layer border.
                inArcs.add(n.inEdges());
                outArcs.add(n.outEdges());
                // Mirrors placed before n go by style: right to rightFirst, top to rightSecond,
                // center to centerB; addFirst keeps them in list order.
                p = cell.prev();
                while (p != null) {
                    v = (Node) p.getInfo();
                    // The walk stops at the first node that is not a mirror of n.
                    if (mirrors.get(v) != n) {
                        break;
                    }
                    PortStyle sty = getEdgeStyle(v);
                    if (sty.isRight()) {
                        rightFirst.addFirst(v);
                    } else if (sty.isTop()) {
                        rightSecond.addFirst(v);
                    } else if (sty.isCenter()) {
                        centerB.addFirst(v);
                    }
                    p = p.prev();
                }
                // Mirrors placed after n: left to leftFirst, top to leftSecond, center to centerA.
                p = cell.next();
                while (p != null) {
                    v = (Node) p.getInfo();
                    if (mirrors.get(v) != n) {
                        break;
                    }
                    PortStyle sty = getEdgeStyle(v);
                    if (sty.isLeft()) {
                        leftFirst.add(v);
                    } else if (sty.isTop()) {
                        leftSecond.add(v);
                    } else if (sty.isCenter()) {
                        centerA.add(v);
                    }
                    p = p.next();
                }
                // Continues after n's trailing mirrors, which are already handled.
                cell = p;
            }
        }
	// Must come after the collection pass, because the middle and south spaces come from the
	// mirror counts in sideEdgeMap.
	LayerBounds[] layerGaps = computeLayerBounds(layers);
	double offset = 0.0;
        for (i = 0; i < layers.length; i++) {
            NodeList list = layers[i];
	    LayerBounds gap = layerGaps[i];
	    if (i > 0) {
		// offset accumulates, so each layer moves down by its own spaces and those of every layer
		// above. Example: layer 0 with north 10 moves 10; layer 1 with north 10, after bottom 5
		// and top 5 on layer 0, moves 10 + 10 + 10 = 30.
		offset += layerGaps[i - 1].bottomGap + layerGaps[i - 1].middleGap + layerGaps[i - 1].topGap;
	    }

	    offset += gap.northSpace + gap.southSpace + gap.westSpace + gap.eastSpace;
            nit = layers[i].nodes();
            while (nit.ok()) {
                n = nit.node();
                graph.setLocation(n, graph.getX(n), graph.getY(n) + offset);
                nit.next();
            }
	    // The layer's extent moves with its nodes, so the code below compares against shifted
	    // values.
	    gap.minX += offset;
	    gap.maxX += offset;
        }
        if (compactLayers) {
            for (i = 0; i < layers.length - 1; i++) {
		NodeList list = layers[i];
		LayerBounds gap1 = layerGaps[i];
		LayerBounds gap2 = layerGaps[i + 1];
		double d1 = gap1.getBottom();
		double d2 = gap2.getTop();
		// s1 centres the band of lanes in the gap between the two layers. Example: bottom 100,
		// next top 160, channelSpacing 20 gives s1 120, so lanes 0 and 1 at spacing 20 lie at 120
		// and 140.
		double s1 = d1 + (d2 - d1 - gap1.channelSpacing) / 2;
                nit = list.nodes();
                while (nit.ok()) {
                    n = nit.node();
                    ArcIterator aout = n.outEdges();
                    while (aout.ok()) {
                        Edge ind = aout.edge();
                        Point s = graph.getSourcePoint(ind);
                        Point t = graph.getTargetPoint(ind);
			// Edges whose ends share x need no jog; the others get two bends at their lane's y.
			if (s.getX() != t.getX()) {
                            double y = s1 + edgeLanes[ind.index()] * ogap;
                            BendPath bp = graph.getBendPath(ind);
                            bp.add(s.getX(), y);
                            bp.add(t.getX(), y);
			}
                        aout.next();
                    }
                    nit.next();
                }
            }

        }
        // Mirrors leave the layer lists here but stay in the graph until their edge is handed back
        // below.
        for (i = 0; i < layers.length; i++) {
            NodeList list = layers[i];
            nit = list.nodes();
            while (nit.ok()) {
                n = nit.node();
                if (mirrors.get(n) != null) {
                    list.remove(nit);
                }
                nit.next();
            }
        }
        portPlacer.placeSidePorts(layers, layerGaps);
        LeftFirstComparator leftOrder = new LeftFirstComparator();
        RightFirstComparator rightOrder = new RightFirstComparator();
        for (i = 0; i < layers.length; i++) {
            LayerBounds gap = layerGaps[i];
            NodeIterator it = layers[i].nodes();
            while (it.ok()) {
                n = it.node();
                if (!portPlacer.isSkipped(n)) {
                    SideEdges sides = (SideEdges) sideEdgeMap.get(n);
                    leftFirst = sides.leftFirst;
                    rightFirst = sides.rightFirst;
                    leftSecond = sides.leftSecond;
                    rightSecond = sides.rightSecond;
                    centerA = sides.centerA;
                    centerB = sides.centerB;
                    outArcs = sides.outArcs;
                    inArcs = sides.inArcs;
                    int leftEdgeCount = 0;
                    int rightEdgeCount = 0;
                    int topEdgeCount = 0;
                    int bottomEdgeCount = 0;
                    // These degrees count only the edges still on n; the mirrored ends are rewired
                    // to n further down.
                    int leftPorts = n.outDegree();
                    int rightPorts = n.inDegree();
                    double nx = graph.getX(n);
                    double ny = graph.getY(n);
                    double nh = graph.getHeight(n);
                    double nw = graph.getWidth(n);
                    PortPlacer.PortBuckets buckets = portPlacer.bucketsOf(n);
                    ChannelRouter.ChannelInfo cinfo = ChannelRouter.EMPTY;
                    if (channelRouter.hasChannel(n)) {
                        cinfo = channelRouter.channelOf(n);
                    }
                    if (buckets != null) {
                        leftEdgeCount = buckets.leftEdges.size();
                        rightEdgeCount = buckets.rightEdges.size();
                        topEdgeCount = buckets.topEdges.size();
                        bottomEdgeCount = buckets.bottomEdges.size();
                        if (leftEdgeCount > 0) {
                            // Bucket edges sit after the incoming mirrors of leftFirst and before
                            // its outgoing ones. Example: width 30, no channel, one incoming and
                            // one outgoing mirror and one bucket edge give step 10, incoming at
                            // ny+5, bucket at ny+15 and outgoing at ny+25.
                            double step = nw / (cinfo.leftUpper.size() + leftFirst.size() + leftEdgeCount + cinfo.leftLower.size());
                            double pos = ny + step * (0.5 + cinfo.leftUpper.size() + countRightPorts(leftFirst));
                            ArcIterator ait = buckets.leftEdges.edges();
                            while (ait.ok()) {
                                Edge ed = ait.edge();
                                graph.removeBends(ed);
                                if (ed.source() == n) {
                                    // Left-bucket ports sit at x nx + nh; the right-bucket ports
                                    // below sit at nx.
                                    graph.setSourcePoint(ed, new Point(nx + nh, pos));
                                } else {
                                    graph.setTargetPoint(ed, new Point(nx + nh, pos));
                                }
                                pos += step;
                                graph.applyBends(ed);
                                ait.next();
                            }
                        }
                        if (rightEdgeCount > 0) {
                            double step = nw / (cinfo.rightUpper.size() + rightFirst.size() + rightEdgeCount + cinfo.rightLower.size());
                            double pos = ny + step * (0.5 + cinfo.rightUpper.size() + countRightPorts(rightFirst));
                            ArcIterator ait = buckets.rightEdges.edges();
                            while (ait.ok()) {
                                Edge ed = ait.edge();
                                graph.removeBends(ed);
                                if (ed.source() == n) {
                                    graph.setSourcePoint(ed, new Point(nx, pos));
                                } else {
                                    graph.setTargetPoint(ed, new Point(nx, pos));
                                }
                                pos += step;
                                graph.applyBends(ed);
                                ait.next();
                            }
                        }
                    }
                    if (leftFirst.size() > 0) {
                        // With this order, a single skip of leftEdgeCount slots at the first
                        // outgoing mirror leaves room for the bucket edges.
                        leftFirst.sortBy(leftOrder);
                        double step = nw / (cinfo.leftUpper.size() + leftFirst.size() + leftEdgeCount + cinfo.leftLower.size());
                        double pos = ny + step * (0.5 + cinfo.leftUpper.size());
                        boolean first = true;
                        while (!leftFirst.isEmpty()) {
                            v = leftFirst.popNode();
                            // Outgoing mirror: three points go in front of its path, a port at n,
                            // a run to the first bend's x and a drop to the layer bottom. The edge
                            // is then rewired to n, and the front point becomes its source port.
                            if (isLeftSide(v)) {
                                if (first) {
                                    first = false;
                                    pos += step * leftEdgeCount;
                                }
                                Edge ed = v.firstEdge();
                                PointList path = graph.getPath(ed);
                                Point l = firstBend(ed, path);
                                path.addFirst(new Point(l.getX(), gap.getBottom()));
                                path.addFirst(new Point(l.getX(), pos));
                                path.addFirst(new Point(nx + nh, pos));
                                graph.setEdgeNodes(ed, n, ed.target());
                                takePort(ed, n, path);
                                graph.setPath(ed, path);
                            } else {
                                Edge ed = v.lastEdge();
                                PointList path = graph.getPath(ed);
                                Point l = lastBend(ed);
                                path.addLast(new Point(l.getX(), gap.getTop()));
                                path.addLast(new Point(l.getX(), pos));
                                path.addLast(new Point(nx + nh, pos));
                                graph.setEdgeNodes(ed, ed.source(), n);
                                takePort(ed, n, path);
                                graph.setPath(ed, path);
                            }
                            // v is removed only after its edge has been rewired to n.
                            graph.removeNode(v);
                            pos += step;
                        }
                    }
                    if (rightFirst.size() > 0) {
                        rightFirst.sortBy(rightOrder);
                        double step = nw / (cinfo.rightUpper.size() + rightFirst.size() + rightEdgeCount + cinfo.rightLower.size());
                        double pos = ny + step * (0.5 + cinfo.rightUpper.size());
                        boolean first = true;
                        while (!rightFirst.isEmpty()) {
                            v = rightFirst.popNode();
                            if (isLeftSide(v)) {
                                if (first) {
                                    first = false;
                                    pos += step * rightEdgeCount;
                                }
                                Edge ed = v.firstEdge();
                                PointList path = graph.getPath(ed);
                                Point l = firstBend(ed, path);
                                path.addFirst(new Point(l.getX(), gap.getBottom()));
                                path.addFirst(new Point(l.getX(), pos));
                                path.addFirst(new Point(nx, pos));
                                graph.setEdgeNodes(ed, n, ed.target());
                                takePort(ed, n, path);
                                graph.setPath(ed, path);
                            } else {
                                Edge ed = v.lastEdge();
                                PointList path = graph.getPath(ed);
                                Point l = lastBend(ed);
                                path.addLast(new Point(l.getX(), gap.getTop()));
                                path.addLast(new Point(l.getX(), pos));
                                path.addLast(new Point(nx, pos));
                                graph.setEdgeNodes(ed, ed.source(), n);
                                takePort(ed, n, path);
                                graph.setPath(ed, path);
                            }
                            graph.removeNode(v);
                            pos += step;
                        }
                    }
                    // Slots along the top face and the bottom face; a count of zero gives a step
                    // of 0 instead of a division by zero.
                    int topCount = cinfo.leftNodes.size() + cinfo.rightEdges.size() + rightPorts + rightSecond.size() + leftSecond.size() + topEdgeCount + bottomEdgeCount;
                    double topStep = topCount > 0 ? graph.getHeight(n) / topCount : 0.0;
                    int bottomCount = cinfo.rightNodes.size() + cinfo.rightOuter.size() + leftPorts + centerB.size() + centerA.size();
                    double bottomStep = bottomCount > 0 ? graph.getHeight(n) / bottomCount : 0.0;
                    // Each top-style mirror before n leaves the top face at px, goes to lane ly,
                    // beyond minX minus northSpace, runs across and drops to the layer bottom at
                    // the old first bend's x. Example: two edges, step 10, x 100, minX 50,
                    // northSpace 10, lane 20 give px 115 then 105 and ly 0 then 20, so the first
                    // one popped takes the farthest lane.
                    if (rightSecond.size() > 0) {
                        double step = topStep;
                        double lane = ogap;
                        double px = graph.getX(n) + (cinfo.leftNodes.size() + rightSecond.size() - 0.5) * step;
                        double py = graph.getY(n);
                        double ly = gap.minX - gap.northSpace - rightSecond.size() * lane;
                        while (!rightSecond.isEmpty()) {
                            v = rightSecond.popNode();
                            Edge ed = v.firstEdge();
                            PointList path = graph.getPath(ed);
                            Point l = firstBend(ed, path);
                            // push adds at the front, as pop in takePort takes from it, so the
                            // path reads port, (px, ly), (l.x, ly), (l.x, bottom), then the old
                            // bends.
                            path.push(new Point(l.getX(), gap.getBottom()));
                            path.push(new Point(l.getX(), ly));
                            path.push(new Point(px, ly));
                            path.push(new Point(px, py));
                            graph.setEdgeNodes(ed, n, ed.target());
                            takePort(ed, n, path);
                            graph.setPath(ed, path);
                            px -= step;
                            ly += lane;
                            graph.removeNode(v);
                        }
                    }
                    // These start at the far end of the top face and step back, each one a lane
                    // farther. Example: height 40, step 10, x 100, minX 50, northSpace 10, lane 20
                    // give ports 135 and 125 with lanes 20 and 0.
                    if (leftSecond.size() > 0) {
                        double step = topStep;
                        double lane = ogap;
                        double px = graph.getX(n) + graph.getHeight(n) - step * (0.5 + cinfo.rightEdges.size());
                        double py = graph.getY(n);
                        double ly = gap.minX - gap.northSpace - lane;
                        while (!leftSecond.isEmpty()) {
                            v = leftSecond.popNode();
                            Edge ed = v.firstEdge();
                            PointList path = graph.getPath(ed);
                            Point l = firstBend(ed, path);
                            path.push(new Point(l.getX(), gap.getBottom()));
                            path.push(new Point(l.getX(), ly));
                            path.push(new Point(px, ly));
                            path.push(new Point(px, py));
                            graph.setEdgeNodes(ed, n, ed.target());
                            takePort(ed, n, path);
                            graph.setPath(ed, path);
                            px -= step;
                            ly -= lane;
                            graph.removeNode(v);
                        }
                    }
                    // Center-style incoming mirrors end on the face at py = y + width. Each edge
                    // comes from the layer top at the old target x, goes to lane ly beyond that
                    // face, across to px and back to the face. Example: two edges, step 10, x 100,
                    // py 200, lane 20 give px 115 and 105 with ly 240 and 220.
                    if (centerB.size() > 0) {
                        double step = bottomStep;
                        double lane = ogap;
                        double px = graph.getX(n) + (cinfo.rightNodes.size() + centerB.size() - 0.5) * step;
                        double py = graph.getY(n) + graph.getWidth(n);
                        double ly = py + centerB.size() * lane;
                        while (!centerB.isEmpty()) {
                            v = centerB.popNode();
                            Edge ed = v.lastEdge();
                            PointList path = graph.getPath(ed);
                            Point l = lastBend(ed);
                            path.addLast(new Point(l.getX(), gap.getTop()));
                            path.addLast(new Point(l.getX(), ly));
                            path.addLast(new Point(px, ly));
                            path.addLast(new Point(px, py));
                            graph.setEdgeNodes(ed, ed.source(), n);
                            takePort(ed, n, path);
                            graph.setPath(ed, path);
                            px -= step;
                            ly -= lane;
                            graph.removeNode(v);
                        }
                    }
                    // These start at the far end of the face with the nearest lane, and each next
                    // one moves a step back and a lane farther.
                    if (centerA.size() > 0) {
                        double step = bottomStep;
                        double lane = ogap;
                        double px = graph.getX(n) + graph.getHeight(n) - step * (0.5 + cinfo.rightOuter.size());
                        double py = graph.getY(n) + graph.getWidth(n);
                        double ly = py + lane;
                        while (!centerA.isEmpty()) {
                            v = centerA.popNode();
                            Edge ed = v.lastEdge();
                            PointList path = graph.getPath(ed);
                            Point l = lastBend(ed);
                            path.addLast(new Point(l.getX(), gap.getTop()));
                            path.addLast(new Point(l.getX(), ly));
                            path.addLast(new Point(px, ly));
                            path.addLast(new Point(px, py));
                            graph.setEdgeNodes(ed, ed.source(), n);
                            takePort(ed, n, path);
                            graph.setPath(ed, path);
                            px -= step;
                            ly += lane;
                            graph.removeNode(v);
                        }
                    }
                    // pull edge ends that lie far from the layer back to the layer border
                    while (!inArcs.isEmpty()) {
                        Edge ed = inArcs.pop();
                        Point l = graph.getTargetPoint(ed);
                        // Only ends more than 12 past the layer top get the extra bend; with top
                        // 100, an end at 115 gets one and an end at 110 does not.
                        if (gap.getTop() + 12.0 < l.getY()) {
                            graph.getBendPath(ed).add(l.getX(), gap.getTop());
                        }
                    }
                    while (!outArcs.isEmpty()) {
                        Edge ed = outArcs.pop();
                        Point l = graph.getSourcePoint(ed);
                        // The source counterpart: a source more than 12 short of the layer bottom
                        // gets the bottom point in front of its path.
                        if (gap.getBottom() - 12.0 > l.getY()) {
                            PointList path = graph.getPath(ed);
                            path.push(new Point(l.getX(), gap.getBottom()));
                            graph.setPath(ed, path);
                        }
                    }
                }
                it.next();
            }
        }
        // For each node with a channel node, the right-bucket edges that change y get a vertical
        // segment at a coordinate the sweep assigns over the channel node's span. The channel node
        // then leaves both the graph and the layer list.
        IntervalSweep sweep = new IntervalSweep(0.0, 0.0);
        for (i = 0; i < layers.length; i++) {
            NodeList list = layers[i];
            for (cell = list.firstCell(); cell != null; cell = cell.next()) {
                n = (Node) cell.getInfo();
                PortPlacer.PortBuckets buckets = portPlacer.bucketsOf(n);
                if (buckets != null && buckets.channelNode != null) {
                    double cx = graph.getX(buckets.channelNode);
                    sweep.addInterval(cx, cx + graph.getHeight(buckets.channelNode), (byte) 0);
                    ArcIterator ait = buckets.rightEdges.edges();
                    while (ait.ok()) {
                        Edge ed = ait.edge();
                        Point s = graph.getSourcePoint(ed);
                        Point t = graph.getTargetPoint(ed);
                        if (s.getY() != t.getY()) {
                            sweep.addEdge(ed, s, t);
                        }
                        ait.next();
                    }
                    sweep.finish();
                    ArcIterator ait2 = buckets.rightEdges.edges();
                    while (ait2.ok()) {
                        Edge ed = ait2.edge();
                        Point s = graph.getSourcePoint(ed);
                        Point t = graph.getTargetPoint(ed);
                        if (s.getY() != t.getY()) {
                            double lx = sweep.getCoordinate(ed);
                            graph.getBendPath(ed).add(lx, s.getY());
                            graph.getBendPath(ed).add(lx, t.getY());
                        }
                        ait2.next();
                    }
                    graph.removeNode(buckets.channelNode);
                    // The channel node is expected in the cell just before the node; the log only
                    // reports when it is not there, and the previous cell is removed either way.
                    if (cell.prev().getInfo() != buckets.channelNode) {
                        DebugLog.log(">>>y.layout.hierarchic:");
                        DebugLog.log("WestChannelNode trouble. Can't find node in layers!");
                        DebugLog.log("<<<y.layout.hierarchic:");
                    }
                    list.removeCell(cell.prev());
                }
            }
        }
        graph.disposeNodeMap(sideEdgeMap);
        return layers;
    }

    public void clearCache() {
        portPlacer.clearCache();
    }

    // Forwards to channel router
    public void clearChannels() {
        channelRouter.clearChannels();
    }

    public EdgeList collectEdges() {
        return portPlacer.collectEdges();
    }

    /**
     * A mirror with one out-edge took that edge's source, so the start style applies; otherwise it
     * took the target and the end style applies.
     */
    private PortStyle getEdgeStyle(Node n) {
        if (isLeftSide(n)) {
            Edge e = n.firstEdge();
            return getStartStyle(e);
        }
        Edge e = n.lastEdge();
        return getEndStyle(e);
    }

    /**
     * Without the style map, because there is no port data or restoreProperties has run, the
     * default is returned; otherwise the map's value is returned, which routeEdges treats like the
     * default when it is null.
     */
    private PortStyle getStartStyle(Edge e) {
	if (startStyles == null) {
	    return defaultStart;
	}
        return (PortStyle)startStyles.get(e);
    }

    private PortStyle getEndStyle(Edge e) {
	if (endStyles == null) {
	    return defaultEnd;
	}
        return (PortStyle)endStyles.get(e);
    }

    /**
     * On a mirror, an out-degree of one means it holds the source end of its single edge.
     */
    private boolean isLeftSide(Node n) {
        return n.outDegree() == 1;
    }

    /**
     * On a mirror, an in-degree of one means it holds the target end of its single edge.
     */
    private boolean isRightSide(Node n) {
        return n.inDegree() == 1;
    }

    /** The first bend of the edge, or its port at the mirror, its source, when it has none. */
    private Point firstBend(Edge ed, PointList path) {
        return path.isEmpty() ? graph.getSourcePoint(ed) : (Point) path.first();
    }

    /**
     * The port of the edge at the mirror, its target, where a compact lane ends too. The points the
     * source side may have put on the path stand at the source mirror's x instead.
     */
    private Point lastBend(Edge ed) {
        return graph.getTargetPoint(ed);
    }

    /** Takes the outermost point, at the side of n, off the path as the port of the edge at n. */
    private void takePort(Edge ed, Node n, PointList path) {
        // Source ports come from the front of the path with pop; target ports come from its end.
        if (ed.source() == n) {
            graph.setSourcePoint(ed, (Point) path.pop());
        } else {
            Point port = (Point) path.last();
            path.remove(port);
            graph.setTargetPoint(ed, port);
        }
    }

    /**
     * Counts the mirrors that hold a target end, that is, the incoming edges; they take the slots
     * before the bucket edges.
     */
    private int countRightPorts(NodeList layer) {
        int sum = 0;
        ListCell c = layer.firstCell();
        while (c != null) {
    	    Node n = (Node)c.getInfo();
	    if (isRightSide(n)) {
		sum++;
	    }
	    c = c.next();
	}
	return sum;
    }

    /**
     * Builds one LayerBounds per layer from the vertical extent of its node boxes, lets the
     * channel router and the port placer add their sizes, then widens the middle and south spaces
     * for mirrored edges. The array has one slot more than there are layers, which this method
     * does not fill. An empty layer keeps minX at Double.MAX_VALUE and maxX at its negative.
     */
    LayerBounds[] computeLayerBounds(NodeList[] layers) {
	double ogap = spacing;
	LayerBounds[] layerGaps = new LayerBounds[layers.length + 1];
	Node n;
        SideEdges sides;
        LayerBounds gap;
	for (int i = 0; i < layers.length; i++) {
	    NodeList list = layers[i];
	    gap = new LayerBounds();
	    layerGaps[i] = gap;
            gap.minX = Double.MAX_VALUE;
            gap.maxX = -Double.MAX_VALUE;
            NodeIterator nit = list.nodes();
            while (nit.ok()) {
                n = nit.node();
		NodeBox nb = graph.getNodeBox(n);
		// minX and maxX take the smallest top y and the largest bottom y of the layer's node
		// boxes.
		gap.minX = Math.min(gap.minX, nb.getY());
		gap.maxX = Math.max(gap.maxX, nb.getY() + nb.getHeight());
		nit.next();
	    }
	}
	channelRouter.computeLayerSizes(layers, layerGaps);
	portPlacer.computeSides(layers, layerGaps);
	for (int i = 0; i < layers.length; i++) {
	    gap = layerGaps[i];
	    NodeIterator nit = layers[i].nodes();
            while (nit.ok()) {
		n = nit.node();
		// Reads sideEdgeMap, so assignBends must have filled it; nodes without SideEdges add
		// nothing.
		sides = (SideEdges)sideEdgeMap.get(n);
		if (sides != null) {
		    // Example: spacing 20 and a node with 3 centerA and 1 centerB mirrors need a middleGap
		    // of at least 60.
		    gap.middleGap = Math.max(gap.middleGap, Math.max(sides.centerA.size() * ogap, sides.centerB.size() * ogap));
		    gap.southSpace = Math.max(gap.southSpace, Math.max(sides.leftSecond.size() * ogap, sides.rightSecond.size() * ogap));
		}
                nit.next();
            }
        }
	if (!compactLayers) {
	    return layerGaps;
	}
        // assign a horizontal lane to every edge that changes its x between two layers
        edgeLanes = new int[graph.edgeCount()];
        // One sweep serves every gap: each gap adds its interval and its x-changing edges and
        // calls finish before the lanes are read.
        IntervalSweep sweep = new IntervalSweep(0.0, 0.0);
        for (int i = 0; i < layers.length - 1; i++) {
            NodeList list = layers[i];
	    LayerBounds lgap1 = layerGaps[i];
	    LayerBounds lgap2 = layerGaps[i + 1];
	    sweep.addInterval(lgap1.maxX, lgap2.minX, (byte) 1);
            NodeIterator nit = list.nodes();
            while (nit.ok()) {
                n = nit.node();
                ArcIterator ait = n.outEdges();
                while (ait.ok()) {
                    Edge ind = ait.edge();
                    Point s = graph.getSourcePoint(ind);
                    Point t = graph.getTargetPoint(ind);
                    if (s.getX() == t.getX()) {
                        ait.next();
                        continue;
                    }
                    sweep.addEdge(ind, s, t);
                    ait.next();
                }
                nit.next();
            }
            sweep.finish();
            // Space is needed only between lanes: a sweep count of 3 at spacing 20 needs 40, and a
            // count of 0 gives max(0, -20) = 0.
            lgap1.channelSpacing = Math.max(0.0, ogap * (sweep.count() - 1));
            // Stored as the next layer's eastSpace, which assignBends adds to the offset that
            // moves that layer and every layer below it.
            layerGaps[i + 1].eastSpace = lgap1.channelSpacing;
            Iterator it = sweep.edges();
            while (it.hasNext()) {
                Edge ind = (Edge)it.next();
                // Each x-changing edge keeps the lane the sweep gave it; assignBends reads it back
                // by edge index.
                edgeLanes[ind.index()] = sweep.lane(ind);
            }
        }
	return layerGaps;
    }

    /**
     * Per real node: its mirrors grouped by side and style (the first lists for left and right,
     * the second lists for top, the center lists for center) and the in- and out-edges left on the
     * node.
     */
    private static class SideEdges {
        NodeList leftFirst;
        NodeList rightFirst;
        NodeList leftSecond;
        NodeList rightSecond;
        NodeList centerA;
        NodeList centerB;
        EdgeList inArcs;
        EdgeList outArcs;
        SideEdges() {
        }
        SideEdges(NodeList leftFirst, NodeList rightFirst,
                   NodeList leftSecond, NodeList rightSecond,
		   NodeList centerA, NodeList centerB,
		   EdgeList inArcs, EdgeList outArcs) {
            this.leftFirst = leftFirst;
            this.rightFirst = rightFirst;
            this.leftSecond = leftSecond;
            this.rightSecond = rightSecond;
            this.centerA = centerA;
            this.centerB = centerB;
            this.inArcs = inArcs;
            this.outArcs = outArcs;
        }
    }

    /**
     * Puts incoming mirrors first in ascending x, then outgoing ones in descending x.
     */
    private class LeftFirstComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Node u = (Node)o1;
            Node v = (Node)o2;
            if (isLeftSide(u)) {
                if (isLeftSide(v)) {
                    return graph.getX(u) < graph.getX(v) ? 1 : -1;
                } else {
                    return 1;
                }
            } else if (isLeftSide(v)) {
                return -1;
            } else {
                return graph.getX(u) < graph.getX(v) ? -1 : 1;
            }
        }
    }

    /**
     * Mirror image of LeftFirstComparator: incoming mirrors first in descending x, then outgoing
     * ones in ascending x.
     */
    private class RightFirstComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Node u = (Node)o1;
            Node v = (Node)o2;
            if (isLeftSide(u)) {
                if (isLeftSide(v)) {
                    return graph.getX(u) < graph.getX(v) ? -1 : 1;
                } else {
                    return 1;
                }
            } else if (isLeftSide(v)) {
                return -1;
            } else {
                return graph.getX(u) < graph.getX(v) ? 1 : -1;
            }
        }
    }

    private static class EdgeBuckets {
        EdgeList leftEdges = new EdgeList();
        EdgeList rightEdges = new EdgeList();
        EdgeList topEdges = new EdgeList();
        EdgeList bottomEdges = new EdgeList();
    }
}
