package app.reduce;

import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.ListCell;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.util.ConstantZeroFunction;
import app.util.DebugLog;
import app.util.ToStringFunction;
import app.layout.NodeBox;
import app.layout.NodeLayoutMap;
import app.geom.Point;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Computes an upward planarization from a node order: edges between consecutive nodes become
 * primary in and out edges, the rest are split into a left set, a right set and hidden edges. With
 * randomOrder it restarts the order heuristic and keeps the order with the fewest hidden edges.
 */
public class Planarizer2 implements Planarizer {
    private Comparator nodeIndexComparator;
    private EdgeRankComparator edgeRankComparator;
    private BackwardEdgeComparator backwardEdgeComparator;
    private ForwardEdgeComparator forwardEdgeComparator;
    private LeftSideComparator leftSideComparator;
    private RightSideComparator rightSideComparator;
    private Comparator nodeOrderComparator;

    private boolean markSides = true;
    private EmbeddingGraph layoutGraph;
    private Graph graph;
    private EdgeList hiddenEdges;
    private EdgeList directedEdges;
    // true, if an edge connects two consecutive nodes of the node order
    private EdgeMap consecutiveEdge;
    // maintain edge direction (0: undirected, 1: source to target, 2: target to source)
    private EdgeMap edgeDirection = null;
    // current in degree of node
    private NodeMap inDegree;

    private NodeMap incomingEdges;
    private NodeMap outgoingEdges;

    private EdgeList planarizedEdges;

    // map of node -> EdgeList containing all backward edges
    private NodeMap backwardEdges;
    // map of node -> EdgeList containing all forward edges
    private NodeMap forwardEdges;

    // indicates if node order computation should use randomness
    private boolean randomOrder;
    // indicates if 'planarize' has been executed already
    private boolean executed;

    private NodeList orderedNodes;
    // node number of node x in list of nodes
    private NodeMap nodeIndex;
    // left edge set
    private EdgeList leftEdgeSet;
    // right edge set
    private EdgeList rightEdgeSet;
    private Edge rootEdge = null;
    private Node startNode = null;

    private EdgeMap leftPaths;
    // edge weight
    private EdgeMap edgeWeight;
    private EdgeMap rightPaths;
    // path weight costs
    private EdgeMap pathCost;

    // maximum number of passes in heuristic restarts
    private int maxIterations = 50;

    // indicates if additional consecutive edges are to be added
    private boolean connectConsecutive = false;
    private boolean assignEdgeDirections = false;
    // inserted additional edges
    private EdgeList insertedEdges;
    private Node firstNode = null;
    private Node lastNode = null;

    public Planarizer2(boolean randomOrder) {
        executed = false;
        this.randomOrder = randomOrder;
        // Edges never given a direction read as 0, so every edge counts as undirected until
        // setEdgeDirection supplies a map or the planarization assigns values.
        edgeDirection = new ConstantZeroFunction() {
            @Override
            public int defaultValue() {
                return 0;
            }
        };
        // initialize edge comparators
        backwardEdgeComparator = new BackwardEdgeComparator();
        forwardEdgeComparator = new ForwardEdgeComparator();
        nodeOrderComparator = new NodeOrderComparator();
        leftSideComparator = new LeftSideComparator();
        rightSideComparator = new RightSideComparator();
        nodeIndexComparator = new NodeIndexComparator();
        edgeRankComparator = new EdgeRankComparator();
    }

    /**
     * Planarizes a graph w.r.t. upward planarity. The result
     * is a partition of the secondary incoming and outgoing edges
     * and a rotation of the primary incoming and outgoing edges.
     *
     * @param layoutGraph an embedding graph representing the graph to be planarized
     */

    public void planarize(EmbeddingGraph layoutGraph) {
        this.layoutGraph = layoutGraph;
        graph = layoutGraph.getGraph();
        if (graph.nodeCount() == 0) {
            return;
        }
        if (graph.edgeCount() == 0) {
            return;
        }
        NodeList bestOrder = null;
        initialize();
        // Each pass overwrites nodeIndex, consecutiveEdge and the edge sets, so after the loop the
        // best order has to be installed and evaluated again.
        if (randomOrder) {
            // use simple min cut heuristic to optimize a node order       
            int bestCount = Integer.MAX_VALUE;
            int iteration = 0;
            // compute a few orders
            while ((iteration < maxIterations) && (bestCount > 0)) {
                // compute a node order for min cut heuristic
                computeNodeOrder();
                connectSuperNodes();
                DebugLog.log(this, "Hidden edges: " + hiddenEdges.size());
                // see whether this order is better
                if (bestCount > hiddenEdges.size()) {
                    bestCount = hiddenEdges.size();
                    // cache the best node order found so far
                    bestOrder = new NodeList();
                    NodeIterator it = orderedNodes.nodes();
                    while (it.ok()) {
                        bestOrder.addLast(it.node());
                        it.next();
                    }
                }
                // restore the hidden edges
                ArcIterator cit = hiddenEdges.edges();
                while (cit.ok()) {
                    graph.unhideEdge(cit.edge());
                    cit.next();
                }
                iteration++;
            }
            // set up the order of lowest crossing cardinality
            // change the indices of the nodes
            int index = 1;
            NodeIterator it = bestOrder.nodes();
            while (it.ok()) {
                Node nd = it.node();
                nodeIndex.setInt(nd, index++);
                it.next();
            }
            orderedNodes = bestOrder;
            startNode = bestOrder.firstNode();
            // recompute the best found node order
            assignEdgeSides();
            connectSuperNodes();
            DebugLog.log(this, "Opt: " + bestCount);
        }
        else {
            computeNodeOrder();
            connectSuperNodes();
        }
        if (connectConsecutive) {
            addConsecutiveEdges();
        }
        if (assignEdgeDirections) {
            assignDirections();
        }
        // buildPlanarization needs leftEdgeSet, rightEdgeSet and the primary edges from the last
        // connectSuperNodes call; the faces depend on the rotation it installs.
        buildPlanarization();
        layoutGraph.computeFaces();
        // rootEdge is taken from the start node's rotation and picks the outer face.
        layoutGraph.setOuterFace(layoutGraph.faceOf(rootEdge));
        executed = true;
        // The node and edge maps are disposed here, so only the cached lists and nodes stay valid
        // after planarize returns.
        clearNodeData();
    }

    /**
     * After a call to the method <code>planarize</code> this
     * method returns the edges hidden by the planarization.
     *
     * @return an EdgeList of the hidden edges
     */

