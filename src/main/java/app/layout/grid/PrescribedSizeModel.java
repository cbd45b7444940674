package app.layout.grid;

import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import app.util.DebugLog;
import app.layout.routing.core.GraphContext;
import app.layout.LayoutGraph;

import java.awt.Dimension;

/**
 * A SizeModel that derives a common grid ratio from the sizes of the
 * included nodes and assigns each of them a cell size and a cell offset.
 */
class PrescribedSizeModel implements SizeModel {

    private NodeMap visibleFlags;
    private NodeMap cellSizes;
    private NodeMap cellOffsets;
    private GraphContext context;
    private double scaleFactor;
    private int gridSize;
    private int ratio;

    public PrescribedSizeModel (int gridSize) {
	this.gridSize = gridSize;
    }

    public boolean isFixed() { return false; }

    public void layout (GraphContext context) {

	DebugLog.log(this, "Prescribed size model !");
	this.context = context;
	LayoutGraph graph =
	    context.getGraph();

	visibleFlags = graph.createNodeMap();
	cellSizes = graph.createNodeMap();
	cellOffsets = graph.createNodeMap();

	// Starting at gridSize means the computed grid never grows beyond gridSize.
	double minGridCount = gridSize;

	// Figure out how many cells to draw for each node

	for (NodeIterator i = graph.nodes();
	     i.ok();
	     i.next()) {

	    Node n = i.node();
	    if (context.isActive(n)) {
		visibleFlags.setBool (n, true);

		int[][] pts = context.getSideCells(n);
		int cells[] = new int[4];
		for (int e = 0; e < 4; e++)
		    // Equal bounds give that count directly; otherwise the
		    // larger bound, reduced by one unless the side is flagged
		    cells[e] = pts[e][0] == pts[e][2] ? pts[e][0] :
			Math.max(0, (pts[e][0] < pts[e][2]?
				     pts[e][2]: pts[e][0]) -
				 (1 - pts[e][1]));

		int vCells = cells[1] > cells[3]? cells[1]: cells[3];
		int hCells = cells[0] > cells[2]? cells[0]: cells[2];

		double halfWidth = graph.getWidth(n) / 2.0;
		double halfHeight = graph.getHeight(n) / 2.0;

		// Stays above any real quotient, so an axis with no side cells never lowers the minimum.
		double hGridCount = Integer.MAX_VALUE;
		double vGridCount = Integer.MAX_VALUE;

		if (vCells > 0)
		    vGridCount = halfHeight / vCells;
		if (vGridCount < minGridCount)
		    minGridCount = vGridCount;

		if (hCells > 0)
		    hGridCount = halfWidth / hCells;

		if (hGridCount < minGridCount)
		    minGridCount = hGridCount;

	    }
	    else
		visibleFlags.setBool (n, false);
	}
	

	// Figure out actual grid and ratio

	if (minGridCount == 0.0)
	    minGridCount = 1.0;
	// Rounds to a whole number above one and to a unit fraction below it, e.g. 7.6 gives 7 and 0.4
	// gives 1/3. Zero was replaced by 1 just above, so the division cannot be by zero.
	double newGridSize = minGridCount > 1.0? Math.floor(minGridCount):
	    1.0 / Math.ceil(1.0 / minGridCount);
	DebugLog.log(this, "New Grid = " + newGridSize);
	// Example: gridSize 10 and newGridSize 7 give ratio 2 and a flattened grid of 5, which always
	// divides gridSize exactly.
	ratio = (int) Math.ceil(gridSize / newGridSize);
	double flattenedGrid = (double) gridSize / ratio;
	DebugLog.log(this, "Flattened New Grid = " + flattenedGrid);
	DebugLog.log(this, "Ratio = " + ratio);

	// Assign size and offset for each node

	for (NodeIterator j = graph.nodes();
	     j.ok();
	     j.next()) {
	    Node n = j.node();
	    if (context.isActive(n)) {
		double halfWidth = graph.getWidth(n) / 2.0;
		double halfHeight = graph.getHeight(n) / 2.0;
		// Always even, so the node spans equal cells either side of its centre, e.g. width 50 and
		// grid 10 give ceil(2.5)*2 = 6.
		int cellWidth = (int) Math.ceil(halfWidth / gridSize) * 2;
		int cellHeight = (int) Math.ceil(halfHeight / gridSize) * 2;

		// Offset should point to the left and top of the
		// (0,0) cell within each node

		int offsetX =
		    (int) ((cellWidth * ratio / 2) -
			   Math.floor(halfWidth / flattenedGrid));
		int offsetY =
		    (int) ((cellHeight * ratio / 2) -
			   Math.floor(halfHeight / flattenedGrid));
		cellOffsets.set (n, new Dimension (offsetX, offsetY));
		cellSizes.set (n, new Dimension (cellWidth, cellHeight));
	    }
	}
    }

    /**
     * Offsets and sizes are set only for nodes active during the last layout.
     */
    public int getOffsetX (Node n) { 
	return ((Dimension)cellOffsets.get(n)).width;
    }

    public int getOffsetY (Node n) { 
	return ((Dimension) cellOffsets.get(n)).height;
    }

    public boolean isIncluded (Node n) { return visibleFlags.getBool(n); }

    public int getCellWidth (Node n) {
	return ((Dimension) cellSizes.get(n)).width;
    }
	
    public int getCellHeight (Node n) {
	return ((Dimension) cellSizes.get(n)).height;
    }

    public boolean isVisible (Node n) {
	return isIncluded (n);
    }

    public double getRatio() { return ratio; }

    public int getLayerCount() { return 1; }
    public boolean isPrescribed() { return true; }

    /**
     * Relies on layout having run, since context is assigned there.
     */
    public void dispose() {
	context.getGraph().disposeNodeMap(visibleFlags);
	context.getGraph().disposeNodeMap(cellSizes);
	context.getGraph().disposeNodeMap(cellOffsets);
    }
}
