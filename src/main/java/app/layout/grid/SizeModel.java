package app.layout.grid;

import app.graph.Node;
import app.layout.routing.core.GraphContext;

/**
 * Gives the nodes of a graph their sizes in cells of a grid.
 */
interface SizeModel {
    boolean isFixed();

    /** Works out the cells of the nodes of the context's graph. */
    void layout(GraphContext context);

    int getOffsetX(Node n);

    int getOffsetY(Node n);

    boolean isIncluded(Node n);

    int getCellWidth(Node n);

    int getCellHeight(Node n);

    boolean isVisible(Node n);

    /** How many cells of the laid out grid make one cell of the grid asked for. */
    double getRatio();

    int getLayerCount();

    boolean isPrescribed();

    /** Gives the maps of the last layout back to the graph. */
    void dispose();
}