    public EdgeList getHiddenEdges() {
        if (executed) {
            return hiddenEdges;
        }
        // The result getters throw until planarize has run past its empty-graph checks; on a graph
        // with no nodes or no edges they keep throwing.
        throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
    }

    /**
     * After a call to the method <code>planarize</code> this
     * method returns the inserted additional consecutive edges.
     *
     * @return an EdgeList of the inserted edges
     */

    public EdgeList getInsertedEdges() {
        if (executed) {
            return insertedEdges;
        }
        throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }

    public Node getFirstNode() {
        if (executed) {
            return firstNode;
        }
        throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }

    public Node getLastNode() {
        if (executed) {
            return lastNode;
        }
        throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }


    /**
     * After a call to the method <code>planarize</code> this method
     * gives an iterator over the nodes in the computed order.
     *
     * @return a NodeIterator over the nodes in the graph.
     */

    public NodeIterator nodeIterator() {
        return orderedNodes.nodes();
    }

    /**
     * Specifies if additional edges marking the side of the node
     * are to be added.
     *
     * @param connectConsecutive true, if additional edges are to be added
     */

    public void setConnectConsecutive(boolean connectConsecutive) {
        this.connectConsecutive = connectConsecutive;
    }

    /**
     * Asks if additional edges are to be added.
     *
     * @return  true, if additional edges are to be added
     */

    public boolean isConnectConsecutive() {
        return connectConsecutive;
    }


    /**
     * Specifies if the edge directions are to be computed.
     *
     * @param assignEdgeDirections true, if the directions are to be computed
     */

    public void setAssignEdgeDirections(boolean assignEdgeDirections) {
        this.assignEdgeDirections = assignEdgeDirections;
    }

    /**
     * Returns <code>true</code>, if the edge directions will be computed.
     *
     * @return true, if the edge directions will be computed
     */

    public boolean isAssignEdgeDirections() {
        return assignEdgeDirections;
    }

    public ArcIterator directedEdgeIterator() {
        if (directedEdges != null) {
            return directedEdges.edges();
        }
        return null;
    }

    /**
     * Returns the EdgeList of the planarized edges.
     *
     * @return an edge list containing the planarized edges
     */

    public EdgeList getPlanarizedEdges() {
        if (executed) {
            return planarizedEdges;
        }
        throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
    }

    public void setEdgeDirection(EdgeMap edgeDirection) {
        this.edgeDirection = edgeDirection;
    }

    // maximum number of heuristic restarts

    public void setMaxIterations(int maxIterations) {
        this.maxIterations = maxIterations;
    }

    // return the maximum number of passes of heuristic restarts

    public int getMaxIterations() {
        return this.maxIterations;
    }

    // initialize algorithm

    private void initialize() {
        // create maps and initialize them
        nodeIndex = graph.createNodeMap();
        incomingEdges = graph.createNodeMap();
        outgoingEdges = graph.createNodeMap();
        consecutiveEdge = graph.createEdgeMap();
        inDegree = graph.createNodeMap();
        forwardEdges = graph.createNodeMap();
        backwardEdges = graph.createNodeMap();
        leftPaths = graph.createEdgeMap();
        edgeWeight = graph.createEdgeMap();
        rightPaths = graph.createEdgeMap();
        pathCost = graph.createEdgeMap();

        ArcIterator cit = graph.edges();
        while (cit.ok()) {
            Edge ce = cit.edge();
            leftPaths.set(ce, new EdgeList());
            rightPaths.set(ce, new EdgeList());
            cit.next();
        }

        NodeIterator dit = graph.nodes();
        while (dit.ok()) {
            Node dn = dit.node();
            forwardEdges.set(dn, new EdgeList());
            backwardEdges.set(dn, new EdgeList());
            dit.next();
        }
        orderedNodes = new NodeList();
        rootEdge = null;
        hiddenEdges = new EdgeList();
        planarizedEdges = new EdgeList();
    }

    // computes the ordering of nodes for the heuristic

    private void computeNodeOrder() {
        // S gathers the candidates for the next position, nextS the neighbours of the node just
        // placed, and sweptEdges every edge hidden during the sweep so it can be restored.
        NodeList S = new NodeList();
        NodeList nextS = new NodeList();
        EdgeList sweptEdges = new EdgeList();
        int orderNumber = 1;

        // get a copy of the nodes
        NodeList availableNodes = new NodeList(graph.nodes());
        countInDegrees();
        // initialize list of ordered nodes
        orderedNodes.clear();
        // all nodes are to be arranged        
        // select first node with indegree zero
        availableNodes.sortBy(nodeIndexComparator);
        NodeIterator nit = availableNodes.nodes();
        // get node index of current node
        Node node = nit.node();        
        int currentIndex = node.index();
        while ((nit.ok()) && (S.isEmpty())) {
            while ((nit.ok()) && (nit.node().index() == currentIndex)) {
                if (inDegree.getInt(nit.node()) == 0) {
                    S.add(nit.node());
                }
                nit.next();
            }
            currentIndex++;
        }
        if (S.isEmpty()) {
            throw new RuntimeException("Graph consists only of directed circles");
        }
        Node first;
        if (randomOrder) {
            first = pickRandomNode(S);
        }
        else {
            first = S.firstNode();
        }        
        startNode = first;
        nodeIndex.setInt(first, orderNumber++);
        orderedNodes.add(first);
        availableNodes.remove(first);
        // update the in degrees of the neighbours
        ArcIterator eit = first.edges();
        while (eit.ok()) {
            Edge e = eit.edge();
            Node m = e.opposite(first);
            // Only direction 1 edges count toward in degree, so undirected and direction 2 edges
            // never keep a node from being chosen.
            if (edgeDirection.getInt(e) == 1) {
                inDegree.setInt(m, inDegree.getInt(m) - 1);
            }
            nextS.add(m);
            // hide edge
            sweptEdges.add(e);
            graph.hideEdge(e);
            eit.next();
        }
        while (!(availableNodes.isEmpty())) {
            S.clear();
            // Neighbours of the node just placed are preferred, so the order tends to follow
            // edges; the whole remaining set is searched only when no neighbour qualifies.
            if (! nextS.isEmpty()) {
                nextS.sortBy(nodeIndexComparator);
                nit = nextS.nodes();
                currentIndex = nit.node().index();
                while ((nit.ok()) && (S.isEmpty())) {
                    while ((nit.ok()) && (nit.node().index() == currentIndex)) {
                        if (inDegree.getInt(nit.node()) == 0) {
                            S.add(nit.node());
                        }
                        nit.next();
                    }
                    currentIndex++;
                }                                             
            }
            if ((nextS.isEmpty()) || (S.isEmpty())) {            
                availableNodes.sortBy(nodeIndexComparator);
                nit = availableNodes.nodes();
                currentIndex = nit.node().index();
                while ((nit.ok()) && (S.isEmpty())) {
                    while ((nit.ok()) && (nit.node().index() == currentIndex)) {
                        if (inDegree.getInt(nit.node()) == 0) {
                            S.add(nit.node());
                        }
                        nit.next();
                    }
                    currentIndex++;
                }                                             
            }
            // No remaining node has in degree 0, so the direction 1 edges left form a cycle and no
            // order exists.
            if (S.isEmpty()) {
                throw new RuntimeException("Graph contains a directed circle");
            }
            Node v;
            if (randomOrder) {
                v = pickRandomNode(S);
            }
            else {
                v = S.firstNode();
            }
            nodeIndex.setInt(v, orderNumber++);
            nextS.clear();
            ArcIterator oit = v.edges();
            oit.toFirst();
            while (oit.ok()) {
                Edge e = oit.edge();
                Node m = e.opposite(v);
                if (edgeDirection.getInt(e) == 1) {
                    inDegree.setInt(m, inDegree.getInt(m) - 1);
                }
                nextS.add(m);
                // hide edge
                sweptEdges.add(e);
                graph.hideEdge(e);
                oit.next();
            }
            orderedNodes.add(v);
            availableNodes.remove(v);
        }
        // restore all hidden edges
        ArcIterator eit2 = sweptEdges.edges();
        while (eit2.ok()) {
            graph.unhideEdge(eit2.edge());
            eit2.next();
        }
        // assign edge sides
        assignEdgeSides();
    }

