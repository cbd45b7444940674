package app.reduce;

import app.graph.Graph;

/**
 * The quotient graph of a partition: each of its nodes and edges stands for a
 * group of nodes or edges of another graph.
 */
public class PartitionBase extends Graph {
}
