/*
 * Computes a maximum source-to-sink flow in two push-relabel phases over int capacities. maxFlow
 * copies capacities into arrays indexed by arc and node index, saturates the source's arcs, then
 * repeatedly takes an active node from the LabelQueue, pushes its excess over residual arcs to
 * lower-labelled neighbours and relabels it. Phase 1 moves all excess that can reach the sink;
 * phase 2 returns the rest toward the source. labelFromSink and labelFromSource relabel nodes at
 * the phase change and whenever the inspection budget runs out, and the final flows go into the
 * caller's EdgeMap.
 */
package flow.algorithms;

import app.graph.ArcFunction;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.GraphException;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.util.Stopwatch;

class PushRelabel {
  private static final int INFINITY = Integer.MAX_VALUE;

  private Node[] nodes;
  private Edge[] arcs;
  private int[] labels;
  private int[] excess;
  private int[] flow;

  private int[] capacity;
  /**
   * Number of nodes per label below nodeCount, used in phase 1 to notice when a relabel leaves a
   * label empty.
   */
  private int[] labelCount;

  private int nodeCount;
  private int arcCount;

  private Node source;
  private Node sink;
  private Graph network;

  private int phase;
  private int maxLabel;
  private int maxCapacity;

  private LabelQueue queue;
  private boolean defaultQueue;

  private NodeList unreachable;
  private NodeList active;

  private Statistics statistics;

  private boolean hasInfiniteCapacity;

  /**
   * Arc inspections allowed between global relabels, globalUpdateFactor * arcCount;
   * nextGlobalUpdate is where the next one falls, e.g. after 500, 1000, ... inspections for factor
   * 5 and 100 arcs.
   */
  private int globalUpdateWork;
  private int globalUpdateFactor = 5;
  private int nextGlobalUpdate;


  public PushRelabel() {
    statistics = new Statistics();
    defaultQueue = true;
  }

  public String getStatistics() {
    return statistics.toString();
  }

  public int getGlobalUpdateFactor() {
    return globalUpdateFactor;
  }

  public void setGlobalUpdateFactor(int factor) {
    globalUpdateFactor = factor;
  }

  void setQueue(LabelQueue newQueue) {
    defaultQueue = false;
    queue = newQueue;
  }

