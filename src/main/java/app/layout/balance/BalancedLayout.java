/*
 * Assigns x coordinates to nodes that are already split into layers, keeping runs of pass-through
 * nodes vertically aligned. layout groups maximal runs of nodes with exactly one in-edge and one
 * out-edge into chains. It builds a graph whose nodes are chains and whose edges follow the
 * left-to-right order inside each layer. It then packs the chains from left to right in
 * topological order, so each chain sits at one shared x. balanceLayout then moves only non-chain
 * nodes rightward toward the median x of their neighbours, sweeping down and up three times.
 */
package app.layout.balance;

import app.graph.ArcFunction;
import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.util.DebugLog;
import app.geom.Point;
import flow.algorithms.TopologicalOrder;

import java.util.Comparator;

public class BalancedLayout extends AbstractLayerDrawer {

    /**
     * Assigns the x coordinates of the nodes in the given layers.
     *
     * @param layer       the layers of nodes
     * @param arcFunction the layer index of each node
     */
    protected void layout(NodeList[] layer, ArcFunction arcFunction) {
        prepareLayers(graph, layer);
        Graph chainGraph = new Graph();
        // Maps each chain-graph node to the NodeList of source nodes it stands for;
        // buildChainGraph fills it and the packing loop below reads it.
        NodeMap chainNodes = chainGraph.createNodeMap();
        buildChainGraph(graph, layer, chainGraph, chainNodes);
        // Chains come out with every chain that has an edge to another placed before it, so a
        // chain's left neighbours in each layer it touches are packed first.
        NodeList chainRoots = TopologicalOrder.sort(chainGraph);
        // row[k] is the leftmost free x in layer k; it starts at 0 and only grows as chains are
        // packed.
        double[] row = new double[layer.length];
        for (NodeIterator i = chainRoots.nodes(); i.ok(); i.next()) {
            NodeList chain = (NodeList) chainNodes.get(i.node());
            // The chain gets the smallest center x that clears the free edge of every layer it
            // touches; for nodes in layers 0 and 1 of widths 20 and 30, with row[0]=0 and
            // row[1]=40, this gives max(0+10, 40+15)=55.
            double layerX = 0;
            for (NodeIterator j = chain.nodes(); j.ok(); j.next()) {
                Node n = j.node();
                int nodeLayer = arcFunction.getInt(n);
                layerX = Math.max(layerX, row[nodeLayer] + graph.getWidth(n) / 2);
            }
            // Every node of the chain gets the same center x, and each touched layer's free edge
            // moves past the node plus nodeSpacing; with nodeSpacing 10 the example leaves
            // row[0]=75 and row[1]=80.
            for (NodeIterator j = chain.nodes(); j.ok(); j.next()) {
                Node n = j.node();
                graph.setCenter(n, layerX, graph.getCenterY(n));
                int nodeLayer = arcFunction.getInt(n);
                row[nodeLayer] = layerX + graph.getWidth(n) / 2 + nodeSpacing;
            }
        }
        // Works on the packed positions, which it can only shift to the right.
        balanceLayout(layer);
    }


