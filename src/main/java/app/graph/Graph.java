/*
 * Keeps nodes and edges in two lists. Each element stores its own graph, index and cell, so a
 * containment check is a field test and a removal unlinks in constant time, then renumbers the
 * elements that follow. NodeMap, EdgeMap and data providers are plain maps that graph changes
 * leave alone.
 */
package app.graph;

import java.util.HashMap;

/**
 * A directed graph. The indices of its nodes and of its edges always run from
 * 0 to count - 1 in list order. A removed node or edge keeps its data and can
 * be added again; removing a node removes its edges too.
 */
public class Graph {
  private NodeList nodeList = new NodeList();
  private EdgeList edgeList = new EdgeList();
  private HashMap providers = new HashMap();

  public Node createNode() {
    Node n = new Node();
    addNode(n);
    return n;
  }

  public Edge createEdge(Node source, Node target) {
    Edge e = new Edge(source, target);
    addEdge(e);
    return e;
  }

  public void addNode(Node n) {
    n.graph = this;
    // Read before adding, so the index is the new element's position: the third node gets 2.
    n.index = nodeList.size();
    n.cell = nodeList.add(n);
  }

  /** Adds an edge whose nodes are in the graph. */
  public void addEdge(Edge e) {
    e.graph = this;
    e.index = edgeList.size();
    e.cell = edgeList.add(e);
    // Linked only after the graph fields are set, entering the edge into its ends' lists.
    e.link();
  }

  public void removeEdge(Edge e) {
    e.unlink();
    edgeList.removeCell(e.cell);
    // The removed cell keeps its next link, so every later edge moves down by one: removing edge 1
    // of 0..3 makes 2 and 3 into 1 and 2.
    for (ListCell c = e.cell.next; c != null; c = c.next) {
      ((Edge) c.info).index--;
    }
    // Index and ends are kept, so addEdge can bring the edge back, at the end with a new index.
    e.graph = null;
  }

  /** Takes the edge out of the graph like removeEdge; unhideEdge puts it back. */
  public void hideEdge(Edge e) {
    removeEdge(e);
  }

  public void unhideEdge(Edge e) {
    addEdge(e);
  }

  public void removeNode(Node n) {
    // The iterator walks a copy, so removeEdge may change n's lists during the walk; the graph
    // check skips a self-loop's second entry, which is already gone.
    for (ArcIterator it = n.edges(); it.ok(); it.next()) {
      if (it.edge().graph == this) {
        removeEdge(it.edge());
      }
    }
    nodeList.removeCell(n.cell);
    for (ListCell c = n.cell.next; c != null; c = c.next) {
      ((Node) c.info).index--;
    }
    n.graph = null;
  }

  public boolean containsNode(Node n) {
    return n.graph == this;
  }

  public boolean containsEdge(Edge e) {
    return e.graph == this;
  }

  /** Turns the edge around; its index stays. */
  public void reverseEdge(Edge e) {
    setEdgeNodes(e, e.target, e.source);
  }

  /** Gives the edge new end nodes; its index stays. */
  public void setEdgeNodes(Edge e, Node source, Node target) {
    // Unlinking and relinking puts the edge at the end of its new ends' lists.
    e.unlink();
    e.source = source;
    e.target = target;
    e.link();
  }

  public int nodeCount() {
    return nodeList.size();
  }

  public int edgeCount() {
    return edgeList.size();
  }

  public boolean isEmpty() {
    return nodeList.isEmpty();
  }

  public NodeIterator nodes() {
    return nodeList.nodes();
  }

  public ArcIterator edges() {
    return edgeList.edges();
  }

  public Node firstNode() {
    return nodeList.firstNode();
  }

  public Node lastNode() {
    return (Node) nodeList.last();
  }

  /** The nodes in index order. */
  public Node[] nodeArray() {
    // toArray fills a Node array, so the cast holds.
    return (Node[]) nodeList.toArray(new Node[nodeCount()]);
  }

  public Edge firstEdge() {
    return edgeList.firstEdge();
  }

  public NodeMap createNodeMap() {
    // Not tied to the graph: values of removed nodes stay until the map is cleared.
    return new NodeMap();
  }

  public EdgeMap createEdgeMap() {
    return new EdgeMap();
  }

  public void disposeNodeMap(NodeMap map) {
    map.values.clear();
  }

  public void disposeEdgeMap(EdgeMap map) {
    map.values.clear();
  }

  /** The data provider stored under the key, or null. */
  public ArcFunction getDataProvider(Object key) {
    return (ArcFunction) providers.get(key);
  }

  /** Stores the data provider under the key; null takes the key away. */
  public void setDataProvider(Object key, ArcFunction provider) {
    if (provider == null) {
      providers.remove(key);
    } else {
      providers.put(key, provider);
    }
  }
}