  /**
   * Throws GraphException when source equals sink or a capacity is negative. A source without
   * out-arcs or a sink without in-arcs returns 0 at once with flowMap untouched; otherwise every
   * arc gets a flow.
   */
  public int maxFlow(Graph graph, Node sourceNode, Node sinkNode,
  		ArcFunction capacityFunction, EdgeMap flowMap) {
    Node current;

    statistics.reset();

    if (sinkNode==sourceNode)
      throw new GraphException("source == sink");

    if ((sourceNode.outDegree()==0) || (sinkNode.inDegree()==0)) {
      statistics.captureTime();
      return 0;
    }

    initialize(graph, sourceNode, sinkNode, capacityFunction);
    for(;;) {
      current = queue.poll();
      // An empty queue in phase 1 means no excess can move further toward the sink: nodes the
      // fresh sink labelling misses are recorded as unreachable at maxLabel, and labelFromSource
      // numbers them from nodeCount so phase 2 can return their excess.
      if (current==null)
      	if (phase==1) {
          // first phase done: nodes that cannot reach the sink get relabeled from the source
          for(int n=0; n<nodeCount; ++n)
            labels[n] = nodeCount;
	      labelFromSink();
	      for(int n=0; n<nodeCount; ++n)
	        if (labels[n]==nodeCount) {
	          unreachable.add(nodes[n]);
	          labels[n] = maxLabel;
	        }
	      phase = 2;
	      labelFromSource();
	      continue;
        }
        else {
		  if (!verifyFlow())
		    System.err.println("checkMaxFlow failed !");
		  // After scaling, only arcs with infinite capacity can carry maxCapacity, since every
		  // finite capacity is smaller, so such flows are reported as INFINITY.
		  for(int n=0; n<arcCount; n++)
		    if ((hasInfiniteCapacity) &&
		    	(flow[n]==maxCapacity))
		      flowMap.setInt(arcs[n], INFINITY);
		    else
		      flowMap.setInt(arcs[n], flow[n]);

          statistics.captureTime();
          int sinkId = sink.index();
          if ((hasInfiniteCapacity) && (excess[sinkId] >= maxCapacity))
            return INFINITY;
          else
		    return excess[sinkId];
		}
      int nodeId = current.index();

      // The sink keeps what arrives, and a phase-1 node at nodeCount is cut off from the sink and
      // waits for phase 2.
      if ((current==sink) ||
          (labels[nodeId]==nodeCount && phase==1))
        continue;

      int e = excess[nodeId];
      int label = labels[nodeId];

      int minPotentialLabel = INFINITY;

      // At nodeCount or above the node cannot reach the sink, so only returning flow along in-arcs
      // is tried.
      if (labels[nodeId]<nodeCount) {
		ArcIterator iter = current.outEdges();
		while (iter.ok()) {
		  statistics.inspections++;
          Edge arc = iter.edge();
          int arcId = arc.index();
          int free = capacity[arcId]-flow[arcId];
			if (free==0) {
			  iter.next(); continue;
			}
		  Node target = arc.target();
		  int targetId = target.index();
		  int potentialLabel = labels[targetId];
		  // Any residual arc into a lower label is used, not only one exactly one step down, and
		  // pushing stops once e is spent. minPotentialLabel gathers the labels of residual
		  // neighbours not below this node and stays INFINITY when there are none.
		  if (potentialLabel < label) {
		    statistics.pushes++;
		    if (excess[targetId]==0)
		      queue.activate(target, potentialLabel);
		    if (e <= free) {
			  excess[targetId] += e;
			  flow[arcId] += e;
			  e = 0;
			  break;
			}
			else {
			  excess[targetId] += free;
			  flow[arcId] += free;
			  e -= free;
			}
		  }
		  else if (potentialLabel < minPotentialLabel)
		    minPotentialLabel = potentialLabel;
		  iter.next();
		}
      }
      if (e > 0) {
		ArcIterator iter = current.inEdges();
		while (iter.ok()) {
		  statistics.inspections++;
          Edge arc = iter.edge();
          int arcId = arc.index();
			if (flow[arcId]==0) {
			  iter.next();
			  continue;
			}
		  Node target = arc.source();
		  int targetId = target.index();
		  int potentialLabel = labels[targetId];
		  if (potentialLabel < label) {
		    statistics.pushes++;
		    if (excess[targetId]==0)
		      queue.activate(target, potentialLabel);
		    if (e <= flow[arcId]) {
			  flow[arcId] -= e;
			  excess[targetId] += e;
			  e = 0;
			  break;
			}
			else {
			  excess[targetId] += flow[arcId];
			  e -= flow[arcId];
			  flow[arcId] = 0;
			}
		  }
		  else if (potentialLabel < minPotentialLabel)
		    minPotentialLabel = potentialLabel;
		  iter.next();
		}
      }
      excess[nodeId] = e;

      if (e > 0) {
		// Relabels happen only within the inspection budget; past it the else branch runs a global
		// relabel instead.
		if (statistics.inspections <= nextGlobalUpdate) {
		  statistics.relabels++;
		  if (phase==1) {
		    // The node is cut off if its old label is now empty or its new label would reach
		    // nodeCount; with nodeCount 10 and minPotentialLabel 9 the new label would be 10.
		    if (--labelCount[label]==0 || minPotentialLabel>=nodeCount-1) {
		      // gap: this node and everything behind it can no longer reach the sink
      	      labels[nodeId] = nodeCount;
      	      // Nodes reachable from a cut-off node over residual arcs are cut off too, since
      	      // their path to the sink would serve it as well; the walk marks those still below
      	      // nodeCount and removes them from labelCount. At minPotentialLabel nodeCount or more
      	      // every residual neighbour is already marked.
      	      if (minPotentialLabel < nodeCount) {
              	active.add(current);
              	while (active.isEmpty()==false) {
      	        	Node v = active.popNode();
	                int vId = v.index();
	                statistics.gaps++;
					ArcIterator iter = v.outEdges();
					while (iter.ok()) {
  		              Edge arc = iter.edge();
  		              int arcId = arc.index();
	                  Node w = arc.target();
	                  int wId = w.index();
          	   			if (flow[arcId] < capacity[arcId] && labels[wId] < nodeCount) {
              	      		active.add(w);
	                  		labelCount[labels[wId]]--;
    		              	labels[wId] = nodeCount;
        	       		}
	                	iter.next();
           			}
					iter = v.inEdges();
					while (iter.ok()) {
  		              Edge arc = iter.edge();
  		              int arcId = arc.index();
	                  Node w = arc.source();
	                  int wId = w.index();
          	   			if (flow[arcId] > 0 && labels[wId] < nodeCount) {
              	      		active.add(w);
	                  		labelCount[labels[wId]]--;
    		              	labels[wId] = nodeCount;
        	       		}
	                	iter.next();
           			}
              	}
      	      }
      	      continue;
            }
      	    else {
      	      labels[nodeId] = ++minPotentialLabel;
      	      labelCount[minPotentialLabel]++;
      	    }
      	  }
      	else
      	  labels[nodeId] = ++minPotentialLabel;
        queue.insert(current, minPotentialLabel);
      }
  	  else {
      	// The label walk refills the queue with every labelled node that has excess; in phase 1 an
      	// empty result leads to the same switch to phase 2 as an empty queue.
      	nextGlobalUpdate += globalUpdateWork;
  	    statistics.globalRelabels++;
  	    queue.clear();
  	    if (phase==1) {
  	      for (int n=0; n<nodeCount; ++n)
            labels[n] = nodeCount;
  	      labelFromSink();
  	      if (queue.isEmpty()==false)
  	        continue;
  	      for(int n=0; n<nodeCount; ++n)
  	        if (labels[n]==nodeCount) {
  	          unreachable.add(nodes[n]);
              labels[n] = maxLabel;
  	        }
  	      phase = 2;
		  labelFromSource();
  	    }
  	    else {
          // labelFromSource only labels nodes at maxLabel, so the unreachable ones are reset to it
          // first.
          NodeIterator iter = unreachable.nodes();
          while (iter.ok()) {
          	labels[iter.node().index()] = maxLabel;
             iter.next();
          }

		  labelFromSource();
		}
  	  }
    }
    }
  }

