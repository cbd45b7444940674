package flow.algorithms;

import app.graph.ArcFunction;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.GraphException;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.util.Stopwatch;
import flow.util.heap.BinaryHeap;
import flow.util.heap.PriorityQueue;

/**
 * A minimum cost flow algorithm. It computes successive shortest
 * augmenting paths using capacity scaling and node potentials.
 */
class MinCostFlow {
  private Graph graph;       //the graph
  private int lowerBounds[]; //lower Bounds
  private int upperBounds[]; //upper Bounds
  private int costs[];       //costs per unit
  private int supplies[];    //supplies per node
  private int distances[];   //tentative distances
  private int potentials[];  //node potentials
  private int flows[];       //computed flows
  private int arcCount;      //number of arcs
  private int nodeCount;     //number of nodes
  private int supplySum;     //used for infinite capacity
  private Statistics stats = new Statistics();
  private boolean checkCycles = false;
  private PriorityQueue heap;         //a priority queue
  private boolean defaultHeap = true; 

  /** 
   * Empty Constructor.
   */
  public MinCostFlow() {}

  /** 
   * A human readable summary of the algorithms performance.
   */
  public String getStatistics() {
    return stats.toString();
  }

  /** 
   * Set whether the algorithm should check for negative cycles after 
   * the algorithm has terminated. This is very expensive and should 
   * not be used expect for testing purposes.
   */
  public void setCheckCycles(boolean checkCycles) {
    this.checkCycles = checkCycles;
  }

  /** 
   * Set the priority queue to be used.
   */
  public void setHeap(PriorityQueue heap) {
    defaultHeap = false;
    this.heap = heap;
  }

