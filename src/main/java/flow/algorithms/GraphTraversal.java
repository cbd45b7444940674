package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;

/** 
 * This class provides graph traversal using Depth-First-Search.
 */
public class GraphTraversal {
  private Node root;          //the graph's root
  private EdgeMap visitedArcs;//marks visited arcs
  private int discoveryTime;  //timer for discover event
  private int finishTime;     //timer for finish event
  private boolean visitAll; // visit all nodes and not only root
  /**
   * False by default, so edges() follows incident arcs in both directions.
   */
  private boolean reverse = false;

  /** Node states as used in Depth-First Search. */
  protected NodeMap nodeState;
  /** A standard state value: not yet visited */
  protected static final Object UNVISITED = null;
  /** A standard state value: currently on stack (discovered, but not
      finished) */
  protected static final Object ON_STACK = new Object();
  /** A standard state value: visit finished */
  protected static final Object DONE = new Object();

  /** 
   * Creates a new traversal strategy instance. The graph
   *   traversal is visiting all nodes of the graph by default.
   */
  public GraphTraversal() {
    visitAll = true;
  }

  /** 
   * Decide whether to follow only outgoing edges or all incident edges.
   *
   * @param reverse if true, only outgoing edges are followed
   */
  public void setReverse(boolean reverse) {
    this.reverse = reverse;
  }

  /** 
   * Set whether all nodes of the graph should be visited or only the
   *   root node together with all nodes reachable from it.
   *
   * @param visitAll If true, all nodes of the graph are
   *                       visited, otherwise only the subtree starting
   *                       at the root note is visited. Default is true.
   */
  public void setVisitAll(boolean visitAll) {
    this.visitAll = visitAll;
  }

  /** 
   * Starts depth first search on graph.
   */
  public void run(Graph g) {
    if (g.nodeCount() == 0)
      return;

    //choose first node as root which is currntly in the nodelist
    runFrom(g, g.nodes().node());
  }

  //runs the algorithm from given root node within the graph g
  public void runFrom(Graph g, Node root) {
    // Both maps are made fresh per run and disposed at its end, so node state is only valid inside
    // the callbacks.
    nodeState = g.createNodeMap();
    visitedArcs = g.createEdgeMap();
    // Separate counters number the nodes 1 to n twice: discovery in preorder, finish in postorder.
    discoveryTime = 0;
    finishTime = 0;

    //do DFS
    visit(root);

    //if all nodes are to be visited, try roots for unreached nodes
    if (visitAll) {
      NodeIterator ni = g.nodes();

      while (ni.ok()) {
        Node node = ni.node();

        // Null is the UNVISITED state, and nodes reached from earlier roots are DONE. onRoot is
        // called for each later root but not for the first.
        if (nodeState.get(node) == null) {
          //node not visited
          onRoot(node);
          visit(node);
        }

        ni.next();
      }
    }

    //cleanup
    g.disposeNodeMap(nodeState);
    g.disposeEdgeMap(visitedArcs);
  }

  private void visit(Node node) {
    int discovery = ++discoveryTime;
    //mark node as discovered, but not yet finished
    nodeState.set(node, ON_STACK);
    //trigger action
    onDiscover(node, discovery);

    ArcIterator i = reverse ? node.outEdges() : node.edges();

    while (i.ok()) {
      Edge edge = i.edge();

      //if edge is not visited previously
      if (!visitedArcs.getBool(edge)) {
        //mark edge as visited
        visitedArcs.setBool(edge, true);

        // Each edge is marked before it is followed, so in undirected mode the child does not take
        // the edge back to its parent.
        Node other = edge.opposite(node);

        //if other node is unvisited, visit it now
        if (nodeState.get(other) == null) {
          onTreeArc(edge, other, true);
          // Recursion depth grows with the length of the tree path.
          visit(other);
          // Called once the child is finished, with the same tree edge.
          onNonTreeArc(edge, other);
        } else {
          onTreeArc(edge, other, false);
        }
      }

      i.next();
    }

    //all edges of the node are done
    int finish = ++finishTime;
    //trigger action
    onFinish(node, discovery, finish);
    nodeState.set(node, DONE);
  }

  /** 
   * Called, when a new root node is discovered. 
   */
  protected void onRoot(Node w) {
    //empty in this minimal strategy
  }

  /** 
   * Called, when node is discovered, i.e. it is visited first time.
   */
  protected void onDiscover(Node w, int d) {
    //empty in this minimal strategy
  }

  /** 
   * Called, when node is finished: all edges leaving it are finished. 
   */
  protected void onFinish(Node  w, int discovery, int f) {
    //empty in this minimal strategy
  }

  /** 
   * Called, when edge e is traversed.
   *
   * @param e the traversed edge
   * @param adjNode the next node.
   * @param forward if true, adjNode was not visited before and is
   *                visited next, otherwise it was already visited.
   */
  protected void onTreeArc(Edge e, Node adjNode, boolean forward) {
    //empty in this minimal strategy
  }

  /** 
   * Called, after the node reached over e has been visited completely.
   *
   * @param e the traversed edge
   * @param adjNode the next node.
   */
  protected void onNonTreeArc(Edge e, Node adjNode) {
    //empty in this minimal strategy
  }

}