    /**
     * Marks each edge joining two nodes adjacent in orderedNodes in consecutiveEdge and records it
     * as the primary incoming edge of the later node and the primary outgoing edge of the earlier
     * one.
     */
    private void assignEdgeSides() {
        // reset consecutiveEdge map
        ArcIterator fit = graph.edges();
        while (fit.ok()) {
            consecutiveEdge.setBool(fit.edge(), false);
            fit.next();
        }
        // reset the primary incoming and outgoing edges
        NodeIterator git = orderedNodes.nodes();
        while (git.ok()) {
            Node n = git.node();
            incomingEdges.set(n, null);
            outgoingEdges.set(n, null);
            git.next();
        }
        // assign left and right primary edge sides in O(m)
        NodeIterator nit = orderedNodes.nodes();
        while (nit.ok()) {
            // get the current node
            Node v = nit.node();
            ListCell signCell = orderedNodes.findCell(v);
            // iterate over incident edges
            ArcIterator eit = v.edges();
            while (eit.ok()) {
                Edge e = eit.edge();
                // if v is not the first node, the edge to its predecessor is its primary incoming edge
                if (v != orderedNodes.first()) {
                    Node u = (Node) signCell.prev().getInfo();
                    if (e.opposite(v) == u) {
                        consecutiveEdge.setBool(e, true);
                        incomingEdges.set(v, e);
                    }
                }
                // do the same for the successor
                if (v != orderedNodes.last()) {
                    Node u = (Node) signCell.next().getInfo();
                    if (e.opposite(v) == u) {
                        consecutiveEdge.setBool(e, true);
                        outgoingEdges.set(v, e);
                    }
                }
                eit.next();
            }
            nit.next();
        }
        // assign first and last node
        NodeIterator lit = orderedNodes.nodes();
        lit.toFirst();
        firstNode = lit.node();
        lit.toLast();
        lastNode = lit.node();
    }

    // maps the non-consecutive edges to dummy nodes of a separate graph

    private void insertDummyNodes() {
        EdgeList consecutiveEdges = new EdgeList();
        Graph dummyGraph = new Graph();
        NodeMap dummyDestinationMap = dummyGraph.createNodeMap();
        EdgeMap dummyEdgeSourceMap = graph.createEdgeMap();
        ArcIterator eit = graph.edges();
        while (eit.ok()) {
            Edge e = eit.edge();
            if (consecutiveEdge.getBool(e)) {
                // hide the edge from the graph
                consecutiveEdges.add(e);
                graph.hideEdge(e);
            }
            else {
                // create a new dummy node
                Node dummy = dummyGraph.createNode();
                // map the dummy node and the edge to each other
                dummyDestinationMap.set(dummy, e);
                dummyEdgeSourceMap.set(e, dummy);
            }
            eit.next();
        }
        graph.disposeEdgeMap(dummyEdgeSourceMap);
    }

    // computes the left and right edge sets between an artificial first and last node;
    // all remaining edges become hidden edges