  /** 
   * Computes a minimum cost flow.
   * @param graph The graph
   * @param lCap An arc map function, which gives the lower Bound for the flow
   *        on each arc. Should return Integer.MAX_VALUE for Infinite. 
   * @param uCap An arc map function, which gives the upper Bound for the flow
   *        on each arc. Should return Integer.MAX_VALUE for Infinite.
   * @param cost An arc function, which gives the cost per unit on each edge. 
   * @param supply A node map, which gives the supply on each node
   * @param flow An edge map which will contain the computed flow. At least 
   *        deliver the size of the graph.
   * @param potential A node map that will contain the node potentials
   *                  on quitting. If the argument is 
   *                  <CODE>null</CODE>, yet no potentials will be
   *                  returned.
   * @returns The total cost of the minimal cost flow. This value is undefined
   *          if no feasible flow could be found.
   */
  public int solve(Graph graph, 
           ArcFunction lCap, ArcFunction uCap, ArcFunction cost, 
           ArcFunction supply,
           EdgeMap flow, NodeMap potential) {
    stats.reset();
    initialize(graph,lCap,uCap,cost,supply,flow);

    // some preparations for the scaling algorithm
    int maxCost = 0;
    int maxCap = 0;

    //find the maximal cost and capacity
    for(ArcIterator i = graph.edges(); i.ok(); i.next()) {
      int id = i.edge().index();
      int c = Math.abs(costs[id]);
      if (c > maxCost) 
        maxCost = c;
      if (upperBounds[id] > maxCap) 
        maxCap = upperBounds[id];
    }

    //now maxPathCost is an upper bound for any path cost possible in
    //the whole network.
    if((Integer.MAX_VALUE / nodeCount) < maxCost) {
      System.err.println("Error: maxPathCost overflow!");
      System.exit(1);
    }
    // A simple path has fewer than nodeCount arcs, so each pseudo arc costs more than any simple
    // path of real arcs, also when every arc costs 0.
    int maxPathCost = Math.max(maxCost, 1)*nodeCount;

    //connect the last node to every other node by pseudo arcs
    EdgeList rootEdges = new EdgeList();
    // The last node serves as a hub. Arcs in both directions between it and every other node let
    // any excess reach any deficit, so a failed search means no node has a deficit of delta or
    // more.
    Node root = graph.lastNode();
    for(NodeIterator k = graph.nodes(); k.ok();k.next()) {
      Node l = k.node();
      if(l != root) {
        rootEdges.add(graph.createEdge(l,root));
        rootEdges.add(graph.createEdge(root,l));
      }
    }
    Edge e;
            
    // create some handy arrays
    arcCount = graph.edgeCount();
    potentials = new int[nodeCount];
    flows = new int[arcCount];
    int excesses[]  = new int[nodeCount];
    // pe[v] is the arc through which the last search reached v. It is walked back from the end of
    // the path to its start.
    Edge pe[]  = new Edge[nodeCount];
    int c_uv[] = new int[arcCount];
    int u_uv[] = new int[arcCount];
    int r_uv[] = new int[arcCount];

    /*-----begin of scaling algorithm init ------*/
    for(NodeIterator k = graph.nodes(); k.ok(); k.next()) { //for each node
      Node l = k.node();
      int id = l.index();
      int sup = supplies[id];
      int abs = Math.abs(sup);
      // Supplies also bound the first delta, since a single node may have to ship its whole
      // supply.
      if(abs > maxCap) 
        maxCap = abs;
      excesses[id] = sup;
    }

    //and initialize pseudo arcs
    for(ArcIterator i = rootEdges.edges(); i.ok(); i.next()) {
      int id = i.edge().index();
      // Pseudo arcs get MAX_VALUE here, before the loop below, which uses that value to skip them.
      // Real arcs still hold 0 at that point.
      u_uv[id] = Integer.MAX_VALUE; // infinite Capacity
      c_uv[id] = maxPathCost;
      r_uv[id] = Integer.MAX_VALUE; // infinite Capacity
    }

    // save arcs with negative costs for later reference
    EdgeList negativeArcs = new EdgeList(); 
    for(ArcIterator i = graph.edges(); i.ok(); i.next()) { //for each edge
      e = i.edge();
      int id = e.index();
      int vid = e.source().index();
      int wid = e.target().index();
      if(u_uv[id] == Integer.MAX_VALUE) { //skip pseudo arcs
        continue;  
      }
      u_uv[id] = upperBounds[id];
      c_uv[id] = costs[id];
      //check for lower bounds 
      int lower = lowerBounds[id];
      if(lower != 0) {
        // A lower bound is shipped up front. With lower 2 and upper 5 the source loses 2, the
        // target gains 2, and 3 units of capacity remain.
        excesses[vid] -= lower;
        excesses[wid] += lower;
        u_uv[id] -= lower;
      } 
      r_uv[id] = u_uv[id];
      //check for negative costs
      if(c_uv[id] < 0) {
        // A negative-cost arc is saturated and reversed, so it costs |c| and flow on it undoes the
        // saturation. Direction and flow are turned back after scaling.
        negativeArcs.add(e);
        excesses[vid] -= u_uv[id];
        excesses[wid] += u_uv[id];
        c_uv[id] = - c_uv[id];
        graph.reverseEdge(e);
      }
    }

    // initialize some scaling parameters
    int delta = 1; 
    // delta becomes the smallest power of two above max. With maxCap 40, 10 arcs and 5 nodes, max
    // is 400 / 25 = 16 and delta is 32. A max of 0 gives delta 1, a single phase.
    int max = (maxCap*arcCount)/(nodeCount*nodeCount);
    for(; max >= delta; delta *= 2);
    /*-----end of scaling algorithm preparation-----------*/

    for(; delta > 0; delta /= 2) { //for each scaling step
      stats.scalings++;
      // Saturates arcs with residual of at least delta and negative reduced cost, and empties arcs
      // with flow of at least delta and positive reduced cost. Afterwards every arc the search may
      // use at this delta has nonnegative reduced cost, as Dijkstra needs. The moved flow shows up
      // in the excesses.
      for(ArcIterator i = graph.edges(); i.ok(); i.next()) {
        e = i.edge();
        int id = e.index();
        int vid = e.source().index();
        int wid = e.target().index();
        int rCost = c_uv[id] + potentials[vid] - potentials[wid];
        if(r_uv[id] >= delta && rCost < 0) { 
          excesses[wid] += r_uv[id];
          excesses[vid] -= r_uv[id];
          flows[id] = u_uv[id];
          r_uv[id] = 0;
        } else if(flows[id] >= delta && rCost > 0) {
          excesses[vid] += flows[id];
          excesses[wid] -= flows[id];
          flows[id] = 0;
          r_uv[id] = u_uv[id];
        }
      }

      for(NodeIterator k = graph.nodes(); k.ok(); k.next()) { //for each node
        Node v = k.node();
        int vid = v.index();
        // Surpluses smaller than delta wait for a later, smaller delta.
        while(excesses[vid] >= delta) { // excesses left
          stats.augmentations++;
          //find an appropriate path
          Node w = findAugmentingPath(v,delta,c_uv,r_uv,flows,excesses,pe);

          // This node keeps its excess until delta shrinks.
          if(w == null) 
            break; //break while loop on failure

          //else augment
          int wid = w.index();
          int quantity = excesses[vid];//init quantity of flow to ship from v to w

          //find minimal residual capacity
          Node y;//current node
          // If y is the arc's target, the arc was used forward and its residual capacity limits
          // the amount. Otherwise the arc was used backward and its flow limits it.
          for(y = w; y != v;) { // for pe(y) != v
            e = pe[y.index()];
            int yid = e.index();
            int rCap;// residual capacity
            if(y == e.target()) {  //forward
              rCap = r_uv[yid];
              y = e.source();
            } else { //y == e.source() -> backward
              rCap = flows[yid];
              y = e.target();
            }
            if(rCap < quantity) 
              quantity = rCap;
          }//end find minimal capacity for path
        
          // quantity is at least delta here: v holds at least delta surplus, every path arc had at
          // least delta room, and w has a deficit of at least delta.
          if(quantity > -excesses[wid])   // we don't need more than -sigma(w[=u])
            quantity = -excesses[wid];

          //push flow
          for(y = w; y != v;) { // for pe(y) != v
            e = pe[y.index()];
            int yid = e.index();
            if(y == e.target()) {  // forward:
              flows[yid] += quantity;
              r_uv[yid] -= quantity;
              y = e.source();
            } else { //y == e.source() -> backward
              flows[yid] -= quantity;
              r_uv[yid] += quantity;
              y = e.target();
            }
          }//end pushing flow
        
          excesses[vid]   -= quantity;
          excesses[wid]   += quantity;
        }// end while excesses[vid]
      }// end for all vertices
    } //end of a scaling step 
    
    //reset negative arcs
    for(ArcIterator i = negativeArcs.edges(); i.ok(); i.next()) {
      e = i.edge();
      int id = e.index();
      // The arc started saturated, so its real flow is capacity minus what went back. With
      // capacity 5 and 2 units on the reversed arc, 3 units flow.
      flows[id] = u_uv[id] - flows[id];
      graph.reverseEdge(e);
    }

    boolean feasible = true;
    //check feasibility: no flow may remain on pseudo arcs
    for(ArcIterator i = rootEdges.edges(); i.ok(); i.next()) {
      e = i.edge();
      if(flows[e.index()] != 0) 
        feasible = false;
    }

    //remove pseudo arcs
    for(ArcIterator i = rootEdges.edges(); i.ok(); i.next()) {
      e = i.edge();
      graph.removeEdge(e);
    }

    if(!feasible) {
      System.err.println("Error: no feasible flow found!");
      System.exit(1);
    }

    //add lower bounds and calculate total costs; also copy flow to flow map
    int totalCost = 0;
    for(ArcIterator i = graph.edges(); i.ok(); i.next()) {
      e = i.edge();
      int id = e.index();
      // Adds back the lower bounds shipped at setup. The cost uses the original signed costs,
      // since negative arcs are turned back by now.
      flows[id] += lowerBounds[id];
      totalCost += flows[id] * costs[id];
      flow.setInt(e,flows[id]);
    }

    //normalize potentials 
    int smallestPotential = Integer.MAX_VALUE;
    // we do not maintain an ordered structure, 
    // so first find the smallest potential value
    for(int i=0; i<nodeCount; ++i) {
      if(potentials[i] < smallestPotential)
        smallestPotential = potentials[i];
    }
    if(potential != null) {
      for(NodeIterator i = graph.nodes(); i.ok(); i.next()) {
        Node v = i.node();
        int vid = v.index();
        // Shifting by the minimum keeps all differences, and with them the reduced costs.
        // Potentials -3, 2, 5 are returned as 0, 5, 8.
        potential.setInt(v, potentials[vid]-smallestPotential);
      }
    }

    if(checkCycles) {
      // A node is marked once a Bellman-Ford run reaches it, so later runs start only from nodes
      // no earlier run reached.
      int[] marks = new int[nodeCount]; // 0 unvisited, not 0 visited
      //check the residual graph for negative cost cycles
      for(int current = 0; current < nodeCount; current++) {
        if(marks[current] == 0) {
          if(!hasNoNegativeCycle(current,marks)) {
            System.err.println("check Error: found negative cost cycle!");
            System.exit(1);
          }
        } 
      }
    }

    stats.recordTime();
    return totalCost;
  }

