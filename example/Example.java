/*
 * Creates five nodes and keeps them in an array so each edge pair below can name its ends by
 * position. It then fills a distance array with one slot per node from node 0 and prints it.
 * Finally it runs the layouter on the same graph and reads each node's centre back from the graph.
 */
import app.geom.Point;
import app.graph.Node;
import app.layout.LayoutGraph;
import flow.algorithms.ShortestPaths;
import layout.organic.OrganicLayouter;

/**
 * Builds a small graph, prints the shortest distances from its first node,
 * lays it out with the force-directed layouter and prints the node centres.
 */
public class Example {
  public static void main(String[] args) {
    LayoutGraph graph = new LayoutGraph();
    Node[] nodes = new Node[5];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = graph.createNode();
    }
    // Each pair is a source and a target position in nodes.
    int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {1, 4}};
    // weights[i] belongs to edge i, since Graph.addEdge numbers edges 0 to 4 in creation order.
    double[] weights = {1, 2, 1, 5, 3};
    for (int i = 0; i < edges.length; i++) {
      graph.createEdge(nodes[edges[i][0]], nodes[edges[i][1]]);
    }

    // One slot per node, read below by node index.
    double[] distances = new double[nodes.length];
    ShortestPaths.dijkstraDistances(graph, nodes[0], true, weights, distances);
    for (int i = 0; i < nodes.length; i++) {
      System.out.println("distance from n0 to n" + i + ": " + distances[i]);
    }

    OrganicLayouter layouter = new OrganicLayouter();
    layouter.setDeterministic(true);
    layouter.doLayout(graph);
    for (int i = 0; i < nodes.length; i++) {
      Point p = graph.getCenter(nodes[i]);
      System.out.println("centre of n" + i + ": (" + p.getX() + ", " + p.getY() + ")");
    }
  }
}
