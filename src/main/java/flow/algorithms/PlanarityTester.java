package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.ComponentList;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.ListCell;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.graph.ListCursor;
import app.util.GraphEditor;

/**
 * This class provides an implementation of a planarity test.
 */
 
class PlanarityTester {
  Graph graph;
   
  /** 
   * Tests the planarity of a graph and returns true, if it is planar. 
   * @param g The graph to be tested.
   * @return <CODE>true</CODE> iff the graph is planar.
   */
  public boolean testPlanarity(Graph g) {
    graph = g;
    //1) Remove self-loops and parallel edges
    GraphEditor ed = new GraphEditor(g);
    // Self-loops and parallel edges do not change planarity, and the edge bound below holds only
    // for simple graphs.
    ed.hideSelfLoopsAndParallelEdges();
    //store original sources as edges may be reversed during the test
    EdgeMap uvMap = g.createEdgeMap();
    // pruneAround reverses edges, so the original sources are kept to undo that at the end.
    for(ArcIterator e = g.edges(); e.ok(); e.next()) {
      uvMap.set(e.edge(),e.edge().source());
    }
            
    //2) Test each biconnected component for planarity
    EdgeList[] ccs = Reachability.biconnectedComponents(g);
    GraphEditor ed2 = new GraphEditor(g);
    ed2.hideIsolatedNodes();
    boolean isPlanar = true;
    for(int i=0; i < ccs.length && isPlanar; i++) {
      EdgeList com = ccs[i];
      // No nonplanar graph has fewer than 9 edges, K3,3's count.
      if(com.size() < 9) 
        continue; // components with fewer than 9 edges are planar
      // Only this component stays visible. A simple planar graph with n >= 3 nodes has at most 3n
      // - 6 edges; with 5 nodes that is 9, so K5 with 10 fails without further testing.
      GraphEditor.hideAllExcept(g,com.edges());
            
      // 3) Test the Euler Property
      if(g.edgeCount() <= 3*g.nodeCount()-6) 
        isPlanar = testComponent();
      else isPlanar = false;
      GraphEditor.unhideAllExcept(g,com.edges());
    }
    ed2.unhideAll();

    //restore the original direction of reversed edges
    for(ArcIterator e = g.edges(); e.ok(); e.next()) {
      Edge eg = e.edge();
      if(uvMap.get(eg) != eg.source()) {
        g.reverseEdge(eg);
      }
    }
    g.disposeEdgeMap(uvMap);
    ed.unhideAll();
    return isPlanar;
  }
   
  //test one connected component for planarity
  boolean testComponent() {
    EdgeList obs = findObstruction();
    if(obs.isEmpty()) {
      //no obstruction, so component is planar
      return true;
    }
            
    return testBlocks(obs);
  }

  //test the bridges of the cycle recursively
  boolean testBlocks(EdgeList obs) {
    reset(obs);
    log(">>>isPlanar");
            
    //find bridges for the given cycle
    ComponentList blocks = findComponents(obs);
    // All bridges are hidden so each non-trivial one can be shown alone with the cycle and tested
    // recursively on a new cycle through it.
    for(ListCursor biter = blocks.cursor(); biter.ok();
      biter.next()) { 
      ((Bridge)biter.current()).hide(graph);
    }
            
    boolean isPlanar = true;
    //first, test each non-trivial bridge together with the cycle
    for(ListCursor biter = blocks.cursor(); biter.ok();
      biter.next()) { 
      Bridge block = (Bridge)biter.current();
      if(!block.isTrivial()) {
        block.unhide(graph);
        log("---findPath--");
        EdgeList newObs = buildSubdivision(obs);
        isPlanar = testBlocks(newObs);
        block.hide(graph);
        if(!isPlanar) 
          break; // return
      }
    }
            
    // Every bridge is shown again, so the interlacement test and the caller see the whole
    // component.
    for(ListCursor biter = blocks.cursor(); biter.ok(); 
      biter.next()) { 
      ((Bridge)biter.current()).unhide(graph);
    }
            
    if(isPlanar) {
      //now test planarity of the whole component using the interlacement graph
      isPlanar = testEmbedding(blocks,obs); 
    }
    //cleanup
    reset(obs);
    log("<<<isPlanar "+isPlanar);
    return isPlanar;
  }
   