  /** 
   * Computes a minimum cost flow, assuming zero lower bounds. 
   * @param graph The graph
   * @param uCap An arc map function, which gives the upper Bound for the flow
   *        on each arc. Should return Integer.MAX_VALUE for Infinite.
   * @param cost An arc function, which gives the cost per unit on each edge. 
   * @param supply A node map, which gives the supply on each node
   * @param flow An edge map which will contain the computed flow. At least 
   *        deliver the size of the graph.
   * @param potential A node map that will contain the node potentials
   *                  on quitting. If the argument is 
   *                  <CODE>null</CODE>, yet no potentials will be
   *                  returned.
   * @returns The total cost of the minimal cost flow. This value is undefined
   *          if no feasible flow could be found.
   */
  public int solveWithoutLowerBounds(Graph graph, 
      ArcFunction uCap, ArcFunction costs, ArcFunction supply,
      EdgeMap flow, NodeMap potential) {
    return solve(graph,graph.createEdgeMap(),uCap,costs,supply,flow,potential);
  }

  /** 
   * Computes a minimum cost maximum flow between two given nodes,
   *   assuming zero lower bounds. 
   * @param graph The graph
   * @param source The source
   * @param sink The sink
   * @param uCap An arc map function, which gives the upper Bound for the flow
   *        on each arc. Should return Integer.MAX_VALUE for Infinite.
   * @param cost An arc function, which gives the cost per unit on each edge. 
   *        The function may have negative values.
   * @param flow An edge map which will contain the computed flow. At least 
   *        deliver the size of the graph.
   * @param potential A node map that will contain the node potentials
   *                  on quitting. If the argument is 
   *                  <CODE>null</CODE>, yet no potentials will be
   *                  returned.
   * @returns The total cost of the minimal cost flow. This value is undefined
   *          if no feasible flow could be found.
   */
  public int solveBetween(Graph graph, 
      Node source, Node sink,
      ArcFunction uCap, ArcFunction costs, 
      EdgeMap flow, NodeMap potential) {
    //find maximal flow between source and sink
    PushRelabel pr = new PushRelabel();
    int maxFlow = pr.maxFlow(graph,source,sink,uCap,flow);

    //generate supply function
    NodeMap supply = graph.createNodeMap();
    supply.setInt(source,maxFlow);
    supply.setInt(sink,-maxFlow);

    return solveWithoutLowerBounds(graph,uCap,costs,supply,flow,potential);
  }

