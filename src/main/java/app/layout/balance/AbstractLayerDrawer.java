/*
 * layout(graph, layers) keeps the graph in a field for the subclass, builds a temporary node map
 * of layer indices, hands it to the subclass's layout and disposes it afterwards. prepareLayers
 * offers a plain starting placement that ignores edges.
 */
package app.layout.balance;

import app.graph.ArcFunction;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.layout.LayoutGraph;

/**
 * The base of the drawers that give the nodes of a layered graph their
 * coordinates: layer i lies below layer i - 1.
 */
public abstract class AbstractLayerDrawer {
    protected LayoutGraph graph;
    /** The free room between neighbouring nodes and between layers. */
    protected double nodeSpacing = 20;

    /** Lays out the graph whose layers, from top to bottom, are given. */
    public void layout(LayoutGraph graph, NodeList[] layers) {
        this.graph = graph;
        // The map lives only for the abstract call, so subclasses must not keep layerOf; a node
        // listed in two layers ends with the later index.
        NodeMap layerOf = graph.createNodeMap();
        for (int i = 0; i < layers.length; i++) {
            for (NodeIterator it = layers[i].nodes(); it.ok(); it.next()) {
                layerOf.setInt(it.node(), i);
            }
        }
        layout(layers, layerOf);
        graph.disposeNodeMap(layerOf);
    }

    /** Assigns the coordinates, with layerOf giving the layer index of each node. */
    protected abstract void layout(NodeList[] layers, ArcFunction layerOf);

    /** The least free room between two nodes of a layer. */
    protected double getMinimalDistance() {
        return nodeSpacing;
    }

    /**
     * Puts the nodes of each layer side by side in their order, and each layer
     * below the one before it, its nodes centred on one line.
     */
    protected void prepareLayers(LayoutGraph graph, NodeList[] layers) {
        // Each layer is as tall as its tallest node, plus nodeSpacing before the next: widths 30
        // and 50, heights 30 and 40 and spacing 20 give centres (15, 20) and (75, 20), and the
        // next top at 60.
        double top = 0;
        for (int i = 0; i < layers.length; i++) {
            double height = 0;
            for (NodeIterator it = layers[i].nodes(); it.ok(); it.next()) {
                height = Math.max(height, graph.getHeight(it.node()));
            }
            double x = 0;
            for (NodeIterator it = layers[i].nodes(); it.ok(); it.next()) {
                graph.setCenter(it.node(), x + graph.getWidth(it.node()) / 2, top + height / 2);
                x += graph.getWidth(it.node()) + nodeSpacing;
            }
            top += height + nodeSpacing;
        }
    }
}