  boolean testEmbedding(ComponentList blocks, EdgeList obs) {
    //build interlacement graph 
    Graph ilg = new Graph(); 
    //mark the vertices of the cycle
    NodeMap cycleIndex = markVertices(obs);
    EdgeMap bridgeOf = graph.createEdgeMap();
    //initialize blocks
    for(ListCell bcell = blocks.firstCell(); bcell != null; bcell = bcell.next()) {
      Bridge block = (Bridge)bcell.getInfo();
      block.mark(cycleIndex,bridgeOf);
    }
            
    for(ListCell bcell = blocks.firstCell(); bcell != null; bcell = bcell.next()) {
      Bridge block = (Bridge)bcell.getInfo();
      //number the cycle vertices: vertices attached to the block get even
      //numbers, the vertices between them odd numbers
      int x = -1;
      // With cycle a, b, c, d, e and the block attached at b and d, the numbers are a -1, b 0, c
      // 1, d 2, e 3, and x ends at 1.
      for(ArcIterator bn = obs.edges(); bn.ok(); bn.next()) {
        Node bv= bn.edge().source();
        boolean vInBlock = false;
        for(ArcIterator inc = bv.edges(); inc.ok(); inc.next()) { 
          if(bridgeOf.get(inc.edge()) == block) {
            vInBlock = true;
            break;
          }
        }
        if(vInBlock) {
          //vertex is in block, so increase counter
          x++;
          cycleIndex.setInt(bv,2*x);
        }
        else {
          cycleIndex.setInt(bv,2*x+1);
        }
      }
      
      //now for every later block test whether it interlaces with the current block
      for(ListCell cell = bcell.next(); cell != null; cell = cell.next()) {
        Bridge scanChild = (Bridge)cell.getInfo();
        
        //largest and smallest number of the attachments
        int X = -3;
        // X and Y start beyond any number a cycle vertex can have, so the first attachment sets
        // both.
        int Y = x*4+1;
        int level = 0;
        for(ArcIterator fan = scanChild.edges(); fan.ok(); fan.next()) {
          Edge inc = fan.edge();
          if(cycleIndex.get(inc.source()) != null) { //if the source is a cycle vertex
            int cnode = cycleIndex.getInt(inc.source());
            // Vertices before the first attachment share the stretch after the last one, so they
            // take 2x + 1. In the example, a gets 3 like e.
            if(cnode < 0) 
              cnode = 2*x+1;
            else if(cnode > 0) {
              if(cnode < 2*x) 
                level = 1; //move inside
            } 
            X = Math.max(X,cnode);
            Y = Math.min(Y,cnode);
          }
          if(cycleIndex.get(inc.target()) != null) { //if the target is a cycle vertex
            int cnode = cycleIndex.getInt(inc.target());
            if(cnode < 0) 
              cnode = 2*x+1;
            else if(cnode > 0) {
              if(cnode < 2*x) 
                level = 1; //move inside
            } 
            X = Math.max(X,cnode);
            Y = Math.min(Y,cnode);
          }
        }
        
        //test if the attachments do not fit between two attachments of the block
        boolean interlace = false;
        if(((X+1)/2-(Y/2) > 1 )) {
          if(Y == 0 && X >= 2*x) {
            if(level != 0) 
              interlace = true;
          } else interlace = true;
        }
        
        if(interlace) {  
          //interlace found
          Node v = block.getNode();
          if(v == null) {
            v = ilg.createNode();
            block.setNode(v);
          }
          Node w = scanChild.getNode();
          if(w == null) {
            w = ilg.createNode();
            scanChild.setNode(w);
          }
          // An interlacement node is created only for a block that interlaces, and only once per
          // block.
          ilg.createEdge(v,w);
        }
      }
    }
            
    graph.disposeNodeMap(cycleIndex);
    graph.disposeEdgeMap(bridgeOf);
    
    //a conflict in the interlacement graph makes the component non-planar
    boolean isPlanar = !Planarity.hasConflict(ilg);

    //cleanup
    cleanup(ilg);
    return isPlanar;
  }
      
  //find the bridges of the cycle in the graph
  ComponentList findComponents(EdgeList obs) {
    ComponentList bridges = new ComponentList();
    
    NodeMap onCycle = graph.createNodeMap();
    GraphEditor g = new GraphEditor(graph);
    // Cycle vertices are marked and cycle edges hidden, so the searches below never walk along the
    // cycle.
    for(ArcIterator i = obs.edges(); i.ok(); i.next()) {
      Edge e = i.edge();
      onCycle.setBool(e.source(),true);
      g.hideEdge(e);
    }

    for(ArcIterator i = graph.edges(); i.ok(); i.next()) {
      Edge e = i.edge();
      if(onCycle.getBool(e.source()) && onCycle.getBool(e.target())) {
        //an edge between two cycle vertices is a bridge of its own
        Bridge n = new Bridge();
        n.addEdge(e);
        g.hideEdge(e);//hide the edge
        bridges.addFirst(n);
      } 
    }

    //find all other components (not on the cycle)
    NodeMap marked2 = graph.createNodeMap();
    for(NodeIterator i = graph.nodes(); i.ok(); i.next()) {
      Node ip = i.node();
      if(onCycle.getBool(ip) || marked2.getBool(ip)) 
        continue;
      marked2.setBool(ip,true);
      NodeList s = new NodeList();
      s.push(ip);
      Bridge bridge = new Bridge();
      while(!s.isEmpty()) {
        Node v = s.popNode();
        bridge.addNode(v);
        for(ArcIterator j = v.edges(); j.ok(); j.next()) {
          Edge e = j.edge();
          Node w = e.opposite(v);
          bridge.addEdge(e);
          g.hideEdge(e); //hide the edge
          // Cycle vertices are attachments: the edge joins the bridge, but the search does not go
          // past them.
          if(onCycle.getBool(w)) 
            continue;
          if(marked2.getBool(w)) 
            continue;
          marked2.setBool(w,true);
          s.push(w);  
        }
      }
      bridges.addFirst(bridge);
    }
    // All edges hidden here, including cycle edges, are shown again before returning.
    g.unhideAll();    
    
    graph.disposeNodeMap(marked2);
    graph.disposeNodeMap(onCycle);
    return bridges;
  }
   
