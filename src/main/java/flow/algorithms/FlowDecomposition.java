/*
 * Splits a directed graph into node groups that hang from it as trees of in-degree-one nodes,
 * turns each group into the arcs inside it, and offers tree tests, terminal searches and a
 * reversal of traversal arcs. findPathComponents peels those trees from their leaves upward with a
 * per-node count of unpeeled out-arcs, and decompose hands its groups to collectPathArcs.
 * reverseTraversal, and through it treeArcsFromTerminal, changes the graph it is given.
 */
package flow.algorithms;

import app.graph.ArcIterator;
import app.graph.ComponentList;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;


public class FlowDecomposition {

  private FlowDecomposition() {
  }

  public static EdgeList[] decompose(Graph graph) {
  	return collectPathArcs(graph, findPathComponents(graph));
  }

  /**
   * Returns, for each list, the arcs whose both ends lie in that list, found through the out-arcs
   * of its nodes.
   */
  public static EdgeList[] collectPathArcs(Graph G, NodeList[] pathes) {
  	EdgeList[] result = new EdgeList[pathes.length];
    int[] marks = new int[G.nodeCount()];
    // mark rises by one per list, so marks left by earlier lists never match the current one and
    // the array needs no clearing.
    int mark = 0;

	for(int i=0; i<pathes.length; i++) {
      NodeList path = pathes[i];
      mark++;
      EdgeList matching = new EdgeList();
      NodeIterator iter = path.nodes();
      while (iter.ok()) {
        marks[iter.node().index()] = mark;
        iter.next();
      }
      iter = path.nodes();
      while (iter.ok()) {
      	Node tmpNode = iter.node();
      	ArcIterator arcIt = tmpNode.outEdges();
        while (arcIt.ok()) {
          Edge tmpArc = arcIt.edge();
          if (marks[tmpArc.opposite(tmpNode).index()]==mark)
            matching.push(tmpArc);
          arcIt.next();
        }
        iter.next();
      }
      result[i] = matching;
    }
    return result;
  }

  public static NodeList[] findPathComponents(Graph graph) {
    // degreeArray[v] starts at v's out-degree and counts the out-arcs whose targets are not yet
    // peeled.
    int[] degreeArray = new int[graph.nodeCount()];
    ComponentList result = new ComponentList();

    NodeList leaves = new NodeList();

    NodeIterator iter = graph.nodes();
    while (iter.ok()) {
      Node tempNode = iter.node();
      degreeArray[tempNode.index()] = tempNode.outDegree();
      if (tempNode.outDegree()==0)
      if (tempNode.inDegree()==1)
        leaves.push(tempNode);
      iter.next();
    }
    // Popped nodes have at most one in-arc, so firstInEdge gives the only parent, which becomes
    // peelable once its last child is gone and it has at most one in-arc itself. For a chain
    // r->a->b from a source r: b is seeded, a reaches 0 and is pushed, then r is pushed, and
    // popping r does nothing.
    while (leaves.isEmpty() == false) {
      Node tempNode = leaves.popNode();
      if (tempNode.inDegree()>0) {
    	Node prevNode = tempNode.firstInEdge().source();

        degreeArray[prevNode.index()]--;
        if (prevNode.inDegree()<=1 &&
        	degreeArray[prevNode.index()]==0)
          leaves.push(prevNode);
      }
    }

    iter = graph.nodes();
    while (iter.ok()) {
      Node tempNode = iter.node();
	  int id = tempNode.index();
      // A fully peeled node with out-arcs that is not hanging below a single parent roots a group
      // with all its descendants; the chain above yields [r, a, b].
      if ((degreeArray[id]==0) &&
          (tempNode.inDegree()!=1) &&
          (tempNode.outDegree()>0)) {
          NodeList subnodes = new NodeList();
          subnodes.add(tempNode);
          collectSubtree(tempNode, subnodes);
          result.push(subnodes);
      }
      else if ((degreeArray[id] > 0) &&
      		(degreeArray[id]<tempNode.outDegree())) {
          NodeList temp = new NodeList();
          temp.add(tempNode);
          NodeIterator iter2 = tempNode.successors();
          while (iter2.ok()) {
            Node tempNode2 = iter2.node();
            if ((degreeArray[tempNode2.index()] == 0) &&
                (tempNode2.inDegree() == 1)) {
                  temp.add(tempNode2);
                  collectSubtree(tempNode2, temp);
            }
            iter2.next();
          }
          result.push(temp);
      }
      iter.next();
    }

    return (NodeList[]) result.toArray(new NodeList[result.size()]);
  }

  /**
   * Ignores direction: nodes with one incident arc left are peeled repeatedly and hung under the
   * node at that arc's other end. Each node with gathered nodes yields one group ending with
   * itself.
   */
  public static NodeList[] findChains(Graph graph) {
    NodeList[] childLists = new NodeList[graph.nodeCount()];
    EdgeList[] edgeLists = new EdgeList[graph.nodeCount()];
    ComponentList result = new ComponentList();
    NodeList leaves = new NodeList();
	for(int i=0; i<childLists.length; i++)
	  childLists[i] = new NodeList();
    NodeIterator iter = graph.nodes();
    while (iter.ok()) {
      int id = iter.node().index();
      childLists[id] = new NodeList();
      edgeLists[id] = new EdgeList();
      ArcIterator arcIter = iter.node().edges();
      while (arcIter.ok()) {
      	edgeLists[id].add(arcIter.edge());
        arcIter.next();
      }
      if (edgeLists[id].size()==1)
        leaves.push(iter.node());
      iter.next();
    }
    // peel off degree-one nodes and hang them below their remaining neighbour
    while (leaves.isEmpty() == false) {
      Node tempNode = leaves.popNode();
      Node otherNode;
      Edge tempEdge;

      // Two nodes joined by one arc both start as leaves; the first pop empties the other's list,
      // so the other's later pop is skipped here.
      if (edgeLists[tempNode.index()].size()==0)
      	continue;
      tempEdge = edgeLists[tempNode.index()].edges().edge();
      otherNode = tempEdge.opposite(tempNode);
      childLists[otherNode.index()].splice(childLists[tempNode.index()]);
      childLists[otherNode.index()].add(tempNode);
      edgeLists[otherNode.index()].remove(tempEdge);
      if (edgeLists[otherNode.index()].size()==1)
        leaves.push(otherNode);
    }

    iter = graph.nodes();
    while (iter.ok()) {
      int id = iter.node().index();
      if (childLists[id].size()>0) {
        childLists[id].add(iter.node());
        result.add(childLists[id]);
      }
      iter.next();
    }

    return (NodeList[]) result.toArray(new NodeList[result.size()]);
  }