  //--------------SOME PRIVATE SUBROUTINES------------

  //initialize data strucures
  private void initialize(Graph graph, 
      ArcFunction lCap, ArcFunction uCap, ArcFunction costs, 
      ArcFunction supplies, EdgeMap flow) {
    this.graph = graph;
    arcCount = this.graph.edgeCount();
    nodeCount = this.graph.nodeCount();
    lowerBounds = new int[arcCount];
    upperBounds = new int[arcCount];
    this.costs = new int[arcCount];
    /*--transform supplies into internal format---*/
    this.supplies = new int[nodeCount];
    distances     = new int[nodeCount];

    //initialize other handy structures
    if(defaultHeap) 
      heap = new BinaryHeap(this.graph);

    // The local sum checks balance. The field starts at 1 so the replacement for infinite capacity
    // stays positive without any supply. Supplies 4, -1, -3 give a local sum of 0 and a field of
    // 5.
    int supplySum = 0;
    this.supplySum = 1;
    for(NodeIterator i = this.graph.nodes(); i.ok(); i.next()) {
      Node vert = i.node();
      int vId= vert.index();
      this.supplies[vId] = supplies.getInt(vert);
      supplySum += this.supplies[vId];
      if(this.supplies[vId] > 0) {
        this.supplySum+=this.supplies[vId];
      }
    }

    if(supplySum != 0) 
      System.err.println("Warning: supply constraint broken!"); 

    Edge e;
    for(ArcIterator i = this.graph.edges(); i.ok(); i.next()) {
      e = i.edge();
      int eId = e.index();
      this.costs[eId] = costs.getInt(e);
      // Without a lower-bound function all lower bounds stay 0.
      if(lCap != null)
        this.lowerBounds[eId] = lCap.getInt(e);
      this.upperBounds[eId] = uCap.getInt(e);
      if((this.lowerBounds[eId] < 0) || (this.upperBounds[eId] < 0))
        throw (new GraphException("found negative capacity"));
      if((this.lowerBounds[eId] > this.upperBounds[eId]))
        throw (new GraphException("found lCap > uCap"));
      // An infinite lower bound can only reach this point together with an infinite upper bound,
      // since lower may not exceed upper.
      if(this.upperBounds[eId] == Integer.MAX_VALUE) {
        this.upperBounds[eId] = this.supplySum;
        if(this.lowerBounds[eId] == Integer.MAX_VALUE)
          throw 
          (new GraphException("found infinite lCap"));
      }
    }
  }
      
