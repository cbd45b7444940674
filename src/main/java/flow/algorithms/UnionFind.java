/*
 * Keeps a disjoint-set forest over node indices, where each set is a tree and its root stands for
 * it; union hangs a's root under b's root.
 */
package flow.algorithms;

import app.graph.Graph;
import app.graph.Node;

/**
 * Disjoint sets of the nodes of a graph.
 */
public class UnionFind {
  private int[] parent;

  public UnionFind(Graph g) {
    parent = new int[g.nodeCount()];
    for (int i = 0; i < parent.length; i++) {
      parent[i] = i;
    }
  }

  private int find(int i) {
    while (parent[i] != i) {
      // Each visited entry skips to its grandparent, which flattens the tree while walking it.
      parent[i] = parent[parent[i]];
      i = parent[i];
    }
    return i;
  }

  public boolean sameSet(Node a, Node b) {
    return find(a.index()) == find(b.index());
  }

  public void union(Node a, Node b) {
    parent[find(a.index())] = find(b.index());
  }
}
