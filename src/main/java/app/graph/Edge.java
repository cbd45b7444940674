/*
 * A directed edge. It knows its graph, its index and its cell in the graph's edge list, which
 * Graph sets. It also holds four cells, one in each of its ends' out, in and all lists, so link
 * adds it to those lists and unlink takes it out again in constant time. nextOutEdge and
 * nextInEdge step through those cells.
 */
package app.graph;

public class Edge {
  Graph graph;
  int index;
  ListCell cell;
  Node source;
  Node target;
  private ListCell outCell;
  private ListCell inCell;
  private ListCell sourceCell;
  private ListCell targetCell;
  private boolean flagged;

  Edge(Node source, Node target) {
    this.source = source;
    this.target = target;
  }

  /** Enters the edge into the edge lists of its nodes. */
  void link() {
    // A self-loop enters its node's all list twice, through sourceCell and targetCell.
    outCell = source.outs.add(this);
    inCell = target.ins.add(this);
    sourceCell = source.all.add(this);
    targetCell = target.all.add(this);
  }

  void unlink() {
    source.outs.removeCell(outCell);
    target.ins.removeCell(inCell);
    source.all.removeCell(sourceCell);
    target.all.removeCell(targetCell);
  }

  public int index() {
    return index;
  }

  public Node source() {
    return source;
  }

  public Node target() {
    return target;
  }

  /**
   * Any node that is not the source gives the source.
   */
  public Node opposite(Node n) {
    return n == source ? target : source;
  }

  /** The next out-edge of the source, or null. */
  public Edge nextOutEdge() {
    // Needs link to have run, because outCell is null before that.
    ListCell c = outCell.next;
    return c == null ? null : (Edge) c.info;
  }

  /** The next in-edge of the target, or null. */
  public Edge nextInEdge() {
    ListCell c = inCell.next;
    return c == null ? null : (Edge) c.info;
  }

  public boolean isFlagged() {
    return flagged;
  }

  public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  public String toString() {
    return "e" + index + "(" + source + "," + target + ")";
  }
}
