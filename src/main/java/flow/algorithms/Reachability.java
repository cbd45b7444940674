/*
 * findReachable is a depth-first search with an explicit stack. computeComponents runs the
 * recursive search in Blocks from each unvisited node, numbering each block's edges in comp and
 * marking cut nodes, then numbers self-loops after the blocks. componentEdgeLists groups edges by
 * those numbers, and biconnectedComponents chains the two with maps it disposes of afterwards.
 */
package flow.algorithms;

import app.graph.ArcFunction;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;

public class Reachability {
  /**
   * Marks in reached[node index] the nodes reachable from s, over out-edges
   * only when directed, and never over an edge e with forbidden[e.index()].
   */
  public static void findReachable(Graph g, Node s, boolean directed,
      boolean[] forbidden, boolean[] reached) {
    NodeList stack = new NodeList();
    // reached is not cleared, so nodes already true on entry count as reached and are never
    // expanded; forbidden and reached must cover every edge and node index.
    reached[s.index()] = true;
    stack.push(s);
    while (!stack.isEmpty()) {
      Node v = stack.popNode();
      for (ArcIterator it = directed ? v.outEdges() : v.edges(); it.ok(); it.next()) {
        Edge e = it.edge();
        Node w = e.opposite(v);
        if (!forbidden[e.index()] && !reached[w.index()]) {
          reached[w.index()] = true;
          stack.push(w);
        }
      }
    }
  }

  /** The edges of each biconnected component. */
  public static EdgeList[] biconnectedComponents(Graph g) {
    EdgeMap comp = g.createEdgeMap();
    NodeMap cut = g.createNodeMap();
    EdgeList[] lists = componentEdgeLists(g, comp, computeComponents(g, comp, cut));
    g.disposeEdgeMap(comp);
    g.disposeNodeMap(cut);
    return lists;
  }

  /**
   * Finds the biconnected components: writes the component number of each
   * edge to comp, marks the articulation points in cut, and returns the number
   * of components. A self-loop is a component of its own.
   */
  public static int computeComponents(Graph g, EdgeMap comp, NodeMap cut) {
    Blocks blocks = new Blocks(g, comp, cut);
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
      if (blocks.discovery[it.node().index()] == 0) {
        blocks.visit(it.node(), null);
      }
    }
    for (ArcIterator it = g.edges(); it.ok(); it.next()) {
      if (it.edge().source() == it.edge().target()) {
        comp.setInt(it.edge(), blocks.count++);
      }
    }
    return blocks.count;
  }

  /** The depth-first search for the biconnected components. */
  private static class Blocks {
    int[] discovery;
    int[] low;
    int time;
    int count;
    EdgeList stack = new EdgeList();
    EdgeMap comp;
    NodeMap cut;

    Blocks(Graph g, EdgeMap comp, NodeMap cut) {
      discovery = new int[g.nodeCount()];
      low = new int[g.nodeCount()];
      this.comp = comp;
      this.cut = cut;
    }

    void visit(Node v, Edge parent) {
      // Discovery times start at 1, so 0 marks a node not yet visited.
      discovery[v.index()] = low[v.index()] = ++time;
      int children = 0;
      for (ArcIterator it = v.edges(); it.ok(); it.next()) {
        Edge e = it.edge();
        Node w = e.opposite(v);
        // Self-loops are skipped here and numbered after the search.
        if (e == parent || w == v) {
          continue;
        }
        if (discovery[w.index()] == 0) {
          stack.push(e);
          children++;
          visit(w, e);
          low[v.index()] = Math.min(low[v.index()], low[w.index()]);
          // The root of a search is a cut node only with two or more children. On path a, b, c
          // searched from a, b is a cut node and b to c becomes component 0; a has one child, so a
          // to b becomes component 1 and a is not a cut node.
          if (low[w.index()] >= discovery[v.index()]) {
            // v cuts the edges above e off from the rest
            if (parent != null || children > 1) {
              cut.setBool(v, true);
            }
            Edge top;
            do {
              top = stack.pop();
              comp.setInt(top, count);
            } while (top != e);
            count++;
          }
        } else if (discovery[w.index()] < discovery[v.index()]) {
          // A back edge is pushed only from its later-discovered end, so it goes on the stack
          // once; a second edge to the parent counts as a back edge and lowers low.
          stack.push(e);
          low[v.index()] = Math.min(low[v.index()], discovery[w.index()]);
        }
      }
    }
  }

  /** The edges of each component, by the component numbers in comp. */
  public static EdgeList[] componentEdgeLists(Graph g, ArcFunction comp, int size) {
    EdgeList[] lists = new EdgeList[size];
    for (int i = 0; i < size; i++) {
      lists[i] = new EdgeList();
    }
    for (ArcIterator it = g.edges(); it.ok(); it.next()) {
      // Each edge's number must lie between 0 and size minus 1.
      lists[comp.getInt(it.edge())].add(it.edge());
    }
    return lists;
  }
}