    private void connectSuperNodes() {
        Node firstNode = graph.createNode();
        Node lastNode = graph.createNode();
        // store first max index node location
        int maxIndex = orderedNodes.size() - 1;
        EdgeList edgesToDelete = new EdgeList();
        forwardEdges.set(firstNode, new EdgeList());
        backwardEdges.set(firstNode, new EdgeList());
        forwardEdges.set(lastNode, new EdgeList());
        backwardEdges.set(lastNode, new EdgeList());
        Edge superEdge = graph.createEdge(firstNode, lastNode);
        rightPaths.set(superEdge, new EdgeList());
        leftPaths.set(superEdge, new EdgeList());
        orderedNodes.addFirst(firstNode);
        nodeIndex.setInt(firstNode, 0);
        orderedNodes.addLast(lastNode);
        nodeIndex.setInt(lastNode, maxIndex + 2);
        Object[] orderedArray = orderedNodes.toArray();
        hiddenEdges.clear();
        // initialize node adjacencies and edge costs
        ArcIterator fit = graph.edges();
        while (fit.ok()) {
            // get the entry of the current edge
            Edge entry = fit.edge();
            // Consecutive edges are already primary edges, so they are hidden during the path
            // search and only restored at the end.
            if (consecutiveEdge.getBool(entry)) {
                edgesToDelete.add(entry);
                // hide it from the graph
                graph.hideEdge(entry);
            }
            else {
                EdgeList edgePath = (EdgeList) leftPaths.get(entry);
                edgePath.clear();
                // initially set each weight to zero
                edgeWeight.setDouble(entry, 0.0);
            }
            fit.next();
        }

        // ************** BEGIN LEFT SUPERNODE MERGING ***************
        // sort all edges w.r.t. source and target node index     
        computeNodeAdjacency();
        // compute left edge set in descending node index order
        for (int m = maxIndex; m >= 0; m--) {
            // get the source node
            Node v = (Node) orderedArray[m];
            if (!((EdgeList) forwardEdges.get(v)).isEmpty()) {
                computeSubgraphPaths(v, orderedArray, leftPaths, edgeWeight);
            }
        }
        // The path stored for the super edge is the left edge set; a fresh list replaces it so the
        // right run does not add to this list.
        leftEdgeSet = (EdgeList) leftPaths.get(superEdge);
        leftPaths.set(superEdge, new EdgeList());
        // remove the artificial edge from the left edge set
        leftEdgeSet.remove(superEdge);
        ArcIterator hit = leftEdgeSet.edges();
        while (hit.ok()) {
            Edge he = hit.edge();
            edgesToDelete.add(he);
            // Hiding the left set before the second run forces the right set to be disjoint from
            // it.
            graph.hideEdge(he);
            hit.next();
        }
        // ************** BEGIN RIGHT SUPERNODE MERGING ***************  
        fit = graph.edges();
        while (fit.ok()) {
            // get the entry of the current edge
            Edge entry = fit.edge();
            // clear the edge path
            EdgeList edgePath = (EdgeList) leftPaths.get(entry);
            edgePath.clear();
            // initially set each weight to zero
            edgeWeight.setDouble(entry, 0.0);
            fit.next();
        }
        // re-compute node adjacencies and edge weights 
        computeNodeAdjacency();
        // compute right edge set in descending node index order
        for (int m = maxIndex; m >= 0; m--) {
            // get the source node
            Node v = (Node) orderedArray[m];
            if (!((EdgeList) forwardEdges.get(v)).isEmpty()) {
                // The right run writes into leftPaths as well; it was cleared above, so the left
                // set read earlier is not affected.
                computeSubgraphPaths(v, orderedArray, leftPaths, edgeWeight);
            }
        }
        rightEdgeSet = (EdgeList) leftPaths.get(superEdge);
        // remove the artificial edge from the right edge set
        rightEdgeSet.remove(superEdge);
        // hide the right edge set
        ArcIterator rit = rightEdgeSet.edges();
        while (rit.ok()) {
            Edge re = rit.edge();
            edgesToDelete.add(re);
            graph.hideEdge(re);
            rit.next();
        }

        // remove artificial nodes, collect the remaining edges as hidden edges
        orderedNodes.remove(firstNode);
        orderedNodes.remove(lastNode);
        graph.removeNode(firstNode);
        graph.removeNode(lastNode);
        // Every edge still visible belongs to neither set and stays hidden; these are the hidden
        // edges counted by the heuristic.
        ArcIterator oit = graph.edges();
        while (oit.ok()) {
            Edge oe = oit.edge();
            hiddenEdges.add(oe);
            graph.hideEdge(oe);
            oit.next();
        }
        // restore the graph
        ArcIterator dit = edgesToDelete.edges();
        while (dit.ok()) {
            graph.unhideEdge(dit.edge());
            dit.next();
        }
    }


    /**
     * Compute the heaviest path through this node.
     */

    private void computeSubgraphPaths(Node startNode, Object[] orderArray, EdgeMap edgePaths, EdgeMap edgePathWeights) {
        // get the last forward edge
        Edge lastForwardEdge = (Edge) ((EdgeList) forwardEdges.get(startNode)).last();
        NodeList nodeInterval = new NodeList();
        int lastIndex = nodeIndex.getInt(lastForwardEdge.opposite(startNode));
        int firstIndex = nodeIndex.getInt(startNode);
        // A direction 1 edge adds 2 to a path weight, any other edge adds 1; two edges of which
        // one has direction 1 give a weight of 3.
        double weightBonus = 2.0;
        ArcIterator hit = graph.edges();
        while (hit.ok()) {
            Edge he = hit.edge();
            // rightPaths and pathCost are scratch storage for one span here and are reset on every
            // call.
            EdgeList hitPath = (EdgeList) rightPaths.get(he);
            hitPath.clear();
            pathCost.setDouble(he, 0.0);
            hit.next();
        }
        // set up the node interval
        for (int i = firstIndex; i <= lastIndex; i++) {
            Node currentNode = (Node) orderArray[i];
            ArcIterator ait = currentNode.edges();
            while (ait.ok()) {
                Edge currentEdge = ait.edge();
                Node targetNode = currentEdge.opposite(currentNode);
                int nodeIndex = this.nodeIndex.getInt(targetNode);
                if ((nodeIndex <= lastIndex) && (nodeIndex >= firstIndex)) {
                    if (nodeInterval.findCell(targetNode) == null) {
                        nodeInterval.add(targetNode);
                    }
                }
                ait.next();
            }
        }
        // sort w.r.t. in increasing order
        nodeInterval.sortBy(nodeOrderComparator);
        // initialize variables
        EdgeList bestPath = new EdgeList();
        double bestPathWeight = 0.0;
        NodeIterator nit = nodeInterval.nodes();
        // process nodes in index order
        while (nit.ok()) {
            Node currentNode = nit.node();
            // search for the heaviest incoming path
            EdgeList currentBestPath = new EdgeList();
            double currentBestPathWeight = 0.0;
            // search for heaviest path in the backward edge list
            ArcIterator bit = ((EdgeList) backwardEdges.get(currentNode)).edges();
            bit.toFirst();
            // Backward edges are sorted by rising distance, so this loop sees the edges whose
            // other end lies inside the span and stops at the first edge reaching startNode or
            // beyond.
            while ((bit.ok()) && (nodeIndex.getInt(bit.edge().opposite(currentNode)) > firstIndex)) {
                Edge he;
                // get edge path of backward edge
                he = bit.edge();
                if (currentBestPathWeight < pathCost.getDouble(he)) {
                    // get the path that ends here
                    currentBestPath = (EdgeList) rightPaths.get(he);
                    currentBestPathWeight = pathCost.getDouble(he);
                }
                bit.next();
            }
            if (currentBestPathWeight > bestPathWeight) {
                bestPath = currentBestPath;
                bestPathWeight = currentBestPathWeight;
            }
            // The edge that stopped the loop leads back to startNode and closes the path; its path
            // and weight are what the caller reads for this edge.
            if ((bit.ok()) && (nodeIndex.getInt(bit.edge().opposite(currentNode)) == firstIndex)) {
                // the next edge is the one we are looking for
                Edge fe = bit.edge();
                // add it to the best found path (without removing it from already existing edges
                EdgeList newBestPath = new EdgeList();
                ArcIterator cit = bestPath.edges();
                while (cit.ok()) {
                    newBestPath.add(cit.edge());
                    cit.next();
                }
                // add edge at the right
                newBestPath.add(fe);
                bestPath.add(fe);
                // take edge weight into account ...
                // compute path weight extension for the 'fe' edge
                if (edgeDirection.getInt(fe) == 1) {
                    bestPathWeight += weightBonus;
                }
                else {
                    bestPathWeight += 1.0;
                }
                edgePaths.set(fe, newBestPath);
                edgePathWeights.setDouble(fe, bestPathWeight);
            }
            // look at the set of outgoing edges
            ArcIterator oit = ((EdgeList) forwardEdges.get(currentNode)).edges();
            oit.toFirst();
            while ((oit.ok()) && (nodeIndex.getInt(oit.edge().opposite(currentNode)) <= lastIndex)) {
                Edge oe = oit.edge();
                // The first node of the span has nothing before it to extend, so its forward edges
                // get no path.
                if (currentNode != nodeInterval.firstNode()) {
                    // compute path concatenation i.e. append the stored edge path to the best path and store that newly created path in the path map
                    ArcIterator pit = bestPath.edges();
                    pit.toFirst();
                    ArcIterator oit2 = ((EdgeList) edgePaths.get(oe)).edges();
                    oit2.toFirst();
                    EdgeList newPath = new EdgeList();
                    while (pit.ok()) {
                        newPath.add(pit.edge());
                        pit.next();
                    }
                    while (oit2.ok()) {
                        newPath.add(oit2.edge());
                        oit2.next();
                    }
                    // set path
                    rightPaths.set(oe, newPath);
                    // set path costs
                    double pathCost = bestPathWeight + edgePathWeights.getDouble(oe);
                    this.pathCost.setDouble(oe, pathCost);
                }
                oit.next();
            }
            nit.next();
        }
    }

