package flow.util;

import java.util.LinkedList;

/**
 * A first-in first-out queue of nodes; null may stand in it as a separator.
 */
public class NodeQueue extends LinkedList {
  /** The capacity is a hint only. */
  public NodeQueue(int capacity) {
  }
}
