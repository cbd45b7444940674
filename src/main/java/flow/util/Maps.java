/*
 * Wraps an edge array as an ArcFunction whose lookup takes a Node and returns the entry at its
 * index.
 */
package flow.util;

import app.graph.ArcFunction;
import app.graph.Edge;
import app.graph.Node;

public class Maps {
  /** Reads the edge of a node from an array indexed by node index. */
  public static ArcFunction fromArray(final Edge[] edges) {
    return new ArcFunction() {
      public Object get(Object node) {
        return edges[((Node) node).index()];
      }
    };
  }
}
