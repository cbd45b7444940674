package layout.organic;

import app.graph.ArcFunction;
import app.graph.ArcIterator;
import app.graph.ComponentList;
import app.graph.Edge;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import app.util.DebugLog;
import app.util.RandomSource;
import app.util.Stopwatch;
import app.layout.AbstractLayouter;
import app.layout.GraphPreparer;
import app.layout.LayoutGraph;
import app.layout.GraphKeys;
import app.layout.NodeBox;
import flow.algorithms.Cancellation;

import java.awt.Point;

/**
 * A force directed layouter.
 * <p>
 * Optionally the trees that hang off the graph are laid out separately
 * and arranged around the remaining graph after the graph layout has been
 * finished.
 * </p>
 */
public class OrganicLayouter extends AbstractLayouter {

    /**
     * Lookup key for the sphere of action nodes.
     */
    public final static Object sphereOfActionKey
        = "SPHERE_OF_ACTION_NODES";
    
    /**
     * Denotes that all nodes are treated alike.
     */
    public final static byte MODE_NONE = 0;

	/**
     * Denotes that the graph is prepared and nodes outside the node set
     * start with a reduced heat.
     */
    public final static byte MODE_FIRST = 1;

	/**
     * Denotes that only edges within the node set are prepared and nodes
     * outside the node set start without heat.
     */
    public final static byte MODE_SECOND = 2;
    
	byte initialPlacement = PLACE_ZERO;
	
    /**
     * Denotes Random initial placement.
     */
    public final static byte PLACE_RANDOM = 0;

    /**
     * Denotes initial placement of all nodes at 0,0.
     */
    public final static byte PLACE_ZERO = 1;

    
    /**
     * Denotes initial node placement at the existing
     * position of each node.
     */
    public final static byte PLACE_FROM_NODES = 2;
    
  /**
   *  Lookup key for an optional data provider with preferred edge lengths.
   */
  public static final Object edgeLengthKey = "OrganicLayouter.EDGE_LENGTH_DATA";


	byte clusterMode = MODE_NONE;

	
	// constants for the heat and distance adaption

    /**
     * Factor for the initial heat of a node relative to the
     * default node size.
     */
    static final double initialLengthFactor = 2.0;

    /**
     * Factor for the maximal heat of a node relative to the
     * default node size.
     */
    static final double maxDisplacementFactor = 1.5;

    static final double minTemperature = 0.02;

    /**
     * The jitter range relative to the default node size.
     */
    static final double jitterFactor = 0.3;

    /**
     * how much influence does the movement of the
     * previous iteration have for the rotation
     * of a node.
     */
    static final double impulseFactor = 0.9;

    /**
     * how much influence does the movement of the
     * previous iteration have for the heat
     * of a node.
     */
    static final double dampingFactor = 0.4;

    /**
     * Upper bound for the scale of the edge attraction.
     */
    static final int MAX_STEP = 1 << 20;

    /** The repulsion strength between nodes. */
    int repulsiveForce;
      
    /** Default NodeSize assumed, if not set. */
    int defaultNodeSize = 80;
      
  // iterated values
  /** The overall temperature of the graph. */
  double temperature;
  /** The barycenter location. */
  Point barycenter;
  /** The maximum step size. */
  int maxDisplacement;
  /** Factor for the maximal number of iterations relative to the squared node count. */
  double iterationMultiplier = 3;

  /** Flag that indicates to consider node sizes while arranging. */
  boolean considerNodeSize = true;

  /** The graph to lay out. */
  LayoutGraph graph;
  
  /** The layout data of the nodes, indexed by node index. */
  LayoutNode[] nodeData;
  int nodeCount;

  /** The order in which the nodes are considered in every iteration. */
  LayoutNode[] nodeOrder;

  /** The Random source that is used for initial placement. */
  RandomSource random;
  /**
   * The maximum time this layouter may run.
   */
  long timeLimit = 30000; 
  
  boolean enabled = false;

  double movementFactor = 0.1d;
  
  /** Timer that keeps the time the layouter was running. */ 
  private Stopwatch timer;
  

  /** The precomputed squared edge lengths. */
  int[] edgeLengths;
  

  /** Flag that indicates tree arrangement is desired. */
  private boolean treeArrangement = false;
  
  
  /** Set this to false to get "really random" placement on same input. */
  private boolean deterministic = false;
  
  /**
  * Flag that indicates that the outcome should always be the same for
  * consecutive layouts of the same graph. This uses a random source
  * with a fixed seed.
  * @param b deterministic layout on true.
  */
  public void setDeterministic(boolean b) {
    deterministic = b;
  }

