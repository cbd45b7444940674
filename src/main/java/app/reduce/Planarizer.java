package app.reduce;

/**
 * Computes a planarization of the graph of an embedding graph.
 */
public interface Planarizer {
}
