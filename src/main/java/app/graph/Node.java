/*
 * A node holds three EdgeLists that Edge.link fills: outs, ins and all. Graph.addNode sets its
 * graph, index and cell. degree counts all, so a self-loop counts twice. successors, predecessors
 * and neighbors build a new list with the far end of each edge, so parallel edges give repeats.
 */
package app.graph;

import java.util.Comparator;

/**
 * A node keeps its out-edges, its in-edges and all its edges in one order,
 * the one sortEdges sets. A self-loop stands twice among all edges.
 */
public class Node {
  Graph graph;
  int index;
  ListCell cell;
  EdgeList outs = new EdgeList();
  EdgeList ins = new EdgeList();
  EdgeList all = new EdgeList();

  public int index() {
    return index;
  }

  public int degree() {
    return all.size();
  }

  public int inDegree() {
    return ins.size();
  }

  public int outDegree() {
    return outs.size();
  }

  public ArcIterator edges() {
    return all.edges();
  }

  public ArcIterator outEdges() {
    return outs.edges();
  }

  public ArcIterator inEdges() {
    return ins.edges();
  }

  public Edge firstEdge() {
    return all.firstEdge();
  }

  public Edge lastEdge() {
    return (Edge) all.last();
  }

  public Edge firstOutEdge() {
    return outs.firstEdge();
  }

  public Edge firstInEdge() {
    return ins.firstEdge();
  }

  /** The first edge from this node to n, or null. */
  public Edge edgeTo(Node n) {
    // First match in out-edge order, by identity.
    for (ListCell c = outs.firstCell(); c != null; c = c.next) {
      if (((Edge) c.info).target == n) {
        return (Edge) c.info;
      }
    }
    return null;
  }

  public Edge edgeFrom(Node n) {
    return n.edgeTo(this);
  }

  public NodeIterator successors() {
    return ends(outs);
  }

  public NodeIterator predecessors() {
    return ends(ins);
  }

  public NodeIterator neighbors() {
    return ends(all);
  }

  private NodeIterator ends(EdgeList edges) {
    NodeList result = new NodeList();
    for (ListCell c = edges.firstCell(); c != null; c = c.next) {
      // For a self-loop, opposite gives this node itself.
      result.add(((Edge) c.info).opposite(this));
    }
    return result.nodes();
  }

  /**
   * Each list sorts on its own; sorting ins leaves outs and all as they were.
   */
  public void sortInEdges(Comparator c) {
    ins.sortBy(c);
  }

  public void sortOutEdges(Comparator c) {
    outs.sortBy(c);
  }

  public void sortEdges(Comparator c) {
    all.sortBy(c);
  }

  public String toString() {
    return "n" + index;
  }
}