    // compute an adjacency list of every node

    private void computeNodeAdjacency() {
        NodeIterator git = graph.nodes();
        while (git.ok()) {
            Node node = git.node();
            EdgeList backwardEdgeList = (EdgeList) backwardEdges.get(node);
            backwardEdgeList.clear();
            EdgeList forwardEdgeList = (EdgeList) forwardEdges.get(node);
            forwardEdgeList.clear();
            ArcIterator ait = node.edges();
            while (ait.ok()) {
                Edge nodeEdge = ait.edge();
                if (nodeIndex.getInt(node) < nodeIndex.getInt(nodeEdge.opposite(node))) {
                    forwardEdgeList.add(nodeEdge);
                }
                else {
                    backwardEdgeList.add(nodeEdge);
                }
                ait.next();
            }
            // sort edge list w.r.t. an ascending order
            backwardEdgeComparator.setReferenceNode(node);
            backwardEdgeList.sortBy(backwardEdgeComparator);
            forwardEdgeComparator.setReferenceNode(node);
            forwardEdgeList.sortBy(forwardEdgeComparator);
            forwardEdges.set(node, forwardEdgeList);
            backwardEdges.set(node, backwardEdgeList);
            git.next();
        }
    }

    // fills <code>map</code> with an edge list for each end node

    private void indexEdgesByNode(EdgeList list, NodeMap map) {
        ArcIterator eit = list.edges();
        while (eit.ok()) {
            Edge e = eit.edge();
            Node s = e.source();
            Node t = e.target();
            if (map.get(s) == null) {
                EdgeList nel = new EdgeList();
                nel.add(e);
                map.set(s, nel);
            }
            else {
                ((EdgeList) map.get(s)).add(e);
            }
            if (map.get(t) == null) {
                EdgeList nel = new EdgeList();
                nel.add(e);
                map.set(t, nel);
            }
            else {
                ((EdgeList) map.get(t)).add(e);
            }            
            eit.next();
        }
    }