  /**
   * Returns if the outcome of the layouter will always be the same in case
   * of static graph structure.
   */
  public boolean getDeterministic() {
    return deterministic;
  }
  

  /**
  * Flag that indicates to place trees around the remaining graph
  * after the graph layout has been finished.
  * @param b arrange sub trees on true.
  */
  public void setTreeArrangement(boolean b) {
    treeArrangement = b;
  }

  public boolean getTreeArrangement() {
    return treeArrangement;
  }
  
 
  /**
   * Set the strength of the pull towards the barycenter.
   */
  public void setMovementFactor(double t) {
  	movementFactor = t;	
  }
  
   public double getMovementFactor() {
  	return movementFactor;	
  }

	/**
	* Any mode other than MODE_NONE also sets PLACE_FROM_NODES.
	* @param t denotes the mode of the clustering layout.
	*/
	public void setClusterMode(byte t) {
		clusterMode = t;	
		// Switching back to MODE_NONE leaves the initial placement as it is.
		if (clusterMode != MODE_NONE) {
			setInitialPlacement(PLACE_FROM_NODES);
		}
	}
  
	public byte getClusterMode() {
		return clusterMode;	
	}

	public void setInitialPlacement(byte t) {
		initialPlacement = t;	
	}
  
   public byte getInitialPlacement() {
    return initialPlacement;
  }   

   public void setTimeLimit(long t) {
        timeLimit = t;
    }

   public long getTimeLimit() {
    return timeLimit;
  }   
   
   public void setIterationMultiplier(double t) {
        iterationMultiplier = t;
    }

   public double getIterationMultiplier() {
    return iterationMultiplier;
  }   
 
   public void setDefaultNodeSize(int t) {
        defaultNodeSize = t;
    }

   public int getDefaultNodeSize() {
    return defaultNodeSize;
  }   
   
   public void setConsiderNodeSize(boolean t) {
        considerNodeSize = t;
    }

   public boolean getConsiderNodeSize() {
    return considerNodeSize;
  }   
   /**
  * The algorithm has no constraints.
  * It should act somehow every time.
  */
  public boolean canLayout(LayoutGraph g) {
	return true;
  }

   
  public void doLayout(LayoutGraph g) {

    graph = g;

    TreeArranger ta = new TreeArranger(graph);
	
    if (getTreeArrangement()) {
      ta.arrange();
    } 
  	
    if (g == null)  
      return; // nothing to do here.
    
    timer = new Stopwatch();

    /** The number of nodes. */

    nodeCount = graph.nodeCount();

    if (nodeCount == 0)
      return; // nothing to do here.

    // A default size of 80 gives 6400.
    repulsiveForce = square(defaultNodeSize);

    nodeData = new LayoutNode[nodeCount];
    nodeOrder = new LayoutNode[nodeCount];

    temperature = 0;

    barycenter = new Point(0, 0);

    // A default size of 80 gives a maximal step of 120.
    maxDisplacement = (int) (maxDisplacementFactor * defaultNodeSize);

    if (getDeterministic()) random = new RandomSource(666);
    else random = new RandomSource();
    
    int k;
  
    // A default size of 80 gives an initial heat of 160; MODE_FIRST gives outside nodes (int) ln
    // 160 = 5, and MODE_SECOND gives them 0.
    int k0 = (int) (initialLengthFactor * defaultNodeSize);
    k = k0;

// prefilter for clustering
		
// node set for the cluster modes
	
	ArcFunction nodeSet = graph.getDataProvider(GraphKeys.NODE_SET_KEY);
	
	switch (getClusterMode()) {
		case MODE_NONE:
			GraphPreparer.prepare(graph);
			break;	
		case MODE_FIRST:
			GraphPreparer.prepare(graph);
			k = (int) Math.log(k0);
			break;	
		case MODE_SECOND:
			ArcIterator ai = graph.edges();			
			while (ai.ok()) {
				Edge e = ai.edge();
				if (nodeSet.getBool(e.source()) && nodeSet.getBool(e.target())) {
					GraphPreparer.prepareEdge(graph,e);
				}
				ai.next();
			}	
			k = 0;
			break;	
	}
   
    NodeIterator it = graph.nodes();
    
    while (it.ok()) {

      Node node = it.node();
	  
      LayoutNode ln;

      if (getClusterMode() == MODE_NONE || nodeSet.getBool(node)) {
      	ln  = new LayoutNode(node, k0);
      } else {
      	ln  = new LayoutNode(node, k);
      }	

      // The loop below stops once temperature reaches 0.
      temperature += square(ln.heat);

      // barycenter is a running sum, and moveNode keeps it current by adding each move.
      barycenter.translate(ln.locationX, ln.locationY);

      nodeOrder[node.index()] = nodeData[node.index()] = ln;
	  
      it.next();
    }


//  compute the edge length values

    edgeLengths = new int[graph.edgeCount()];
    
    ArcIterator ai = graph.edges();
   
    while (ai.ok()) {

      Edge e = ai.edge();
	  
      int eWeight = computeEdgeLength(e);
	  
      // Stored squared, as computeDisplacement divides by the squared length.
      edgeLengths[e.index()] = eWeight * eWeight;
	  
      ai.next();
    }

    if (getClusterMode() != MODE_NONE) { 	
    	averageSpherePositions();
	}

    Point displacement = new Point();
    
    // For example, 50 nodes allow 7500 moves.
    int limit = (int) (iterationMultiplier * square(nodeCount));
    
    for (int i = 0; (temperature > 0.0) && (i < limit); i++) {

      LayoutNode node = pickNode(i);
	  
      // The time limit and cancellation are checked once per round of nodeCount moves.
      if (i % nodeData.length == 0) {
	  
          DebugLog.log(this, "graph temperature: " + temperature 
            + "  iteration: " + i);

        if (timer.elapsed() > timeLimit) {
          DebugLog.log(this, "ALERT: layout TIME elapsed");
		  
          // After the increment, i exceeds limit and the loop ends.
          i = limit;
        }
	
        Cancellation.check();
      }
	  
      computeDisplacement(node, displacement);
    
      moveNode(node, displacement);
    }

    /**
    * Apply the new created locations of the nodes to the graph...
    */

	applyLayout();
	  
	if (getTreeArrangement()) {
   		ta.placeSubtrees();
	}
	
  }