  /**
   * labels[n] is paired with nodes[n], so node indices must run from 0 in nodeArray() order; arc
   * indices likewise index arcs, flow and capacity.
   */
  private void initialize(Graph graph, Node sourceNode, Node sinkNode,
  		ArcFunction capacityFunction) {
    network = graph;
    source = sourceNode;
    sink = sinkNode;
    nodeCount = network.nodeCount();
    arcCount = network.edgeCount();
    maxLabel = 2*nodeCount - 1;
    phase = 1;

    nodes = network.nodeArray();

    arcs = new Edge[arcCount];

    labels = new int[nodeCount];
    excess = new int[nodeCount];
    flow = new int[arcCount];

    capacity = new int[arcCount];

    if (defaultQueue)
      queue = new BucketLabelQueue(maxLabel);

    active = new NodeList();
    unreachable = new NodeList();

    globalUpdateWork = globalUpdateFactor*arcCount;
    nextGlobalUpdate = globalUpdateWork;

    maxCapacity = 0;
    hasInfiniteCapacity = false;

    ArcIterator iter = network.edges();
    while (iter.ok()) {
      Edge arc = iter.edge();
      int arcId = arc.index();
      int cap = capacityFunction.getInt(arc);
      if (cap<0)
      	throw new GraphException("found negative capacity");
      if (cap==INFINITY)
        hasInfiniteCapacity = true;
      else if (cap>maxCapacity)
        maxCapacity = cap;
      arcs[arcId] = arc;
      capacity[arcId] = cap;
      iter.next();
    }

    // infinite capacities are replaced by a value larger than any finite cut
    if (hasInfiniteCapacity) {
      // Infinity becomes the largest finite capacity times arcCount plus 1, which exceeds every
      // cut made of finite arcs. For example, a maximum of 10 with 4 arcs gives 41.
      // A scaled value beyond the int range ends the process.
      if (maxCapacity > (INFINITY - 1)/arcCount) {
        System.err.println("Error: Integer-Overflow by infinity scaling!");
        System.exit(1);
      }
      maxCapacity = maxCapacity*arcCount + 1;
      for(int n=0; n<arcCount; ++n)
        if (capacity[n]==INFINITY)
          capacity[n] = maxCapacity;
    }
    // Filling the source's arcs can put up to outDegree * maxCapacity on other nodes; with 4
    // source arcs the warning starts above 536870911.
    if ((INFINITY/source.outDegree()) < maxCapacity)
      System.err.println("Warning: Integer-Overflow possible!");

    iter = source.outEdges();
    while (iter.ok()) {
      Edge arc = iter.edge();
      int arcId = arc.index();
      int cap = capacity[arcId];
      if (cap==0) {
        iter.next();
        continue;
      }
      flow[arcId] = cap;
      int targetId = arc.target().index();
      excess[targetId] += cap;
      excess[source.index()] -= cap;
      iter.next();
    }

    for(int n=0; n<nodeCount; n++)
      labels[n] = nodeCount;

    labelFromSink();
  }