    // build the resulting upward planarization
    private void buildPlanarization() {
        ArcIterator eit = graph.edges();

        // collect the left and right side edges of every node
        NodeMap leftEdgeCandidates = graph.createNodeMap();
        NodeMap rightEdgeCandidates = graph.createNodeMap();

        indexEdgesByNode(leftEdgeSet, leftEdgeCandidates);
        indexEdgesByNode(rightEdgeSet, rightEdgeCandidates);
        // the following two sets hold the created reverse edges
		EdgeList revIncomingEdges = new EdgeList();
		EdgeList revOutgoingEdges = new EdgeList();

        eit.toLast();
        // iterate over all edges, backwards
        while (eit.ok()) {
            Edge ce = eit.edge();
            Edge entry = layoutGraph.createReverseEdge(ce);

            // the reverse edge gets the opposite direction
            switch (edgeDirection.getInt(ce)) {
                case 0:
                	edgeDirection.setInt(entry, 0);
                	break;
                case 1:
                	edgeDirection.setInt(entry, 2);
					// prepare reversed outgoing edges list of embedding graph
					revOutgoingEdges.add(entry);
                	break;
                case 2:
                	edgeDirection.setInt(entry, 1);
					// prepare reversed incoming edges list of embedding graph
					revIncomingEdges.add(entry);
                	break;
            }
            eit.prev();
        }

        // create rotation (cyclical counterclockwise order of edges around node)
        NodeIterator nit = graph.nodes();
        while (nit.ok()) {
            Node n = nit.node();

            // the new counterclockwise order list of n
            EdgeList nlst = new EdgeList();

            Edge topSide = null;
            Edge bottomSide = null;
            int verticalEdgeSide = 0;

            // sort the left and right side edges
            EdgeList leftEdges = (EdgeList) leftEdgeCandidates.get(n);
            if (leftEdges != null) {
                leftSideComparator.setReferenceNode(n);
                leftEdges.sortBy(leftSideComparator);
            }
            EdgeList rightEdges = (EdgeList) rightEdgeCandidates.get(n);
            if (rightEdges != null) {
                rightSideComparator.setReferenceNode(n);
                rightEdges.sortBy(rightSideComparator);
            }

            // guarantee that primary in edge is first edge in nlst
            Edge primaryIn = (Edge) incomingEdges.get(n);
            if (primaryIn != null) {
                if (primaryIn.source() == n) {
                    nlst.add(primaryIn);
                }
                else {
                    nlst.add(layoutGraph.getReverseEdge(primaryIn));
                }
                if (edgeDirection.getInt(primaryIn) == 1) {
                    topSide = primaryIn;
                }
            }
            if (leftEdges != null) {
                // append all other left side edges
                ArcIterator lit = leftEdges.edges();
                while (lit.ok()) {
                    Edge le = lit.edge();
                    if (le.source() == n) {
                        nlst.add(le);
                    }
                    else {
                        nlst.add(layoutGraph.getReverseEdge(le));
                    }
                    // rootEdge is set once, from the first left, primary outgoing or right edge
                    // placed at the start node.
                    if (n == startNode) {
                        if (rootEdge == null) {
                            rootEdge = (Edge) nlst.last();
                        }
                    }
                    if (edgeDirection.getInt(le) == 1) {
                        if ((n == le.target()) && (topSide == null)) {
                            topSide = le;
                        }
                        if ((n == le.source()) && (bottomSide == null)) {
                            bottomSide = le;
                        }
                    }
                    lit.next();
                }
            }
            // attach primary out edge
            Edge primaryOut = (Edge) outgoingEdges.get(n);
            if (primaryOut != null) {
                if (primaryOut.source() == n) {
                    nlst.add(primaryOut);
                    if (edgeDirection.getInt(primaryOut) == 1) {
                        if (bottomSide == null) {
                            bottomSide = primaryOut;
                        }
                    }
                }
                else {
                    nlst.add(layoutGraph.getReverseEdge(primaryOut));
                    if (edgeDirection.getInt(primaryOut) == 2) {
                        if (bottomSide == null) {
                            bottomSide = layoutGraph.getReverseEdge(primaryOut);
                        }
                    }
                }
                // this case is only needed for starting node
                if (n == startNode) {
                    if (rootEdge == null) {
                        rootEdge = (Edge) nlst.last();
                    }
                }
            }            
            if (rightEdges != null) {
                // append any other right side edges
                ArcIterator rit = rightEdges.edges();
                while (rit.ok()) {
                    Edge re = rit.edge();
                    if (re.source() == n) {
                        nlst.add(re);
                    }
                    else {
                        nlst.add(layoutGraph.getReverseEdge(re));
                    }
                    if (n == startNode) {
                        if (rootEdge == null) {
                            rootEdge = (Edge) nlst.last();
                        }
                    }
                    if (edgeDirection.getInt(re) == 1) {
                        if ((bottomSide == null) && (n == re.source())) {
                            bottomSide = re;
                        }
                        // verticalEdgeSide lets only the first direction 1 right edge entering n
                        // replace the top edge chosen so far.
                        if ((n == re.target()) && (verticalEdgeSide == 0)) {
                            topSide = re;
                            verticalEdgeSide = 1;
                        }
                    }
                    rit.next();
                }
            }
            // determine top and bottom side edges
            if (topSide != null) {
                // The top edge is stored as the reverse of topSide, the bottom edge as found.
                layoutGraph.setTopEdge(n, layoutGraph.getReverseEdge(topSide));
            }
            else {
                layoutGraph.setTopEdge(n, null);
            }
            layoutGraph.setBottomEdge(n, bottomSide);
            // install new rotation
            edgeRankComparator.setEdgeSet(nlst);
            n.sortEdges(edgeRankComparator);
            nit.next();
        }
        // free temporary edge candidate maps
        graph.disposeNodeMap(leftEdgeCandidates);
        graph.disposeNodeMap(rightEdgeCandidates);
    }

    /**
     * Inserts additional edges between consecutive nodes of the
     * node order that have no primary incoming edge yet, marking
     * the side of a node.
     */

    private void addConsecutiveEdges() {
        insertedEdges = new EdgeList();
        // Both arrays are indexed by node index(), so indices must lie between 0 and nodeCount - 1.
        boolean[] canInsertEdgeBefore = new boolean[graph.nodeCount()];
        boolean[] canInsertEdgeAfter = new boolean[graph.nodeCount()];
        for (int i = 0; i < graph.nodeCount(); i++) {
            canInsertEdgeBefore[i] = true;
            canInsertEdgeAfter[i] = true;
        }
        // set up valid edge insertions
        if (markSides) {
            ArcIterator eit = graph.edges();
            while (eit.ok()) {
                Edge edge = eit.edge();
                // An edge that rises in the order blocks an inserted edge below its upper end and
                // above its lower end, and a falling edge does the same with source and target
                // swapped.
                if (nodeIndex.getInt(edge.source()) < nodeIndex.getInt(edge.target())) {
                    canInsertEdgeBefore[edge.target().index()] = false;
                    canInsertEdgeAfter[edge.source().index()] = false;
                }
                else {
                    canInsertEdgeBefore[edge.source().index()] = false;
                    canInsertEdgeAfter[edge.target().index()] = false;
                }
                eit.next();
            }
        }
        NodeIterator noit = orderedNodes.nodes();
        Node currentNode = noit.node();
        noit.next();
        while (noit.ok()) {
            Node preNode = currentNode;
            currentNode = noit.node();
            // An edge is added only between order neighbours where the later node has no primary
            // incoming edge and one of the two ends is not blocked; the new edge becomes their
            // primary edge with direction 1.
            if ((this.incomingEdges.get(currentNode) == null) && (canInsertEdgeAfter[preNode.index()] || canInsertEdgeBefore[currentNode.index()])) {
                Edge cedge = this.graph.createEdge(preNode, currentNode);
                layoutGraph.addEdge(cedge);
                this.incomingEdges.set(currentNode, cedge);
                this.outgoingEdges.set(preNode, cedge);
                this.edgeDirection.setInt(cedge, 1);
                this.insertedEdges.add(cedge);
            }
            noit.next();
        }
    }

    /**
     * Undirected edges are pointed from the lower index to the higher one and collected in
     * directedEdges; edges with direction 1 or 2 are left as they are.
     */
    private void assignDirections() {
        directedEdges = new EdgeList();
        // realize upward embedding
        ArcIterator eit = graph.edges();
        while (eit.ok()) {
            Edge ce = eit.edge();
            if (edgeDirection.getInt(ce) == 0) {
                directedEdges.add(ce);
                if (nodeIndex.getInt(ce.source()) < nodeIndex.getInt(ce.target())) {
                    edgeDirection.setInt(ce, 1);
                }
                else {
                    edgeDirection.setInt(ce, 2);
                }
            }
            eit.next();
        }
    }