  //find a shortest augmenting path starting at node a using only arcs with residual capacity >= delta
  private Node findAugmentingPath(Node a, int delta,int[] c, int []r, int []m,
    int[] excess, Edge[] pe) {
    //shortest path search on reduced costs
    heap.clear();
    // Dijkstra over reduced costs, using only residual arcs with room of at least delta. MAX_VALUE
    // marks an unlabelled node and decides between insert and decreasePriority, so every node is
    // reset before each search.
    for(int i=0; i<nodeCount; i++) 
      distances[i]  = Integer.MAX_VALUE;

    Node w = null;
    NodeList sn = new NodeList();

    distances[a.index()] = 0;
    heap.add(a,0);
    while(!heap.isEmpty()) {
      stats.extractMins++;
      Node v = heap.removeMin();
      int vid = v.index();
      sn.add(v);
      
      // The first node taken from the heap with a deficit of at least delta is the nearest one.
      // Its whole predecessor chain has already been scanned.
      if(excess[vid] <= -delta) {
        w = v; 
        break;
      }
      // distances hold reduced lengths. Adding this node's potential and subtracting the
      // neighbour's turns the arc cost into its reduced cost.
      int d=distances[vid]+potentials[vid];
      //for all leaving edges with residual capacity >= delta
      for(ArcIterator k = v.outEdges(); k.ok(); k.next()) {
        Edge e = k.edge();
        int eId = e.index();
        if(r[eId] >= delta) {
          //if current edge has enough capacity
          Node currentNode = e.target();
          int currentNodeId = currentNode.index();
          int val = d - potentials[currentNodeId] + c[eId];
          if(val < distances[currentNodeId]) {
            //if this was a faster alternative 
            if(distances[currentNodeId] == Integer.MAX_VALUE)
              heap.add(currentNode,val);
            else
              heap.decreasePriority(currentNode, val);

            distances[currentNodeId] = val;
            pe[currentNodeId] = e;   
          }
        }
      }
      //for all entering edges with flow >= delta
      for(ArcIterator k = v.inEdges(); k.ok(); k.next()) {
        Edge e = k.edge();
        int eId = e.index();
        if(m[eId] >= delta) {
          Node currentNode = e.source();
          int currentNodeId = currentNode.index();
          // Following an arc backward undoes flow, so its cost counts negatively.
          int val = d - potentials[currentNodeId] - c[eId];
          if(val < distances[currentNodeId])  {
            //if this was a faster alternative 
            if(distances[currentNodeId] == Integer.MAX_VALUE)
              heap.add(currentNode,val);
            else
              heap.decreasePriority(currentNode, val);
            distances[currentNodeId] = val;
            pe[currentNodeId] = e;   
          }
        }
      }
    }

    if(w != null) {
      //update all scanned nodes
      int wd = distances[w.index()];
      // Only nodes taken from the heap are updated. Adding distance minus wd keeps reduced costs
      // among them nonnegative. No scanned node lies farther than wd, so no potential grows.
      for(NodeIterator i = sn.nodes(); i.ok(); i.next()) {
        Node v = i.node();
        int vid = v.index();
        potentials[vid] += (distances[vid] - wd);
      }
    }
    return w;
  }

