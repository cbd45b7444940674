/*
 * Contract for the active-node queue: callers pass each node's label, and poll returns null
 * instead of throwing once the queue is empty.
 */
package flow.algorithms;

import app.graph.Node;

/**
 * The queue of active nodes of PushRelabel, each with its label.
 */
interface LabelQueue {
  /** Adds a node that has just become active. */
  void activate(Node n, int label);

  /** Adds a node again after it was relabelled. */
  void insert(Node n, int label);

  /** Takes out the next node, or returns null when the queue is empty. */
  Node poll();

  void clear();

  boolean isEmpty();
}
