/*
 * Per-layer numbers filled in by the balance classes: ChannelRouter.computeLayerSizes sets the
 * loop gaps, PortPlacer.computeSides sets northSpace, and placeSidePorts reads getTop.
 */
package app.layout.balance;

/**
 * The extent of one layer across the flow, and the room the routing needs
 * around it. minX and maxX are the top and the bottom of the layer's nodes.
 */
class LayerBounds {
    double minX;
    double maxX;
    /** Room below the layer, room the next layer needs above it, and room for lanes below the nodes. */
    double topGap;
    /**
     * Spacing times the most self-loops at one node of this layer, as ChannelRouter sets it.
     */
    double bottomGap;
    double middleGap;
    /** Room for lanes above the layer and below it, and more room before the layer. */
    double northSpace;
    double southSpace;
    double westSpace;
    double eastSpace;
    /** The room the lanes between this layer and the next take. */
    double channelSpacing;

    double getTop() {
        return minX;
    }

    double getBottom() {
        return maxX;
    }
}
