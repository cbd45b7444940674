/*
 * Keeps nodes in an array-based binary min-heap ordered by a priority stored per node index. A
 * position array maps each node back to its heap slot, so contains and decreasePriority need no
 * search. add and decreasePriority sift up, removeMin moves the last entry to the root and sifts
 * down, and swap keeps heap and position in step.
 */
package flow.util.heap;

import app.graph.Graph;
import app.graph.Node;

/**
 * A binary min-heap of the nodes of a graph, keyed by node index.
 */
public class BinaryHeap implements PriorityQueue {
  private Node[] heap;
  private double[] priority;
  /** Heap position per node index, -1 when the node is not in the heap. */
  private int[] position;
  private int size;

  public BinaryHeap(Graph g) {
    heap = new Node[g.nodeCount()];
    priority = new double[g.nodeCount()];
    position = new int[g.nodeCount()];
    java.util.Arrays.fill(position, -1);
  }

  public void add(Node n, double p) {
    // The arrays are sized once to the node count, so a node may be queued only once and size
    // never exceeds that count.
    heap[size] = n;
    position[n.index()] = size;
    priority[n.index()] = p;
    up(size++);
  }

  public void decreasePriority(Node n, double p) {
    priority[n.index()] = p;
    // Only sifts up, so the new priority must be no larger than the old one.
    up(position[n.index()]);
  }

  public Node removeMin() {
    Node min = heap[0];
    position[min.index()] = -1;
    size--;
    if (size > 0) {
      heap[0] = heap[size];
      position[heap[0].index()] = 0;
      down(0);
    }
    return min;
  }

  public boolean contains(Node n) {
    return position[n.index()] >= 0;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public void clear() {
    while (size > 0) {
      // Only occupied slots are reset; stale priorities stay but are overwritten on the next add.
      position[heap[--size].index()] = -1;
    }
  }

  private void up(int i) {
    // The parent of slot i is (i - 1) / 2, e.g. slots 3 and 4 both have parent 1.
    while (i > 0 && less(i, (i - 1) / 2)) {
      swap(i, (i - 1) / 2);
      i = (i - 1) / 2;
    }
  }

  private void down(int i) {
    while (2 * i + 1 < size) {
      int c = 2 * i + 1;
      // Takes the smaller child; on equal priorities the left child stays chosen.
      if (c + 1 < size && less(c + 1, c)) {
        c++;
      }
      if (!less(c, i)) {
        return;
      }
      swap(i, c);
      i = c;
    }
  }

  private boolean less(int i, int j) {
    return priority[heap[i].index()] < priority[heap[j].index()];
  }

  private void swap(int i, int j) {
    Node n = heap[i];
    heap[i] = heap[j];
    heap[j] = n;
    position[heap[i].index()] = i;
    position[heap[j].index()] = j;
  }
}
