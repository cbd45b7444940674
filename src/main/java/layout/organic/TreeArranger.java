package layout.organic;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.util.DebugLog;
import app.util.GraphEditor;
import app.layout.tree.AngularPlacer;
import app.layout.LayoutGraph;
import app.geom.Extent;
import app.geom.Point;
import flow.algorithms.FlowDecomposition;

import java.awt.Rectangle;

/**
 * This is a helper class for <code>OrganicLayouter</code> that lays out
 * the trees of a graph separately and arranges them around the remaining
 * graph afterwards.
 */

class TreeArranger {
  
  /** Enables the debug output. */
  boolean debugEnabled = false;
  
  /** The graph this layouter is to layout.  */
  LayoutGraph graph;

  /**  A map that stores the bounding box of each tree at its root node.  */
  NodeMap nodeBounds;

  /**
   *  The edges of each tree, one list per tree.
   */
  EdgeList[] subtrees;

  /**
   *  This array contains the trees, one tree per array element.
   */
  NodeList[] trees;
  
  /**
   *  Construct a new TreeArranger for the given LayoutGraph.
   */
  TreeArranger(LayoutGraph graph) {
    this.graph = graph;
  }

  /**
   *  Arrange the trees of the graph.
   *
   *  The graph is partitioned into a remaining graph and the trees that
   *  hang off at it. Each tree is laid out on its own, its root node takes
   *  the size of the tree's bounding box and the other tree nodes are
   *  removed from the graph.
   */
  void arrange() {

    //      construct bounding boxes for nodes

    nodeBounds = graph.createNodeMap();

    GraphEditor ge = new GraphEditor(graph);

    // partition the graph into the core graph (remaining) and some trees
    // with the roots on the core graph
    trees = FlowDecomposition.findPathComponents(graph);
    subtrees = FlowDecomposition.collectPathArcs(graph, trees);

    // place all trees using angular layout
    AngularPlacer ap = new AngularPlacer();

	if (trees.length==1 && trees[0].size() == graph.nodeCount()) {
		// the whole graph is a tree
		ap.setAngle(360);
	} else {
		// the graph is a core with trees
		ap.setAngle(360);
	}  
    
		
    ge.begin();

    for (int i = 0; i < subtrees.length; i++) {

      // Puts back any tree node or edge that is no longer in the graph before the tree is placed.
      normalizeEdges(subtrees[i].edges());

      ap.place(graph);

      Node r = trees[i].firstNode();
      
	  Extent nSize = graph.getNodeSize(r);

//  this is to save the size of the enclosing rectangle

      Rectangle oldSize = graph.getBoundingBox();
      // The root takes over the size of the laid out tree's rectangle, so the core layout reserves
      // room for the whole tree.
      graph.setSize(r, oldSize.getWidth(),
                    oldSize.getHeight());
	  
      // The stored rectangle keeps the tree's position but gets the root's own size; placeSubtrees
      // reads both back.
      oldSize.setSize((int) nSize.getWidth(),
                      (int) nSize.getHeight());

      nodeBounds.set(r, oldSize);

      graph.finishNode();
    }
    ge.unhideAll();

//  remove subtrees from graph

	for (int i=0; i<trees.length; i++) {
		NodeIterator subNodes = trees[i].nodes();
			
		// The first node of each tree list stays in the graph and carries the tree's bounding
		// size; only the nodes after it are removed, and they come back through normalizeEdges in
		// placeSubtrees.
		if (subNodes.ok()) {
			subNodes.next();
		
			while (subNodes.ok()) {
  				graph.removeNode(subNodes.node());
				subNodes.next();
			}
		}
	}

	logState("core without trees");
	
  }

  void logState(String msg) {  
  	
		log(msg);
		NodeIterator n = graph.nodes();
		while (n.ok()) {
			Node v = n.node();
			log(""+v+" size:"+graph.getNodeSize(v)+" center:"+graph.getCenter(v));
			n.next();
		}
  }
  
