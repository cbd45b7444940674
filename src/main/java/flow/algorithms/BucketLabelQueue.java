/*
 * Buckets are indexed by label, so labels run from 0 to maxLabel. insert raises top and isEmpty
 * lowers it past empty buckets, so poll takes from the highest nonempty bucket and clear only
 * needs to look up to top.
 */
package flow.algorithms;

import app.graph.Node;
import app.graph.NodeList;

/**
 * Keeps active nodes in buckets by label and hands out a node of the highest
 * label first.
 */
class BucketLabelQueue implements LabelQueue {
  private NodeList[] buckets;
  /** No bucket above this one holds a node. */
  private int top = -1;

  BucketLabelQueue(int maxLabel) {
    buckets = new NodeList[maxLabel + 1];
  }

  public void activate(Node n, int label) {
    insert(n, label);
  }

  public void insert(Node n, int label) {
    if (buckets[label] == null) {
      buckets[label] = new NodeList();
    }
    buckets[label].add(n);
    top = Math.max(top, label);
  }

  public Node poll() {
    // isEmpty runs first and moves top down to a bucket that holds a node.
    return isEmpty() ? null : buckets[top].popNode();
  }

  public void clear() {
    for (int i = 0; i <= top; i++) {
      if (buckets[i] != null) {
        buckets[i].clear();
      }
    }
    top = -1;
  }

  public boolean isEmpty() {
    while (top >= 0 && (buckets[top] == null || buckets[top].isEmpty())) {
      top--;
    }
    return top < 0;
  }
}