    /**
     * Splits source into chains and creates a target graph of chains
     * with links to original source graph nodes.
     */
    void buildChainGraph(final Graph source, final NodeList[] layer,
                             final Graph target, final NodeMap chainNodes) {
        // Maps each source node to the chain-graph node of its chain; it is needed only inside
        // this method and is disposed at the end.
        NodeMap sourceToTarget = source.createNodeMap();
        // populate sourceToTarget and chainNodes
        for (NodeIterator i = source.nodes(); i.ok(); i.next()) {
            final Node n = i.node();
            if (isChainNode(n)) {
                // A chain node that is already mapped was reached earlier from another node of its
                // chain, so each chain is built once.
                if (sourceToTarget.get(n) == null) {
                    NodeList sourceChain = new NodeList();
                    sourceChain.add(n);
                    final Node targetNode = target.createNode();
                    sourceToTarget.set(n, targetNode);
                    // Walks forward along single out-edges and then backward along single in-edges
                    // until a node of another degree is met; that node stays outside, so the list
                    // holds the run in edge order.
                    for (Node succ = n.firstOutEdge().target(); isChainNode(succ);
                         succ = succ.firstOutEdge().target()) {
                        sourceToTarget.set(succ, targetNode);
                        sourceChain.addLast(succ);
                    }
                    for (Node pred = n.firstInEdge().source(); isChainNode(pred);
                         pred = pred.firstInEdge().source()) {
                        sourceToTarget.set(pred, targetNode);
                        sourceChain.addFirst(pred);
                    }
                    chainNodes.set(targetNode, sourceChain);
                }
            } else {
                // Any node that is not a chain node forms a chain of its own.
                final Node targetNode = target.createNode();
                NodeList sourceChain = new NodeList();
                sourceChain.add(n);
                chainNodes.set(targetNode, sourceChain);
                sourceToTarget.set(n, targetNode);
            }
        }
        // labels[k] is the 1-based position of chain-graph node k in the last layer processed; 0
        // means not yet placed in any layer.
        int[] labels = new int[source.nodeCount()];
        // add dissolved chains
        for (int row = 0; row < layer.length; row++) {
            NodeList layerNodes = layer[row];
            // threshold is the largest earlier label seen so far in this layer, read left to
            // right.
            int threshold = 0;
            NodeIterator i = layerNodes.nodes();
            // populate threshold
            for (i.toFirst(); i.ok(); i.next()) {
                Node n = i.node();
                Node targetNode = (Node) sourceToTarget.get(n);
                int label = labels[targetNode.index()];
                if (label != 0) {
                    // A chain whose earlier label is below threshold now lies right of a chain it
                    // used to precede, so keeping it whole would put it on both sides of that
                    // chain; it is cut at this node, and the node with the chain nodes below it
                    // becomes a new chain with label 0.
                    if (label < threshold) {
                        targetNode = target.createNode();
                        NodeList sourceChain =
                                (NodeList) chainNodes.get(sourceToTarget.get(n));
                        NodeList newChain = new NodeList();
                        chainNodes.set(targetNode, newChain);
                        // The part from this node downward moves to a new chain and is taken off
                        // the old one, so each node stays in exactly one chain and the edges of
                        // the earlier layers stay with the nodes they were made for.
                        for (Node nn = n; isChainNode(nn); nn = nn.firstOutEdge().target()) {
                            sourceToTarget.set(nn, targetNode);
                            newChain.addLast(nn);
                            sourceChain.remove(nn);
                        }
                    } else {
                        threshold = label;
                    }
                }
            }
            // Second pass over the same layer; it reads i.node() before testing i.ok(), so every
            // layer must be non-empty.
            i.toFirst();
            // add targetNodes in layer and remember the topological orders
            int label = 1;
            Node targetNode = (Node) sourceToTarget.get(i.node());
            labels[targetNode.index()] = label++;
            for (i.next(); i.ok(); i.next()) {
                Node nextTargetNode = (Node) sourceToTarget.get(i.node());
                // Links each chain to the chain on its right in this layer, skipping a link an
                // earlier layer already made, and relabels the chains with their positions for the
                // next layer's check.
                if (targetNode.edgeTo(nextTargetNode) == null) {
                    target.createEdge(targetNode, nextTargetNode);
                }
                labels[nextTargetNode.index()] = label++;
                targetNode = nextTargetNode;
            }
        }
        source.disposeNodeMap(sourceToTarget);
    }


    private boolean isChainNode(Node node) {
        // Sources, sinks and branching nodes fail this test and are never merged into a chain.
        return node.inDegree() == 1
                && node.outDegree() == 1;
    }