  /**
   * Walks backward from the sink over residual arcs: an out-arc v->w with flow lets w push back to
   * v, and an in-arc w->v with spare capacity lets w push to v. Each node first reached gets its
   * parent's label plus one, is counted in a fresh labelCount and is queued if it has excess.
   */
  private void labelFromSink() {
    active.add(sink);
    labels[sink.index()] = 0;
    labelCount = new int[nodeCount];
    labelCount[0] = 1;
	while (active.isEmpty() == false) {
	  Node v = active.popNode();
	  int vId = v.index();
      int newLabel = labels[vId] + 1;
      ArcIterator arcIter = v.outEdges();
      while (arcIter.ok()) {
      	Edge arc = arcIter.edge();
      	int arcId = arc.index();
      	if (flow[arcId]!=0) {
      	  Node w = arc.target();
	      int wId = w.index();
          if (labels[wId] >= nodeCount) {
	        labels[wId] = newLabel;
          	active.add(w);
          	labelCount[newLabel]++;
          	if (excess[wId]>0)
          		queue.insert(w, newLabel);
          }
        }
        arcIter.next();
      }
      arcIter = v.inEdges();
      while (arcIter.ok()) {
      	Edge arc = arcIter.edge();
      	int arcId = arc.index();
      	if (capacity[arcId]!=flow[arcId]) {
          Node w = arc.source();
	      int wId = w.index();
          if (labels[wId] >= nodeCount) {
	        labels[wId] = newLabel;
          	active.add(w);
          	labelCount[newLabel]++;
	        if (excess[wId]>0)
	    	  queue.insert(w, newLabel);
          }
        }
        arcIter.next();
      }
    }
  }

