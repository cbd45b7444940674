/*
 * Builds spanning trees and forests with arc directions ignored: a union-find selection over the
 * arcs in weight order or in graph order, and a Dijkstra-style shortest-path forest; totalCost
 * adds up the weights of any returned arc list.
 */
package flow.algorithms;

import java.util.Arrays;
import app.graph.ArcFunction;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import flow.util.heap.BinaryHeap;
import flow.util.heap.PriorityQueue;
import app.util.ArcComparators;


public class SpanningTrees {

	public static EdgeList shortestPathTree(Graph G, ArcFunction weight) {
		return dijkstraTree(G, weight);
	}

	public static EdgeList minimumSpanningTree(Graph G, ArcFunction weight) {
		EdgeList result;
    UnionFind uf = new UnionFind(G);
    result = new EdgeList();

		kruskalSelect(new EdgeList(G.edges()),
				weight, uf, result);
    return result;
  }

  /**
   * Takes arcs in the order given by ArcComparators.byValue(weight) and keeps each one that joins
   * two different union-find sets; self-loops and arcs closing a cycle are skipped, and a
   * disconnected graph yields a forest.
   */
  private static void kruskalSelect(EdgeList sortedList,
      ArcFunction weight, UnionFind unionFind, EdgeList result) {
    sortedList.sortBy(ArcComparators.byValue(weight));

    ArcIterator iter = sortedList.edges();
    while (iter.ok()) {
      Edge arc = iter.edge();
      Node root = arc.source();
      Node ancestor = arc.target();
      if (unionFind.sameSet(root, ancestor) == false) {
        result.add(arc);
        unionFind.union(root, ancestor);
      }
  	  iter.next();
    }
  }

	/**
	 * Every node starts in the heap at infinity; dist holds tentative distances and, after
	 * removal, NEGATIVE_INFINITY, which no candidate d can undercut, so settled nodes are never
	 * updated.
	 */
	public static EdgeList dijkstraTree(Graph graph, ArcFunction length) {
	  EdgeList result = new EdgeList();
	  PriorityQueue pq = new BinaryHeap(graph);
	  double[] dist = new double[graph.nodeCount()];
	  Edge[] pred = new Edge[graph.nodeCount()];

  	  Arrays.fill(dist, Double.POSITIVE_INFINITY);

      NodeIterator iter = graph.nodes();
	  while (iter.ok()) {
	    pq.add(iter.node(),
				Double.POSITIVE_INFINITY);
	    iter.next();
	  }

	  while (!pq.isEmpty()) {
	  	Node current = pq.removeMin();
		int id = current.index();
		if (dist[id]!=Double.POSITIVE_INFINITY)
			result.add(pred[id]);

		// A node removed at infinity is the root of a new tree, at distance 0.
		double base = (dist[id] == Double.POSITIVE_INFINITY) ? 0 : dist[id];
		// mark the node as settled
		dist[id] = Double.NEGATIVE_INFINITY;

    	// Example: arcs r–a 2, a–b 3, r–b 6; r leaves first at 0, a gets 2 and b 6, then a settles
    	// and b drops to 5 through a–b, so the tree is r–a, a–b.
    	Edge arc = current.firstOutEdge();
		while (arc!=null) {
          Node other = arc.target();
		  int otherId = other.index();
		  double d = base + length.getDouble(arc);
		  // The comparison uses the distance over this arc, so each node hangs on a shortest path;
		  // arcs are followed in both directions.
		  if (d < dist[otherId]) {
		    pq.decreasePriority(other, d);
			dist[otherId] = d;
			pred[otherId] = arc;
		  }
		  arc = arc.nextOutEdge();
		}
    	arc = current.firstInEdge();
		while (arc!=null) {
          Node other = arc.source();
		  int otherId = other.index();
		  double d = base + length.getDouble(arc);
		  if (d < dist[otherId]) {
		    pq.decreasePriority(other, d);
			dist[otherId] = d;
			pred[otherId] = arc;
		  }
		  arc = arc.nextInEdge();
		}
      }
	  return result;
	}

	/**
	 * Same selection as kruskalSelect but in the graph's own arc order, so weights play no part.
	 */
	public static EdgeList spanningForest(Graph graph) {
		EdgeList result = new EdgeList();
    UnionFind uf = new UnionFind(graph);

	  ArcIterator iter = graph.edges();
      while (iter.ok()) {
        Edge arc = iter.edge();

        Node root = arc.source();
        Node ancestor = arc.target();

        if (uf.sameSet(root, ancestor) == false) {
          result.add(arc);

          uf.union(root, ancestor);
        }
  	  iter.next();
      }
    return result;
  }

  /**
   * Sums weight over the list; an empty list gives 0.0.
   */
  public static double totalCost(EdgeList tree, ArcFunction weight) {
    double total = 0.0;
	ArcIterator iter = tree.edges();
	while (iter.ok()) {
      total += weight.getDouble(iter.edge());
  	  iter.next();
	}
    return total;
  }
}