    // fills the inDegree map with values representing the in degree of each node

    private void countInDegrees() {
        // Only direction 1 edges count, always toward their target.
        NodeIterator ndit = graph.nodes();
        ArcIterator edit = graph.edges();
        ndit.toFirst();
        // set current in degree to 0
        while (ndit.ok()) {
            inDegree.setInt(ndit.node(), 0);
            ndit.next();
        }
        edit.toFirst();
        while (edit.ok()) {
            Edge e = edit.edge();
            if (edgeDirection.getInt(e) == 1) {
                inDegree.setInt(e.target(), inDegree.getInt(e.target()) + 1);
            }
            edit.next();
        }
    }

    // randomly pick a node

    private Node pickRandomNode(NodeList S) {
        if (S.size() == 0) {
            throw new RuntimeException("Given an empty list!");
        }
        // pick random node in own list
        double rn = Math.floor(Math.random() * S.size());
        return (Node) S.elementAt((int) rn);
    }

    // check graph consistency, i.e. if exactly one source and one sink node can be found

    public void checkSourcesAndSinks() {
        NodeIterator ndit = graph.nodes();
        if (ndit.size() == 1) {
            return;
        }
        while (ndit.ok()) {
            Node nd = ndit.node();
            if ((nd != firstNode) && (nd.inDegree() == 0)) {
                throw new RuntimeException("Node " + nd + " is an invalid source!");
            }
            if ((nd != lastNode) && (nd.outDegree() == 0)) {
                throw new RuntimeException("Node " + nd + " is an invalid sink!");
            }
            ndit.next();
        }
    }

    public void clearNodeData() {
        graph.disposeNodeMap(nodeIndex);
        graph.disposeNodeMap(incomingEdges);
        graph.disposeNodeMap(outgoingEdges);
        graph.disposeEdgeMap(consecutiveEdge);
        graph.disposeEdgeMap(leftPaths);
        graph.disposeEdgeMap(edgeWeight);
        graph.disposeEdgeMap(rightPaths);
        graph.disposeEdgeMap(pathCost);
        graph.disposeNodeMap(inDegree);
        graph.disposeNodeMap(forwardEdges);
        graph.disposeNodeMap(backwardEdges);
    }

    // print vertex order

    private void printVertexOrder() {
        NodeIterator nit = graph.nodes();
        DebugLog.log(0, "VERTEX ORDER");
        while (nit.ok()) {
            Node nd = nit.node();
            DebugLog.log(0, "Node: " + nd + " index: " + nodeIndex.getInt(nd));
            nit.next();
        }
    }

    // print edge partition

    private void printEdgePartition() {
        DebugLog.log(0, "EDGE PARTITION RESULT");
        DebugLog.log(0, "SET ONE");
        ArcIterator it = leftEdgeSet.edges();
        while (it.ok()) {
            DebugLog.log(0, " edge: " + it.edge());
            it.next();
        }
        DebugLog.log(0, "SET TWO");
        it = rightEdgeSet.edges();
        while (it.ok()) {
            DebugLog.log(0, " edge: " + it.edge());
            it.next();
        }
        DebugLog.log(0, "HIDDEN EDGES");
        it = this.hiddenEdges.edges();
        while (it.ok()) {
            DebugLog.log(0, " edge: " + it.edge());
            it.next();
        }
    }

    // show the current layout

    private void showLayout() {
        NodeLayoutMap nlm = new NodeLayoutMap();
        NodeIterator nit = graph.nodes();
        ToStringFunction tsf = new ToStringFunction() {
            public Object apply(Object obj) {
                return obj.toString();
            }
        };
        while (nit.ok()) {
            Node node = nit.node();
            NodeBox nl = new NodeBox();
            nl.setSize(20.0, 20.0);
            nl.setLocation(nodeIndex.getInt(node) * 40, 0.0);
            nlm.setNodeLayout(node, nl);
            nit.next();
        }
        ArcIterator cit = leftEdgeSet.edges();
        while (cit.ok()) {
            Point rep = new Point();
            // Edges are drawn as arcs whose height grows with the index span, above the axis for
            // the left set and below for the right.
            int level = nodeIndex.getInt(cit.edge().target()) - nodeIndex.getInt(cit.edge().source());
            int wgap = 20;
            int hgap = level * wgap;
            rep.setLocation((nodeIndex.getInt(cit.edge().source()) * 40) + hgap + wgap / 2, -hgap);
            nlm.setEdgeLayout(cit.edge(), rep);
            cit.next();
        }
        cit = rightEdgeSet.edges();
        while (cit.ok()) {
            Point rep = new Point();
            int level = nodeIndex.getInt(cit.edge().target()) - nodeIndex.getInt(cit.edge().source());
            int wgap = 20;
            int hgap = level * wgap;
            rep.setLocation((nodeIndex.getInt(cit.edge().source()) * 40) + hgap + wgap / 2,
                    hgap);
            nlm.setEdgeLayout(cit.edge(), rep);
            cit.next();
        }
        // activate layout viewer
        try {
            // The viewer is looked up by reflection; any failure only prints a stack trace.
            Class layoutViewerClass = Class.forName("yed.app.LayoutGraphViewer");
            Class[] constructParameterTypes = new Class[2];
            constructParameterTypes[0] = Class.forName("A.A.D");
            constructParameterTypes[1] = Class.forName("A.G.F");
            Method method = layoutViewerClass.getMethod("createFrame", constructParameterTypes);
            Object[] initargs = new Object[2];
            initargs[0] = this.graph;
            initargs[1] = nlm;
            method.invoke(null, initargs);
        }
        catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }

    // print incident edges for every node