  /**
   * Places the nodes reached from the node set at the average location
   * of their neighbors that are in the node set or already placed.
   */
  void averageSpherePositions() {

    ComponentList list = new ComponentList();

	NodeMap visitedNode = graph.createNodeMap();
	
	// Nodes marked visited are queued; nodes marked closed have been averaged and already count as
	// placed for the nodes after them.
	Object visited = new Object();
	Object closed = new Object();
	
	// node set for the cluster modes
	
	ArcFunction nodeSet 
		= graph.getDataProvider(GraphKeys.NODE_SET_KEY);
	
	
    NodeIterator it =  graph.nodes();
   
    while (it.ok()) {
      Node v = it.node();
      if (nodeSet.getBool(v)) {
        NodeIterator i2 = v.neighbors();
       // put neighbors of selection to a list
        while (i2.ok()) {
          Node u = i2.node();
          if (!nodeSet.getBool(u) && visitedNode.get(u) == null) {
            visitedNode.set(u, visited);
            list.add(u);		
          }
          i2.next();          
        }
      }
    it.next();
  }

  while (!list.isEmpty()) {
  
    Node v = (Node) list.pop();
	int count = 0;
		
	int ux = 0;
	int uy = 0;
	
	NodeIterator i3 = v.neighbors();

	while (i3.ok()) {
	    	
    	Node w = i3.node();
		// Only nodes outside the node set are ever queued, and each of them at most once.
		if (visitedNode.get(w) == null  && !nodeSet.getBool(w)) {
	        visitedNode.set(w, visited);
			list.add(w);
		}
		
		if (nodeSet.getBool(w) || visitedNode.get(w) == closed) {

			ux += nodeData[w.index()].locationX;
			uy += nodeData[w.index()].locationY;
        	count ++;	
		}
      	i3.next();
	}

	if (count > 0) { 
	   	// Integer average; a node with no counted neighbor keeps its location.
	   	nodeData[v.index()].locationX = ux/count;
	   	nodeData[v.index()].locationY = uy/count;
	}
	   visitedNode.set(v, closed);
	  }
	  
  }