    /**
     * Moves nodes that are not chain nodes towards the median x position of their neighbors.
     */
    void balanceLayout(final NodeList[] layer) {

        DebugLog.log(this, "balanceLayout");

        final Comparator predOrder = new Comparator() {
                public int compare(Object o1, Object o2) {
                    Node pred1 = ((Edge)o1).source(),
                    pred2 = ((Edge)o2).source();
                    // The difference is cast to int, so nodes less than one unit apart compare
                    // equal.
                    return (int) (graph.getX(pred1) - graph.getX(pred2));
                }
            };

        final Comparator succOrder = new Comparator() {
                public int compare(Object o1, Object o2) {
                    Node succ1 = ((Edge)o1).target(),
                    succ2 = ((Edge)o2).target();
                    return (int) (graph.getX(succ1) - graph.getX(succ2));
                }
            };

        // sort incoming edges of each node by the x coordinates of
        // their source nodes, and sort outgoing edges of each node by the
        // x coordinates of their target nodes
        for(NodeIterator i = graph.nodes(); i.ok(); i.next()) {
            Node n = i.node();
            // medianX takes the middle element of a neighbour iterator, so in- and out-edges are
            // sorted here by the x of their far end.
            n.sortInEdges(predOrder);
            n.sortOutEdges(succOrder);
        }

        // Each round can only move nodes to the right, since newX is never below the current x.
        final int repetitions = 3;
        for (int pass = 0; pass < repetitions; pass++) {
            // Downward sweep: rows 0 to the second-last, each non-chain node pulled toward its
            // successors; right-to-left order lets v hold the limit set by the right neighbour.
            for (int row = 0; row < layer.length - 1; row++) {
                // v is the largest left x allowed for the right edge of the next node; it starts
                // unbounded for the rightmost node.
                double v = Double.MAX_VALUE;
                NodeIterator i = layer[row].nodes();
                DebugLog.log(this, "ROW : " + row);
                for (i.toLast(); i.ok(); i.prev()) {
                    Node t = i.node();
                    DebugLog.log(this, "balancing node " + t +
                            " old centerX = " + graph.getCenter(t).getX() );
                    if (!isChainNode(t)) {
                        // m is the left x that would put t's center on the median x of its
                        // successors.
                        double m = medianX(t, t.successors())
                                - graph.getWidth(t) / 2;
                        DebugLog.log(this, "medianX = " + m + "  upperLimitX = " + v);
                        // Example: x 10, width 20, median center 50 gives m=40; a right neighbour
                        // at x 45 with minimal distance 5 gives v=40, so newX=min(40, 20)=20 and
                        // then max(10, 20)=20.
                        double newX = Math.min(m, v - graph.getWidth(t));
                        newX = Math.max(graph.getX(t), newX);
                        DebugLog.log(this, "node " + t + " previous posX = " + graph.getX(t) + " freshX = " + newX);
                        graph.setLocation(t, new Point(newX, graph.getY(t)));
                    }
                    // v is updated for chain nodes too, since they still bound their left
                    // neighbour though they never move.
                    v = graph.getX(t) - getMinimalDistance();
                }
            }
            // Upward sweep mirrors the downward one using predecessors; row 0 is skipped here and
            // the last row in the downward sweep.
            for (int row = layer.length - 1; row > 0; row--) {
                double v = Double.MAX_VALUE;
                NodeIterator i = layer[row].nodes();
                for (i.toLast(); i.ok(); i.prev()) {
                    Node t = i.node();
                    if (!isChainNode(t)) {
                        double m = medianX(t, t.predecessors())
                                - graph.getWidth(t) / 2;
                        double newX = Math.min(m, v - graph.getWidth(t));
                        newX = Math.max(graph.getX(t), newX);
                        graph.setLocation(t, new Point(newX, graph.getY(t)));
                    }
                    v = graph.getX(t) - getMinimalDistance();
                }
            }
        }
    }


    /**
     * Returns the median of the center coordinates of nodes of a set.
     */
    double medianX(Node t, NodeIterator i) {
        // With no neighbours, t's own center is returned, so m equals its current left x and the
        // node stays put.
        if (i.ok()) {
            // Advances to index (size-1)/2: 4 neighbours give index 1, the lower middle one, and 5
            // give index 2.
            int count = i.size() - 1;
            int median = count / 2;
            for (int j = median; j > 0; j--) {
                i.next();
            }
            t = i.node();
        }
        return graph.getCenter(t).getX();
    }

}
