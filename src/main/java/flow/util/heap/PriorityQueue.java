/*
 * Declares a node queue that hands out the least priority first and lets decreasePriority rekey a
 * queued node.
 */
package flow.util.heap;

import app.graph.Node;

/**
 * A queue of nodes that hands out the node of least priority first.
 */
public interface PriorityQueue {
  void add(Node n, double priority);

  void decreasePriority(Node n, double priority);

  Node removeMin();

  boolean contains(Node n);

  boolean isEmpty();

  void clear();
}