  /**
  *  Pick a random node and return it.
  *  The picked node is swapped to the end of the part of the order that
  *  has not been picked yet in the current round.
  *
  *@return    a randomly chosen free node
  */
  LayoutNode pickNode(int iteration) {
    
    // This is a partial shuffle. The first limit+1 slots hold the nodes not yet picked in this
    // round, so every node is picked exactly once per n iterations. With n 4, iteration 0 draws
    // from slots 0..3 and iteration 3 has only slot 0 left.
    final int n = nodeData.length;

    int limit = n - (iteration % n) - 1;

    int j = random.nextInt(limit + 1);

    LayoutNode node = nodeOrder[j];

    nodeOrder[j] = nodeOrder[limit];
   
    nodeOrder[limit] = node;
  
    return node;
  }
  
  
  /**
   * Computes the displacement of a node from a random jitter, the pull
   * towards the barycenter, the repulsion of all other nodes and the
   * attraction along its edges.
   *
   * @param node the node to move.
   * @param displacement receives the computed displacement.
   */
  protected void computeDisplacement(final LayoutNode node, Point displacement) {

    // local variables
    int dx;
    int dy;

    int scale;
    
    int dist;

    // add jitter:

    int j = (int) (jitterFactor * defaultNodeSize);

    // With the default size 80 the jitter is up to ±24 per axis; this is the only force that
    // separates nodes placed at the same point.
    displacement.setLocation(random.nextInRange(-j, j),
                             random.nextInRange(-j, j));
	
    // add barycenter:

    displacement.translate((int) (node.mass 
	   * (barycenter.x / nodeCount - node.locationX) * movementFactor),
			   (int) (node.mass 
	   * (barycenter.y / nodeCount - node.locationY) * movementFactor));


    // make all nodes of the graph avoid each other:

    for (int i = 0; i < nodeCount; i++) {

      LayoutNode opposite = nodeData[i];

      dx = node.locationX - opposite.locationX;
      dy = node.locationY - opposite.locationY;

      dist = dx * dx + dy * dy;

      if (dist != 0) {

      	// The push has magnitude repulsiveForce divided by the distance. With the default size 80
      	// it is 6400/80, so 80 units at a distance of 80. The node itself, and any node at the
      	// same spot, is skipped by the dist check.
      	displacement.translate(repulsiveForce * dx / dist,
                             repulsiveForce * dy / dist);
      }

    }

    // make all nodes follow edges:

    ArcIterator ai = node.node.edges();

    int el;
 				
    while (ai.ok()) {
      
      Edge e = ai.edge();
	  
      el = edgeLengths[e.index()];
		
	  Node h = e.opposite(node.node);

      LayoutNode opposite = nodeData[h.index()];

      // determine direction

      dx = node.locationX - opposite.locationX;
      
      dy = node.locationY - opposite.locationY;

		// The pull grows with the squared distance over mass, capped at MAX_STEP, and is divided
		// by the squared preferred length. It balances the repulsion near the preferred edge
		// length.
		scale = Math.min(( dx * dx + dy * dy) / node.mass, MAX_STEP);
		
       	displacement.translate(-dx * scale / el, -dy * scale / el);

      ai.next(); 
    }
	
	return;
  }


  /**
   * Moves the node in the direction of the displacement and adapts its heat.
   */
  protected void moveNode(
    LayoutNode node,
    Point displacement
  ) {

    /* new location mappings */

    if (displacement.x != 0 || displacement.y != 0) {
    	// recorrect displacement to prevent overflow

		int m = Math.max(Math.abs(displacement.x), Math.abs(displacement.y));

    	// Components of 32768 or more are divided by m>>14 so the squares below stay inside int.
    	// For example, m 100000 gives rshift 6 and about 16666.
    	int rshift = m >> 14; 

   		if (rshift > 1) {
   			displacement.x /= rshift; 
    		displacement.y /= rshift; 
    	}
    	
		int dist ;

		int ndisplace = node.heat;

      	dist = (int) (Math.sqrt(square(displacement.x) 
						  + square(displacement.y)));

      	// The direction of the displacement is kept and its length becomes the node's heat; dist
      	// is at least 1 because one component is nonzero.
      	displacement.x = displacement.x * node.heat / dist;

      	displacement.y = displacement.y * node.heat / dist;


		node.locationX += displacement.x;
		node.locationY += displacement.y;

		barycenter.x += displacement.x;
		barycenter.y += displacement.y;

		int det = ndisplace * (int) (Math.sqrt(square(node.oldImpulseX)
										   + square(node.oldImpulseY)));
      		
      	// det is 0 while the previous move was zero, as on a node's first move; the heat then
      	// stays unchanged.
      	if (det != 0) {
      	
	        // The node's old squared heat is taken out of the temperature and the new one added
	        // back below, so temperature stays the sum of squared heats.
	        temperature -= node.heat * node.heat;

    	    // recalc heat

			int heat = (int) (ndisplace 
			    + ndisplace * dampingFactor 
						* (displacement.x * node.oldImpulseX 
							+ displacement.y * node.oldImpulseY)
				/ det);
				
	    	heat = Math.min(heat, maxDisplacement);

			// rotation sums the sine of the turn between consecutive moves; a node that keeps
			// turning cools down below.
			node.rotation += impulseFactor 
            	              * (displacement.x * node.oldImpulseY 
                        	         - displacement.y * node.oldImpulseX) / det;

	    	    /* compute and recalc the new heat for node used in
        	       the preferred movement on the next iteration */

	        heat -= heat * Math.abs(node.rotation) / nodeData.length;

	    	// The heat is capped at maxDisplacement and never drops below 2, so temperature stays
	    	// positive and only the iteration limit or the time limit ends the loop.
	    	heat = Math.max(heat, 2);
		
 	       	temperature += square(heat);

    	    node.heat = heat;
	
    	}
    }

    // update old values;

    node.oldImpulseX = displacement.x;
    node.oldImpulseY = displacement.y;
  }