  NodeMap markVertices(EdgeList obs) {
    //map to keep track of visited nodes
    NodeMap marked = graph.createNodeMap();

    //mark the nodes of the circle
    for(ArcIterator i = obs.edges(); i.ok(); i.next())
      marked.setBool(i.edge().source(),true);
    return marked;
  }

  public EdgeList findObstruction() {
    // No cycle means a forest, which is planar. The empty list reports that.
    EdgeList obs = CycleFinder.findCycle(graph,false);
    if(obs.isEmpty())
      return obs;
    pruneEdges(obs);
    ComponentList bridges = findComponents(obs);
    // A cycle without bridges is planar.
    if(bridges.size() == 0) 
      return new EdgeList();
    if(bridges.size() == 1) 
      return buildSubdivision(obs);
    
    return obs;
  }
   
  void pruneEdges(EdgeList obs) {
    //pick the start node for orienting the cycle
    if(obs.size() > 1) {
      Edge r = (Edge)obs.elementAt(0);
      Edge s = (Edge)obs.elementAt(1);
      // The base is the endpoint of the first edge that the second edge does not share, so a walk
      // from it meets the edges in list order.
      if(r.target() != s.target() && r.target() != s.source())
        pruneAround(obs,r.target());
      else 
        pruneAround(obs,r.source());
    }
    else if(obs.size() == 1) 
      pruneAround(obs,obs.firstEdge().source());
  }

  void pruneAround(EdgeList obs, Node base) {
    //orient the edges of the cycle, starting at node base
    ArcIterator i = obs.edges();
    Edge o = i.edge();
    // Each edge is turned so its source is the previous edge's target, which requires the list in
    // cycle order. With base a, edges (b,a) and (b,c) become (a,b) and (b,c).
    if(o.source() != base) 
      graph.reverseEdge(o);
    i.next();
    while(i.ok()) {
      Edge e = i.edge();
      if(e.source() != o.target()) 
        graph.reverseEdge(e);
      o = e;
      i.next();
    }
  }
   
  //build a new cycle by replacing the part between the first two nodes
  //of degree > 2 with another path between them
  EdgeList buildSubdivision(EdgeList obs) {
    //find the first two cycle edges starting at a node of degree > 2
    ListCell x = null;
    ListCell y = null;
    for(ListCell cellIt = obs.firstCell(); cellIt != null; cellIt = cellIt.next()) {
      Edge edge = (Edge)cellIt.getInfo();
      // Degree counts visible edges. At least two edge sources on the cycle must have degree above
      // 2.
      if(edge.source().degree() > 2) {
        if(x == null) 
          x = cellIt;
        else if(y == null) 
          y = cellIt;
      }
    }

    Node start = ((Edge)x.getInfo()).source();
    Node end = ((Edge)y.getInfo()).source();

    //now, find a path by hiding the cycle
    GraphEditor ed = new GraphEditor(graph);
    
    for(ArcIterator i = obs.edges(); i.ok(); i.next())  {
      Edge o = i.edge();
      if(graph.containsEdge(o)) 
        ed.hideEdge(o);
      // Every cycle vertex except start and end is hidden, so the path found runs off the cycle.
      if(x.getInfo() != o && y.getInfo() != o) 
        ed.hideNode(o.source());
    }

    //find connection/subdivision
    EdgeList res = PathFinder.findPath(graph,start,end,false);
    pruneAround(res,start);
    // Result: the cycle edges before x, the new path from start to end, then y and the rest of the
    // cycle. Adding first while walking backward keeps their order.
    for(ListCell cellIt = x.prev(); cellIt != null; cellIt = cellIt.prev()) 
      res.addFirst(cellIt.getInfo());
    for(ListCell cellIt = y; cellIt!= null; cellIt = cellIt.next()) 
      res.addLast(cellIt.getInfo());
    
    ed.unhideAll();
    return res;
  }

  //debugging hook
  void reset(EdgeList n) {}
  //dump log output
  void log(String str) {}
   
  //debugging hook
  void cleanup(Graph i) {}
}