  //test if negative cost cycles exists in a balanced graph
  private boolean hasNoNegativeCycle(int startNode, int[] marks) {
    // Bellman-Ford on the residual network of the final flow, with the original costs. Arcs go
    // forward below the upper bound and backward above the lower bound. After nodeCount passes,
    // only a negative cycle still allows relaxation.
    for(int i=0; i<nodeCount; i++) 
      distances[i] = Integer.MAX_VALUE;

    distances[startNode] = 0;
    marks[startNode] = 1;
    //relax all edges once per node
    for(int iterations=0; iterations <= graph.nodeCount()-1; iterations++) {
      for(ArcIterator k = graph.edges(); k.ok(); k.next()) {
        Edge e = k.edge();
        int eId = e.index();
        int tail = e.source().index();
        int head = e.target().index();
        if(flows[eId] < upperBounds[eId] && distances[tail] != Integer.MAX_VALUE) {
          int val = distances[tail] + costs[eId]; //forward
          if(distances[head] > val ) {
            distances[head] = val;
            marks[head] = 1;
          }
        }
        if(flows[eId] > lowerBounds[eId] && distances[head] != Integer.MAX_VALUE) {
          int val = distances[head] - costs[eId]; //backward
          if(distances[tail] > val ) {
            distances[tail] = val;
            marks[tail] = 1;
          }
        } 
      }
    }
    //check whether any edge can still be relaxed
    for(ArcIterator k = graph.edges(); k.ok(); k.next()) {
      Edge e = k.edge();
      int eId = e.index();
      int tail = e.source().index();
      int head = e.target().index();
      if(distances[tail] != Integer.MAX_VALUE && flows[eId] < upperBounds[eId]) {
        if(distances[head] > distances[tail] + costs[eId]) {
          //not feasible
          return false;
        }
      }
      if(distances[head] != Integer.MAX_VALUE && flows[eId] > lowerBounds[eId]) {
        if(distances[tail] > distances[head] - costs[eId]) {
          return false;
        }
      } 
    }
    return true;
  }

  /**
   * reset starts the timer; recordTime freezes its reading for toString.
   */
  private class Statistics {
    private String time;
    private Stopwatch timer = new Stopwatch();
    int scalings;
    int augmentations;
    int extractMins;

    public Statistics() {}

    public void reset() {
      scalings = 0;
      augmentations = 0;
      extractMins = 0;
      time = "0";
      timer.reset();
      timer.start();
    }
  
    public void recordTime() {
      time = timer.toString();
    }

    public String toString() {
      return "\nMinCostFlow-Statistics:" +
        "\n   Time: " + time + 
        "\n   Scalings: " + scalings +
        "\n   Augmentations : " + augmentations +
        "\n   ExtractMins: " + extractMins;
    }
  }

}