  public void dispose() {
    nodeData = null;
    nodeOrder = null;
  }
  
/**
 * Apply the layout to the graph elements, the nodes.
 * This is done after the node array has been computed.
 */ 
  void applyLayout() {
	
	for (int i = 0; i < nodeData.length; i++) {
      graph.setCenter(nodeData[i].node, 
                        nodeData[i].locationX,
				 	nodeData[i].locationY);
    }
  }  

/**
 * A internal class which is used to store some information of every
 * node that my be relevant to speed up the computation.
 */
  class LayoutNode {
    /** The referenced node for <code>*this</code>. */
    public Node node;
    /** The displacement of the previous move. */
    public int oldImpulseX;
    public int oldImpulseY;
    /** The rotation of this node. */
    public double rotation;
    /** The actual preferred movement. */
    public int heat;
    /** The mass of the node, derived from its degree. */
    public int mass;
    /** The actual placement of <code>node</code>. */
    public int locationX;
    public int locationY;
    /** Radius. */
    public int radius;
	    
    LayoutNode(Node pn, int h) {
      
      node = pn;
	  
      heat = h;
	  
      // For example, degree 7 gives mass 3; heavier nodes feel a weaker pull along their edges.
      mass = 1 + pn.degree() / 3;
	  
      radius = (int) Math.sqrt(
                   (square(graph.getNodeSize(pn).getWidth() / 2.0)
                   + square(graph.getNodeSize(pn).getHeight())));
	  
	  switch (getInitialPlacement()) {
	  	case PLACE_RANDOM:	// random placement enabled
    		// For example, 10 nodes with the default size 80 spread the nodes over a 240 by 240
    		// square.
    		int j = getDefaultNodeSize() * (int) Math.sqrt(nodeCount);
	  		locationX = random.nextInt(j);
	  		locationY = random.nextInt(j);
	  		break;
	  	case PLACE_ZERO:	// place at zero
	  		locationX = 0;
			locationY = 0;
	  		break;
	  	default:	// place at node's own location from graph
	  		locationX = (int) graph.getCenter(pn).getX();
			locationY = (int) graph.getCenter(pn).getY();
	  		break;
	  }
	
    }
	
    
    public String toString() {
    
        return "" + node +
                 "\nheat: " + heat  +
                 " mass: " + mass +
                 " node location: " 
                 + new Point(locationX, locationY) +
                 " old impulse: " +
                 new Point(oldImpulseX,oldImpulseY);
    }
  }    

    /** Integer square of an integer. */
    static final int square(int x) {
        return x * x;
    }

    /** Square of a double. */
    static final double square(double x) {
        return x * x;
    }

	/** Scale an integer point. */
	static final Point scalePoint(Point p, int divisor) {
		return new Point(p.x/divisor, p.y/divisor);	
	}

  /**
   * Compute the optimum edge length for pair of nodes.
   *
   * @param e the given edge
   */
    private int computeEdgeLength(Edge e) {

      int len1 = 0;

      int el = defaultNodeSize;

        ArcFunction lengthMap = graph.getDataProvider(edgeLengthKey);
		
		// Only positive values from the map replace the default length.
		if (lengthMap != null && lengthMap.getInt(e) > 0) {
		
			el = lengthMap.getInt(e);
		}
		
		if (getConsiderNodeSize() || getTreeArrangement()) {	
      		NodeBox nb1 = graph.getNodeBox(e.source());
      		NodeBox nb2 = graph.getNodeBox(e.target());

      		// A quarter of each node's width plus height is added. Two 40x40 nodes add 40, so the
      		// default length becomes 120 and 14400 is stored.
      		len1 = (int) ((nb1.getHeight() + nb1.getWidth()) / 4.0 
	    		+ (nb2.getHeight() + nb2.getWidth()) / 4.0);
		}
		
	return el + len1;
  }
  
}