    private void printIncidentEdges(NodeMap leftEdgeCandidates, NodeMap rightEdgeCandidates) {
        DebugLog.log(0, "INCIDENT EDGES");
        NodeIterator nit = graph.nodes();
        while (nit.ok()) {
            Node node = nit.node();
            DebugLog.log(0, " Node: " + node + " ->: " + outgoingEdges.get(node));
            DebugLog.log(0, " Node: " + node + " <-: " + incomingEdges.get(node));
            EdgeList leftEdges = (EdgeList) leftEdgeCandidates.get(node);
            if (leftEdges != null) {
                ArcIterator eit = leftEdges.edges();
                while (eit.ok()) {
                    DebugLog.log(0, "  MIS1: Node: " + node + " Edge: " + eit.edge());
                    eit.next();
                }
            }
            EdgeList rightEdges = (EdgeList) rightEdgeCandidates.get(node);
            if (rightEdges != null) {
                ArcIterator eit = rightEdges.edges();
                while (eit.ok()) {
                    DebugLog.log(0, "  MIS2: Node: " + node + " Edge: " + eit.edge());
                    eit.next();
                }
            }
            nit.next();
        }
    }

    // print the circular order of edges around every node

    private void printCircularOutEdgeOrder() {
        DebugLog.log(0, "CIRCULAR OUTEDGE ORDER");
        NodeIterator nit = graph.nodes();
        while (nit.ok()) {
            DebugLog.log(0, "Node: " + nit.node());
            ArcIterator eit = nit.node().edges();
            while (eit.ok()) {
                DebugLog.log(0, "  edge: " + eit.edge());
                eit.next();
            }
            nit.next();
        }
    }

    // print faces

    private void printFaces() {
        DebugLog.log(0, "SHOWING FACES");
        FaceCursor fc = layoutGraph.faces();
        while (fc.ok()) {
            DebugLog.log(0, "Face: " + fc.face());
            fc.next();
        }
    }

    // print edge directions

    private void printEdgeDirections() {
        DebugLog.log(0, "*** SHOWING EDGE DIRECTIONS ***");
        ArcIterator eit = layoutGraph.getGraph().edges();
        while (eit.ok()) {
            DebugLog.log(0, " Edge: " + eit.edge() + " direction: " + edgeDirection.getInt(eit.edge()));
            eit.next();
        }
    }


    /**
     * This Comparator sorts the backward edges of a node by
     * increasing index distance to the reference node.
     */

    class BackwardEdgeComparator implements Comparator {
        private Node referenceNode;

        public void setReferenceNode(Node m) {
            referenceNode = m;
        }

        /**
         * Backward edges have lower indices at the other end, so the difference is positive and
         * grows with distance.
         */
        public int compare(Object o1, Object o2) {
            Edge oe1 = (Edge) o1;
            Edge oe2 = (Edge) o2;
            // obtain the index of connecting node
            int referenceIndex = nodeIndex.getInt(referenceNode);            
            // compute relative index
            int index1 = referenceIndex - nodeIndex.getInt(oe1.opposite(referenceNode));
            int index2 = referenceIndex - nodeIndex.getInt(oe2.opposite(referenceNode));
            if (index1 < index2) {
                return -1;
            }
            else if (index1 > index2) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * This Comparator sorts the forward edges of a node by
     * increasing index distance to the reference node.
     */

    class ForwardEdgeComparator implements Comparator {
        private Node referenceNode;

        public void setReferenceNode(Node n) {
            referenceNode = n;
        }

        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            // obtain the index of connecting node
            int referenceIndex = nodeIndex.getInt(referenceNode);
            // get other node and compute relative index
            int index1 = nodeIndex.getInt(e1.opposite(referenceNode)) - referenceIndex;
            int index2 = nodeIndex.getInt(e2.opposite(referenceNode)) - referenceIndex;
            if (index1 < index2) {
                return -1;
            }
            else if (index1 > index2) {
                return 1;
            }
            return 0;
        }
    }


    class NodeOrderComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            return nodeIndex.getInt((Node) o1) - nodeIndex.getInt((Node) o2);
        }
    }

    // this comparator maintains a specified left side edge order

    class LeftSideComparator implements Comparator {
        Node referenceNode;

        public void setReferenceNode(Node m) {
            referenceNode = m;
        }

        /**
         * Two edges on the same side of the reference node are sorted by falling index difference,
         * otherwise by rising difference. With reference index 5, neighbours 9 and 7 come as 9, 7;
         * neighbours 3 and 7 come as 3, 7.
         */
        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            int referenceIndex = nodeIndex.getInt(referenceNode);
            int index1 = nodeIndex.getInt(e1.opposite(referenceNode)) - referenceIndex;
            int index2 = nodeIndex.getInt(e2.opposite(referenceNode)) - referenceIndex;
            if (((index1 > 0) && (index2 > 0)) || ((index1 < 0) && (index2 < 0))) {
                if (index1 > index2) {
                    return -1;
                }
                else if (index1 < index2) {
                    return 1;
                }
                return 0;
            }
            else {
                if (index1 > index2) {
                    return 1;
                }
                else if (index1 < index2) {
                    return -1;
                }
                return 0;
            }
        }
    }

    // this comparator maintains a specified right side edge order

    class RightSideComparator implements Comparator {
        Node referenceNode;

        public void setReferenceNode(Node m) {
            referenceNode = m;
        }

        /**
         * The opposite of LeftSideComparator: with reference index 5, neighbours 7 and 9 come as
         * 7, 9, and neighbours 3 and 7 come as 7, 3.
         */
        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            int referenceIndex = nodeIndex.getInt(referenceNode);
            int index1 = nodeIndex.getInt(e1.opposite(referenceNode)) - referenceIndex;
            int index2 = nodeIndex.getInt(e2.opposite(referenceNode)) - referenceIndex;
            if (((index1 > 0) && (index2 > 0)) || ((index1 < 0) && (index2 < 0))) {
                if (index1 > index2) {
                    return 1;
                }
                else if (index1 < index2) {
                    return -1;
                }
                return 0;
            }
            else {
                if (index1 > index2) {
                    return -1;
                }
                else if (index1 < index2) {
                    return 1;
                }
                return 0;
            }
        }
    }

    /**
     * Sorts nodes by index(), grouping the nodes computeNodeOrder draws candidates from.
     */
    static class NodeIndexComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Node a = (Node) o1;
            Node b = (Node) o2;
            if (a.index() == b.index()) {
                return 0;
            }
            return (a.index() < b.index()) ? -1 : 1;
        }
    }

    static class EdgeRankComparator implements Comparator {
        EdgeList edgeSet;

        public void setEdgeSet(EdgeList edges) {
            edgeSet = edges;
        }

        /**
         * Orders edges by their position in edgeSet, so sorting copies that list's order.
         */
        public int compare(Object o1, Object o2) {
            // cast to edges
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            return edgeSet.positionOf(e1) - edgeSet.positionOf(e2);
        }
    }
}