  /**
   *  Place the trees at their new locations.
   *
   *  The tree edges are inserted again. For each tree the root node gets
   *  back its own size, the tree is rotated away from the neighbors of the
   *  root outside the tree and then moved to the new location of the root.
   */
  void placeSubtrees() {
    
    for (int i = 0; i < subtrees.length; i++) { 
      normalizeEdges(subtrees[i].edges());
    }

    int[] treeArray = new int[graph.nodeCount()];
    NodeIterator nit;


    for (int i = 0; i < trees.length; i++) {

      nit = trees[i].nodes();

      while (nit.ok()) {
        // Tree numbers start at 1 so that 0 marks a node in no tree; a node listed in several
        // trees keeps the number of the last one.
        treeArray[nit.node().index()] = i + 1;
        nit.next();
      }
    }

    for (int u = 0; u < trees.length; u++) {

      NodeList tree = trees[u];

      Node rt = tree.firstNode();

	  Point treeCenter = graph.getCenter(rt);

      Rectangle oldbounds = (Rectangle) nodeBounds.get(rt);
	  Extent nSize = graph.getNodeSize(rt);
	  
      // The offset is the root's top left corner minus the stored box corner. For example, a
      // center (500,300), a size 200x100 and a box corner (40,20) give deltaX 360 and deltaY 230.
      double deltaX = treeCenter.getX() - nSize.getWidth()/2;
      double deltaY = treeCenter.getY() - nSize.getHeight()/2;
	  
//  since we use center locations we determine the offset first
//  the node size is the stored one

      double boxDX = oldbounds.getX();
      double boxDY = oldbounds.getY();
      deltaX -= boxDX;
      deltaY -= boxDY;
      
//  set the bounding size and move everything to the new center
//  this makes rotation easy (if we placed the root node as center)

	  graph.setSize(rt,oldbounds.getWidth(),oldbounds.getHeight());
	  // With the root at the origin, rotateChildren turns the tree around its root.
	  graph.setCenter(rt, 0, 0);

      int rootTreeIndex = treeArray[rt.index()];
	  
	  if (debugEnabled) log("rotate tree @ "+rt+" center="+treeCenter);
	  	  
      double mx = 0.0;
      double my = 0.0;
	  
      double sdx, sdy, dist;

      ArcIterator eit = rt.edges();

      while (eit.ok()) {

        Node node = eit.edge().opposite(rt);

        // Only neighbors outside the root's own tree decide the direction; each adds a unit vector
        // pointing from it to the root.
        if (treeArray[node.index()] != rootTreeIndex) {


          sdx = treeCenter.getX() - graph.getX(node);
          sdy = treeCenter.getY() - graph.getY(node);

          dist = Math.sqrt(sdx * sdx + sdy * sdy);

          sdx /= dist;
          sdy /= dist;


		  if (debugEnabled) log(">root succ "+node+" dx="+sdx+" dy="+sdy+" center="+
                                   graph.getCenter(node));
								   
          mx += sdx;
          my += sdy;
        }
        eit.next();
      }

      // The summed direction is normalized to length 1, so the rotation keeps distances; it is
      // skipped when the sum has no direction.
      if (mx != 0 || my != 0) {

        dist = Math.sqrt(mx * mx + my * my);
		
        mx = mx / dist;
        my = my / dist;

		if (debugEnabled) log("angleX = " +mx+"  angleY = "+my);
		
	    rotateChildren(tree.nodes(), mx, my);

      }

      NodeIterator cit = tree.nodes();

      while (cit.ok()) {
        Node v = cit.node();
        graph.translateNode(v, deltaX, deltaY);
        cit.next();
      }
    }

    // The map is released here, so placeSubtrees needs a fresh arrange before it can run again.
    graph.disposeNodeMap(nodeBounds);

    subtrees = null;
	trees = null;
	
	logState("final layout");

  }

  /**
   *  Rotate the tree nodes around the origin.
   *
   *  This method rotates all tree nodes by the direction given by the mx
   *  and my measures.
   *
   *  @param iterator an iterator over the tree nodes
   *  @param mx the x component of the turn vector
   *  @param my the y component of the turn vector
   */

  void rotateChildren(NodeIterator iterator, double mx, double my) {
    double x, y;

    // The iterator is rewound, so a partly used iterator still covers every node.
    iterator.toFirst();

    while (iterator.ok()) {
      Node u = iterator.node();
      x = graph.getX(u);
      y = graph.getY(u);
      // Rotation by the unit vector (mx,my): with mx 0.6 and my 0.8, a node at (10,0) moves to
      // (6,8).
      graph.setCenter(iterator.node(),
                      x * mx - my * y, x * my + mx * y);
      iterator.next();
    }
  }

  /**
   *  Normalize edges in a tree structure so that all end point nodes and
   *  the edges themselves are actually in the graph.
   */

  void normalizeEdges(ArcIterator iterator) {

    Node u, v;
    Edge e;

    // Nodes and edges already in the graph are left as they are, so calling this twice adds
    // nothing.
    iterator.toFirst();

    while (iterator.ok()) {
      e = iterator.edge();
      u = e.source();
      v = e.target();
      if (!graph.containsNode(u)) {
        graph.addNode(u);
      }
      if (!graph.containsNode(v)) {
        graph.addNode(v);
      }
      if (!graph.containsEdge(e)) {
        graph.addEdge(e);
      }
      iterator.next();
    }
  }


  void log(Object msg) {
  
  	if (debugEnabled) DebugLog.log(msg);
  }
  
}