  public static Node findSink(Graph graph) {
    NodeList[] components = Layering.layers(graph, findDegreeOneNodes(graph, false));
    return components[components.length-1].firstNode();
  }

  /**
   * Falls back to graph.firstNode() when every node has both in-arcs and out-arcs, as on a cycle.
   */
  public static Node findTerminal(Graph graph) {
    NodeIterator iter = graph.nodes();

    iter.toFirst();
    while (iter.ok()) {
      if (iter.node().inDegree()==0)
        return iter.node();
      iter.next();
    }
    iter.toFirst();
    while (iter.ok()) {
      if (iter.node().outDegree()==0)
        return iter.node();
      iter.next();
    }
    return graph.firstNode();
  }

  public static EdgeList treeArcsFromTerminal(Graph graph) {
    return reverseTraversal(graph, findTerminal(graph));
  }

  public static NodeList findDegreeOneNodes(Graph graph,
  		boolean outgoingDegree) {
    NodeList leaves = new NodeList();
    NodeIterator iter = graph.nodes();
    while (iter.ok()) {
      Node tempNode = iter.node();
      if ((outgoingDegree && tempNode.outDegree()==1) ||
          (!outgoingDegree && tempNode.degree()==1))
        leaves.add(tempNode);
      iter.next();
    }
    return leaves;
  }


  public static boolean isSingleSourceTreeWithDegree(Graph graph, int maxHeight) {
    if (isRootedTree(graph)==false)
      return false;
    NodeIterator iter = graph.nodes();
    while (iter.ok()) {
      if (iter.node().outDegree() > maxHeight)
        return false;
      iter.next();
    }
    return true;
  }

  /**
   * Decides from in-degrees alone: exactly one node without in-arcs and all others with exactly
   * one; the empty graph passes.
   */
  public static boolean isRootedTree(Graph graph) {
    if (graph.isEmpty())
      return true;
    boolean singleRootFound = false;
    NodeIterator nodeIt = graph.nodes();
    while (nodeIt.ok()) {
      Node tempNode = nodeIt.node();
      if (tempNode.inDegree()==0) {
        if (singleRootFound==true)
          return false;
        singleRootFound = true;
      }
      else if (tempNode.inDegree()!=1)
        return false;
      nodeIt.next();
    }
    return singleRootFound;
  }

  public static boolean isAcyclic(Graph graph) {
  	AcyclicChecker checker = new AcyclicChecker();
  	checker.run(graph);
  	return checker.acyclic;
  }

  public static boolean hasRoot(Graph graph) {
    if (graph.isEmpty())
      return true;
    boolean singleRootFound = false;
    NodeIterator nodeIt = graph.nodes();
    while (nodeIt.ok()) {
      Node tempNode = nodeIt.node();
      if (tempNode.inDegree()==0) {
        singleRootFound = true;
      }
      else if (tempNode.inDegree()!=1)
        return false;
      nodeIt.next();
    }
    return singleRootFound;
  }


  /**
   * Arcs are reversed only after runFrom returns, so the traversal walks the unchanged graph; the
   * returned list holds the reversed arcs.
   */
  public static EdgeList reverseTraversal(Graph graph, Node startNode) {
    final EdgeList reversed = new EdgeList();
    GraphTraversal traversal = new GraphTraversal() {
      protected void onTreeArc(Edge edge, Node node, boolean forward) {
        if (forward && (edge.source() == node))
          reversed.push(edge);
      }
    };
    traversal.setReverse(false);
    traversal.runFrom(graph, startNode);
    ArcIterator iter = reversed.edges();
    while (iter.ok()) {
      graph.reverseEdge(iter.edge());
      iter.next();
    }
    return reversed;
  }


  /**
   * Adds all descendants depth first with no visited marks; the nodes passed from
   * findPathComponents lie on peeled trees whose nodes each have one in-arc, so each is added
   * once.
   */
  private static void collectSubtree(Node node, NodeList sink) {
    NodeIterator iter = node.successors();
    while (iter.ok()) {
      Node tempNode = iter.node();
      sink.add(tempNode);
      collectSubtree(tempNode, sink);
      iter.next();
    }
  }

  /**
   * acyclic starts true and is cleared by any onRoot call or any onTreeArc call with forward
   * false.
   */
  static class AcyclicChecker extends GraphTraversal {
  	boolean acyclic;

  	AcyclicChecker() {
  	  acyclic = true;
  	  setReverse(false);
  	}

    protected void onTreeArc(Edge edge, Node node, boolean forward) {
      if (forward==false)
      	acyclic = false;
    }
    protected void onRoot(Node node) {
      acyclic = false;
    }

  }
}