  /**
   * Starts at the source with label nodeCount and follows arcs carrying flow into nodes still at
   * maxLabel, each getting its parent's label plus one, so their excess can travel back along
   * those arcs.
   */
  private void labelFromSource() {
    active.add(source);
    labels[source.index()] = nodeCount;
	while (active.isEmpty()==false) {
	  Node v = active.popNode();
	  int vId = v.index();
      int newLabel = labels[vId] + 1;
      ArcIterator arcIter = v.outEdges();
      while (arcIter.ok()) {
      	Edge arc = arcIter.edge();
      	int arcId = arc.index();
      	if (flow[arcId] != 0) {
      	  Node w = arc.target();
	      int wId = w.index();
          if (labels[wId]==maxLabel) {
  	        labels[wId] = newLabel;
            if (excess[wId]>0)
          	  queue.insert(w, newLabel);
          	active.add(w);
          }
        }
        arcIter.next();
      }
    }
  }

  /**
   * Checks capacity bounds on each arc, zero net flow at every node but source and sink, and that
   * no residual path leads from source to sink, which makes the flow maximum; prints and returns
   * false at the first failure.
   */
  private boolean verifyFlow() {
    int excesses[] = new int[nodeCount];
    for(int n=0; n<arcCount; n++) {
      if (flow[n]<0 || flow[n]>capacity[n]) {
      	System.err.println("checkMaxFlow: found wrong flow value!");
      	return false;
      }
      int v = arcs[n].source().index();
      int w = arcs[n].target().index();
      excesses[v] -= flow[n];
      excesses[w] += flow[n];
    }
    for(int n=0; n<nodeCount; n++) {
      if (nodes[n]==source || nodes[n]==sink)
	continue;
      if (excesses[n]!=0) {
	System.err.println("checkMaxFlow: found wrong excess!");
	return false;
      }
    }
    boolean reached[] = new boolean[nodeCount];
    NodeList tab = new NodeList();
    tab.add(source);
    reached[source.index()] = true;
    while (tab.isEmpty()==false) {
      Node v = tab.popNode();
      int vId = v.index();
	  ArcIterator iter = v.outEdges();
      while (iter.ok()) {
      	Edge arc = iter.edge();
      	int arcId = arc.index();
      	Node w = arc.target();
      	int wId = w.index();
      	if( (flow[arcId]<capacity[arcId]) && (reached[wId]==false) ) {
      	  reached[wId] = true;
      	  tab.add(w);
      	}
        iter.next();
      }
	  iter = v.inEdges();
	  while (iter.ok()) {
      	Edge arc = iter.edge();
      	int arcId = arc.index();
      	Node w = arc.source();
      	int wId = w.index();
      	if( (flow[arcId]>0) && (reached[wId]==false) ) {
      	  reached[wId] = true;
      	  tab.add(w);
      	}
        iter.next();
      }
    }
	if (reached[sink.index()]) {
      System.err.println("checkMaxFlow: t reachable from s!");
      return false;
    }
	return true;
  }

  /**
   * Counters filled by maxFlow; time stays "0" from reset until captureTime reads the timer at the
   * end of a run.
   */
  public class Statistics {
    private Stopwatch timer = new Stopwatch();
    private String time;
    int relabels;
    int pushes;
    int inspections;
    int globalRelabels;
    int gaps;

    public void reset() {
      relabels = 0;
      pushes = 0;
      inspections = 0;
      globalRelabels = 0;
      gaps = 0;
      time = "0";
      timer.reset();
      timer.start();
    }

    public void captureTime() {
      time = timer.toString();
    }

    public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("\nMaxFlow-Statistics:");
      buffer.append("\n   Time: ");
      buffer.append(time);
      buffer.append("\n   Pushes: ");
      buffer.append(pushes);
      buffer.append("\n   Inspections: ");
      buffer.append(inspections);
      buffer.append("\n   Relabels: ");
      buffer.append(relabels);
      buffer.append("\n   GlobalRelabels: ");
      buffer.append(globalRelabels);
      buffer.append("\n   Gaps: ");
      buffer.append(gaps);
      return buffer.toString();
    }
  }
}
