package flow.algorithms;

import app.graph.ArcFunction;
import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import flow.util.Maps;
import flow.util.NodeQueue;
import flow.util.heap.BinaryHeap;
import flow.util.heap.PriorityQueue;

/**
 * Single-source shortest-path routines over node-indexed arrays. dist[i] and pred[i] use
 * node.index(), weight[j] uses edge.index(), so every array must be sized to nodeCount() or
 * edgeCount().
 */
public class ShortestPaths {

	private ShortestPaths() {
	}

	/**
	 * Only dist is returned. The pred array is local and thrown away.
	 */
	public static void bfsDistances(Graph g, Node s, boolean directed, double[] dist) {
		Edge[] pred = new Edge[g.nodeCount()];
		bfsTree(g, s, directed, dist, pred);
	}

	/**
	 * 计算从s开始访问各个顶点的最少边的数量
	 * dist以节点的index为索引，表示从s开始到该节点至少要经过的边的数量
	 *
	 * @param g        需要计算的图
	 * @param s        起始节点
	 * @param directed 是否用有向图的方式对待
	 * @param dist     记录s到各节点的至少构成最短路径的边的数目
	 * @param pred     pred记录路径树，pred[i]记录i节点在路径树中的前驱边
	 */
	public static void bfsTree(Graph g, Node s, boolean directed, double dist[], Edge pred[]) {
		int n = g.nodeCount();                            // number of nodes in graph
		NodeQueue q = new NodeQueue(n + 1);    	// BFS queue
		Node n1, n2;
		Edge e;
		double distance;

		boolean[] occur = new boolean[n];
		for (int i = 0; i < n; i++) {
			pred[i] = null;
			dist[i] = Double.POSITIVE_INFINITY; // init distance to ∞
		}

		dist[s.index()] = 0;        // init source distance
		// pred doubles as the "seen" flag. The source gets a non-null placeholder edge so it is
		// never re-enqueued, and the end of the method clears it again.
		pred[s.index()] = g.firstEdge();           // init pred of source
		q.add(s);                // add source to q

		// BFS the graph
		while (!q.isEmpty()) {
			n1 = (Node) q.pop();
			distance = dist[n1.index()] + 1;

			// get node's outgoing links
			e = n1.firstOutEdge();
			while (e != null) {
				n2 = e.target();
				int index = n2.index();
				// only nodes not seen yet
				if (pred[index] == null) {
					// init the bfs pred[] value for node n2
					pred[index] = e;
					dist[index] = distance;
					// add n2 to the queue
					q.add(n2);
				}
				e = e.nextOutEdge();
			}

			// get node's incoming links if not directed
			if (!directed) {
				e = n1.firstInEdge();
				while (e != null) {
					n2 = e.source();
					int index = n2.index();
					// only nodes not seen yet
					if (pred[index] == null) {
						// init the bfs pred[] value for node n2
						pred[index] = e;
						dist[index] = distance;
						// add n2 to the queue
						q.add(n2);
					}
					e = e.nextInEdge();
				}
			}
		}
		// Restore the rule that the source has no predecessor. buildPath and edgesOnPath stop
		// walking on a null pred.
		pred[s.index()] = null;
	}

	/**
	 * @param g        The graph to search
	 * @param s        The node to start the tree at
	 * @param directed Whether to search using outgoing or incoming links
	 * @param dist     NodeMap to receive distances
	 * @param pred     NodeMap to receive predecessors
	 *                 按照广度优先的遍历顺序，计算从某个顶点开始至少需要延伸多少条边才得到通路。其实可以想到，广度优先搜索得到的
	 *                 路径树，dist数组已经反映了它是哪个层级上的节点。
	 */
	public static void bfsWithSinks(Graph g, Node s, boolean directed,
									NodeMap dist, NodeMap pred) {
		// Both arrays are filled by bfsTree before being copied into the NodeMaps.
		double Dist[] = newNodeDistances(g);
		Edge Pred[] = newEdgeArray(g);
		bfsTree(g, s, directed, Dist, Pred);
		reportNodeValues(g, Dist, dist);  // Dist -> dist
		reportEdgeValues(g, Pred, pred);  // Pred -> pred
	}

	/**
	 * @param g       The graph to search
	 * @param s       The node to start the tree at
	 * @param weights Weight of each directed edge
	 * @param dist    Array to receive distances, indexed by node index
	 * @return false if g is not a DAG (so no valid tree exists), true if distances are OK
	 */
	public static boolean dagDistances(Graph g, Node s,
									   double[] weights, double[] dist) {
		Edge pred[] = new Edge[g.nodeCount()];
		return dagDistances(g, s, weights, dist, pred);
	}

	public static boolean dagDistances(Graph g, Node s,
									   double[] weights, double[] dist, Edge[] pred) {
		// get topological order, fails if g contains a cycle
		int n = g.nodeCount(), topol[] = new int[n];
		// On a cycle this returns before dist or pred are touched, so shortestTree can fall back
		// to another algorithm with the arrays unchanged.
		if (!TopologicalOrder.compute(g, topol)) return false;

		// compute distance of each node from source, following the sorted order
		// array nodes[n] to be indexed by topological order number
		Node nodes[] = new Node[n];
		NodeIterator ni = g.nodes();
		while (ni.ok()) {
			Node n1 = ni.node();
			// Invert the order: topol maps node index to position, and nodes maps position back to
			// node.
			nodes[topol[n1.index()]] = n1;
			ni.next();
		}
		double distance, newDist;
		Edge e;
		int index, index2, edgeNum, i;
		for (i = 0; i < n; i++) {
			dist[i] = Double.POSITIVE_INFINITY;        // init distance to ∞
			pred[i] = null;                  // init predecessor to null
		}
		dist[s.index()] = 0;            // init source distance
		// The same non-null placeholder as in bfsTree marks the source as reached. With no edges
		// there is nothing to follow, so null is kept.
		pred[s.index()] = g.edgeCount() == 0 ? null : g.firstEdge(); //init source pred

		for (i = 0; i < n; i++) {
			Node n1 = nodes[i];
			index = n1.index();

			// if node is not reachable skip
			// 只有pred[]数组存在值，才意味着该节点是收到边的影响的
			if (pred[index] == null) continue;

			distance = dist[index];
			// run forward star of the node
			// 顶点按照拓扑顺序访问出度，从而保证了都是从源节点向汇点方向连接的
			e = n1.firstOutEdge();
			while (e != null) {
				// if we find a shorter path, reset pred
				edgeNum = e.index();
				index2 = e.target().index();
				newDist = distance + weights[edgeNum];
				// The first edge to reach a node is always taken. Later edges only replace it when
				// they are strictly shorter.
				if ((pred[index2] == null) || (newDist < dist[index2])) {
					pred[index2] = e;
					dist[index2] = newDist;
				}
				e = e.nextOutEdge();
			}
		}
		// Clear the placeholder so the source ends with a null predecessor.
		pred[s.index()] = null;
		return true;
	}

	public static boolean dagWithWeights(Graph g, Node s, ArcFunction weights,
										 NodeMap dist, NodeMap pred) {
		double Weights[] = edgeWeightArray(g, weights);
		double Dist[] = newNodeDistances(g);
		Edge Pred[] = newEdgeArray(g);
		// The result is copied into the NodeMaps even when false is returned. In that case they
		// hold whatever the arrays held before the call.
		boolean ans = dagDistances(g, s, Weights, Dist, Pred);
		reportNodeValues(g, Dist, dist);
		reportEdgeValues(g, Pred, pred);
		return ans;
	}

	/**
	 * 可以看到在计算过程中对null的判断，在这个地方才是减少计算的精要，非null的节点才是可用于继续扩展路径进行下一步计算的节点
	 *
	 * @param g        需要计算的图
	 * @param s        起始节点
	 * @param directed 是否用有向图的方式对待
	 * @param weight   权重
	 * @param dist     记录s到各节点的最短距离
	 * @param pred     pred记录路径树，pred[i]记录i节点在路径树中的前驱边
	 */
	public static void dijkstraTree(Graph g, Node s, boolean directed, double[] weight, double dist[], Edge pred[]) {
		// The heap is keyed by node, so add, decreasePriority and removeMin work per node of g.
		PriorityQueue pq = new BinaryHeap(g);
		// poll nodes from pq and relax the edges of each polled node
		int n = g.nodeCount(), forwardNN;
		double nLineValue, forwardLineValue;
		Node longerNode;
		Edge e;

		// init dist and pred, O(n)
		for (int i = 0; i < n; i++) {
			pred[i] = null;
			dist[i] = Double.POSITIVE_INFINITY;
		}

		// set source point dist = 0, pred[] stays null
		dist[s.index()] = 0;
		pq.add(s, 0);

		// If there is no point in the queue to be used, then the calculation ends.
		while (!pq.isEmpty()) {
			longerNode = pq.removeMin();
			nLineValue = dist[longerNode.index()];
			//get forward edges from current point and refresh dist
			e = longerNode.firstOutEdge();

			while (e != null) {
				forwardNN = e.target().index();
				forwardLineValue = nLineValue + weight[e.index()];
				// pred is never set for the source, so the index check keeps an edge back into s
				// from adding s to the heap a second time.
				if (pred[forwardNN] == null && forwardNN != s.index()) {
					dist[forwardNN] = forwardLineValue;
					pred[forwardNN] = e;
					pq.add(e.target(), forwardLineValue);
				} else if (forwardLineValue < dist[forwardNN]) {
					dist[forwardNN] = forwardLineValue;
					pred[forwardNN] = e;
					pq.decreasePriority(e.target(), forwardLineValue);
				}
				e = e.nextOutEdge();
			}

			// For an undirected search, in-edges are followed backwards as well. The predecessor
			// recorded is then the edge as stored, with its own source and target.
			if (!directed) {
				e = longerNode.firstInEdge();
				while (e != null) {
					longerNode = e.source();
					forwardNN = longerNode.index();
					forwardLineValue = nLineValue + weight[e.index()];
					if (pred[forwardNN] == null && forwardNN != s.index()) {
						dist[forwardNN] = forwardLineValue;
						pred[forwardNN] = e;
						pq.add(e.source(), forwardLineValue);
					} else if (forwardLineValue < dist[forwardNN]) {
						dist[forwardNN] = forwardLineValue;
						pred[forwardNN] = e;
						pq.decreasePriority(e.source(), forwardLineValue);
					}
					e = e.nextInEdge();
				}
			}
		}

	}

	public static void dijkstraDistances(Graph g, Node s, boolean directed, double[] weight, double[] dist) {

		Edge[] pred = new Edge[g.nodeCount()];
		dijkstraTree(g, s, directed, weight, dist, pred);
	}

	public static void dijkstraWithWeights(Graph g, Node s, boolean directed, ArcFunction weights,
										   NodeMap dist, NodeMap pred) {
		double Weights[] = edgeWeightArray(g, weights);
		double Dist[] = newNodeDistances(g);
		Edge Pred[] = newEdgeArray(g);
		dijkstraTree(g, s, directed, Weights, Dist, Pred);
		reportNodeValues(g, Dist, dist);
		reportEdgeValues(g, Pred, pred);
	}

	public static boolean shortestWithWeights(Graph g, Node s, boolean directed, ArcFunction weights,
											  NodeMap dist, NodeMap pred) {
		double Weights[] = edgeWeightArray(g, weights);
		double Dist[] = newNodeDistances(g);
		Edge Pred[] = newEdgeArray(g);
		boolean ans = shortestTree(g, s, directed, Weights, Dist, Pred);
		reportNodeValues(g, Dist, dist);
		reportEdgeValues(g, Pred, pred);
		return ans;
	}

	/**
	 * Compute single-source shortest paths.
	 * <p>
	 * Edge weights of the subject graph are provided in a parallel edge-array.
	 *
	 * @param g        The graph to search
	 * @param s        The node to start the tree at
	 * @param directed Whether to search using outgoing or incoming links
	 * @param weight   Weight of each directed edge
	 * @param dist     Array to receive distances, indexed by node index
	 * @return false if no valid tree exists, true if distances are OK
	 *
	 * 在底层算法中，都不用检测是否为有向图，因为拓展本身就分为两部分，无向图就是对应一边有就对另一边进行拓展就可以了
	 *
	 */
	public static boolean shortestDistances(Graph g, Node s, boolean directed,
											double[] weight, double dist[]) {
		Edge pred[] = new Edge[g.nodeCount()];
		return shortestTree(g, s, directed, weight, dist, pred);
	}


	public static boolean shortestTree(Graph g, Node s, boolean directed,
									   double[] weight, double[] dist, Edge[] pred) {
		// a directed acyclic graph is handled in topological order
		if (directed)
			if (dagDistances(g, s, weight, dist, pred)) return true;
		//check whether the graph has a negative weight edge
		boolean noNegative = true;
		ArcIterator it = g.edges();
		while (it.ok()) {
			//在Dijkstra算法里面，也可以不转化无向图，因为内部也是拓展成两部分的
			if (weight[it.edge().index()] < 0) {
				noNegative = false;
				break;
			}
			it.next();
		}
		//if there are no negative weight edges, dijkstra finds the tree
		if (noNegative) {
			dijkstraTree(g, s, directed, weight, dist, pred);
			return true;
		}
		return spfaTree(g, s, directed, weight, dist, pred);
	}

	/**
	 * Use a modified version of label correcting (spfaTree) algorithm.
	 *
	 * @param g: The graph to search
	 * @param s: The node to start the tree at
	 * @param directed:  Whether to search using outgoing or incoming links
	 * @param weight: Weight of each directed edge(weights is array)
	 * @param dist: Array to receive distances, indexed by node index
	 * @param pred: Array to receive predecessor edges, indexed by node index
	 * @return false if no valid tree exists (meaning g has negative cycle), true if distances are OK
	 *
	 * 存在负权回路，那就怎么方式算法都找不到最短路径了
	 *
	 * 删去边和点的操作用标记数组表示，不对图做任何结构上的处理
	 *
	 */
	public static boolean spfaTree(Graph g, Node s, boolean directed, double[] weight, double[] dist, Edge[] pred) {
		// init queue，每次从队列取出一个节点，就检查能否通过它更新相邻节点的路径，如果有就更新
		// 把第一个点放进去起头，再加上分割符，分割符用null表示
		int n = g.nodeCount();
		int exeRound = 0;
		NodeQueue queue = new NodeQueue(n + 1);

		boolean[] onQueue = new boolean[n];
		// init dist and pred, O(n)
		for (int i = 0; i < n; i++) {
			pred[i] = null;
			dist[i] = Double.POSITIVE_INFINITY;
		}

		// do initial source handling
		// set source point depth = 0
		dist[s.index()] = 0;
		queue.add(s);
		onQueue[s.index()] = true;
		// add separator
		queue.add(null);
		Node current, forward;
		Edge e;
		double nLineValue, forwardLineValue;
		int forwardNN;
		// main loop, at most n rounds
		while (exeRound < n) {
			current = (Node) queue.pop();
			// check node == null
			if (current == null) {
				// add separator
				//表示处理完一轮了
				exeRound++;
				// The queue is empty right after a separator, so no label changed in the last
				// round and the distances are final.
				if (queue.isEmpty()) return true;
				queue.add(null);
				continue;
			}
			// the node leaves the queue
			onQueue[current.index()] = false;

			nLineValue = dist[current.index()];
			//get forward points
			e = current.firstOutEdge();
			while (e != null) {
				forward = e.target();
				forwardNN = forward.index();
				forwardLineValue = nLineValue + weight[e.index()];
				// Same rule as in dijkstraTree. It reaches a node for the first time or strictly
				// improves it, but never gives the source a predecessor.
				if ((pred[forwardNN] == null && forwardNN != s.index()) || forwardLineValue < dist[forwardNN]) {
					//change pred and dist value
					dist[forwardNN] = forwardLineValue;
					pred[forwardNN] = e;
					// onQueue prevents duplicate queue entries. A node re-enters the queue only
					// after it has been popped.
					if (!onQueue[forwardNN]) {
						//add it to the queue
						queue.add(forward);
						onQueue[forwardNN] = true;
					}
				}
				e = e.nextOutEdge();
			}
			if (!directed) {
				e = current.firstInEdge();
				while (e != null) {
					forward = e.source();
					forwardNN = forward.index();
					forwardLineValue = nLineValue + weight[e.index()];
					if ((pred[forwardNN] == null && forwardNN != s.index()) || forwardLineValue < dist[forwardNN]) {
						//change pred and dist value
						dist[forwardNN] = forwardLineValue;
						pred[forwardNN] = e;
						if (!onQueue[forwardNN]) {
							//add it to the queue
							queue.add(forward);
							onQueue[forwardNN] = true;
						}
					}
					e = e.nextInEdge();
				}
			}
		}

		// negative cycle through the source
		if (pred[s.index()] != null) return false;
		//initial two arrays to save corresponding tags we need
		//lineTags[lineNumber]表示该边不在路径树上，如果是就赋值为true
		boolean[] nodeTags = new boolean[g.nodeCount()];
		boolean[] lineTags = new boolean[g.edgeCount()];
		// mark the edges that are not used as predecessor edges
		ArcIterator ai = g.edges();
		Edge edge;
		while (ai.ok()) {
			edge = ai.edge();
			// lineTags is true for every edge that is not the predecessor of its target (or, for
			// undirected graphs, of its source either).
			if (edge != pred[edge.target().index()])
				lineTags[edge.index()] = true;
			ai.next();
		}

		if (!directed) {
			ai = g.edges();
			while (ai.ok()) {
				edge = ai.edge();
				if (edge == pred[edge.source().index()])
					lineTags[edge.index()] = false;
				ai.next();
			}
		}

		// nodeTags is filled by findReachable from s, using lineTags together with g.
		Reachability.findReachable(g, s, directed, lineTags, nodeTags);
		// 从仍在队列中的节点出发深度遍历，为标记的节点重设pred
		boolean[] mark = new boolean[g.nodeCount()];
		NodeIterator ni = g.nodes();
		Node next;
		while (ni.ok()) {
			next = ni.node();
			// The DFS starts only from nodes still queued when the rounds ran out, and each node
			// is visited at most once across all starts.
			if (onQueue[next.index()] && !mark[next.index()])
				markReachable(g, next, directed, nodeTags, mark, pred);
			ni.next();
		}
		return false;
	}

	private static void markReachable(Graph g, Node current, boolean directed,
									  boolean[] myTag, boolean[] visited, Edge[] e) {
		visited[current.index()] = true;

		Edge next = current.firstOutEdge();
		while (next != null) {
			Node forwardMore = next.target();
			int nodeNumber = forwardMore.index();
			if (!visited[nodeNumber]) {
				// Only tagged nodes have pred overwritten, with the DFS tree edge used to reach
				// them. The recursion depth can reach nodeCount().
				if (myTag[nodeNumber]) e[nodeNumber] = next;
				markReachable(g, forwardMore, directed, myTag, visited, e);
			}
			next = next.nextOutEdge();
		}

		if (!directed) {
			next = current.firstInEdge();
			while (next != null) {
				Node forwardMore = next.source();
				int nodeNumber = forwardMore.index();
				if (!visited[nodeNumber]) {
					if (myTag[nodeNumber]) e[nodeNumber] = next;
					markReachable(g, forwardMore, directed, myTag, visited, e);
				}
				next = next.nextInEdge();
			}
		}

	}

	public static boolean allPairsDistances(Graph g, boolean directed, double[] weights, double[][] dist) {
		//Create a new node such that (nstar to u) has weight 0 for each u
		Node nstar = g.createNode();
		EdgeList helperEdges = new EdgeList();
		NodeIterator ni = g.nodes();
		while (ni.ok()) {
			Node n = ni.node();
			if (n != nstar) helperEdges.add(g.createEdge(nstar, n));
			ni.next();
		}
		// Sized after the extra edges exist, so their indices fit too.
		double wts1[] = new double[g.edgeCount()];
		double d0[] = new double[g.nodeCount()];
		Edge p0[] = new Edge[g.nodeCount()];
		ArcIterator ai = g.edges();

		while (ai.ok()) {
			Edge g0 = ai.edge();
			// Only the extra edges from nstar get weight 0. All others keep their caller weight.
			wts1[g0.index()] = (g0.source() == nstar) ? 0 : weights[g0.index()];
			ai.next();
		}

		// A false result means a negative cycle. The method then returns once the extra node and
		// edges are removed.
		boolean noNegativeCycle = spfaTree(g, nstar, directed, wts1, d0, p0);

		//Remove the new edges and the new node
		while (!helperEdges.isEmpty()) g.removeEdge(helperEdges.pop());
		g.removeNode(nstar);
		if (!noNegativeCycle) return false;
		ai = g.edges();
		while (ai.ok()) {
			Edge g0 = ai.edge();
			int eg = g0.index();
			// Reweighting w'(u,v) = d0[u] + w - d0[v] is never negative. For example, d0[u] = -3,
			// w = -2 and d0[v] = -5 give w' = 0.
			wts1[eg] = d0[g0.source().index()] + weights[eg] - d0[g0.target().index()];
			ai.next();
		}

		ni = g.nodes();
		while (ni.ok()) {
			// p0 is only scratch space and is overwritten by every call. Each dist row must be
			// nodeCount() long.
			dijkstraTree(g, ni.node(), directed, wts1, dist[ni.node().index()], p0);
			ni.next();
		}

		ni = g.nodes();
		while (ni.ok()) {
			int node1 = ni.node().index();
			double node1o = d0[node1];
			NodeIterator ni2 = g.nodes();
			while (ni2.ok()) {
				int node2 = ni2.node().index();
				// Undo the reweighting: the true distance is d' + d0[v] - d0[u].
				dist[node1][node2] += d0[node2] - node1o;
				ni2.next();
			}

			ni.next();
		}

		return true;
	}

	/**
	 * Assumes edge indices run from 0 to edgeCount()-1.
	 */
	public static double[] unitWeights(Graph g) {
		double Wts[] = new double[g.edgeCount()];
		for (int i = 0; i < g.edgeCount(); i++)
			Wts[i] = 1.0;
		return Wts;
	}


	/**
	 * Follows the predecessor edges from t back towards s and collects the nodes.
	 *
	 * @param s     Start node of path
	 * @param t     End node of path
	 * @param pred: Array of Edges indexed by node index
	 * @return List of the nodes encountered, starting at t and following the predecessors;
	 * empty if t has no predecessor
	 */
	public static NodeList buildPath(Node s, Node t, Edge[] pred) {

		ArcFunction p = Maps.fromArray(pred);
		return buildPath(s, t, p);
	}

	public static NodeList buildPath(Node s, Node t, ArcFunction pred) {

		NodeList nl = new NodeList();
		// A null pred on t gives an empty list, including when t == s. The list otherwise starts
		// at t and ends at the node whose pred is null.
		Edge e = (Edge) pred.get(t);
		if (e == null) return nl;
		nl.add(t);
		while (e != null) {
			// opposite() makes this work whether the stored edge points toward or away from t.
			Node n = e.opposite(t);
			nl.add(n);
			t = n;
			e = (Edge) pred.get(t);
		}
		return nl;
	}

	/**
	 * Follows the predecessor edges from t back towards s and collects the edges.
	 *
	 * @param s    Start node of path
	 * @param t    End node of path
	 * @param pred Array of Edges indexed by node index
	 * @return List of the edges encountered
	 */
	public static EdgeList edgesOnPath(Node s, Node t, Edge[] pred) {
		ArcFunction p = Maps.fromArray(pred);
		return edgesOnPath(s, t, p);
	}

	public static EdgeList edgesOnPath(Node s, Node t, ArcFunction pred) {
		EdgeList nl = new EdgeList();
		Edge e = (Edge) pred.get(t);
		// Edges come out in order from t backwards. Termination relies on the pred chain ending in
		// null.
		while (e != null) {
			nl.add(e);
			t = e.opposite(t);
			e = (Edge) pred.get(t);
		}
		return nl;
	}

	public static EdgeList pairPath(Graph g, Node s, Node t, boolean directed, double[] weights) {
		Edge pred[] = new Edge[g.nodeCount()];
		double dist = pairDistance(g, s, t, directed, weights, pred);
		// Unreachable t yields an empty list rather than a path.
		if (dist == Double.POSITIVE_INFINITY) return new EdgeList();
		return edgesOnPath(s, t, pred);
	}

	public static EdgeList pairPathWeighted(Graph g, Node s, Node t, boolean directed, ArcFunction weights) {
		double Weights[] = edgeWeightArray(g, weights);
		return pairPath(g, s, t, directed, Weights);
	}

	public static double pairDistance(Graph g, Node s, Node t, boolean directed, double[] weights, Edge pred[]) {
		return bidirectionalDistance(g, s, t, directed, weights, pred);
	}

	public static double pairDistanceWithSink(Graph g, Node s, Node t, boolean directed,
											  ArcFunction weights, NodeMap pred) {
		double Weights[] = edgeWeightArray(g, weights);
		Edge Pred[] = newEdgeArray(g);

		double ans = bidirectionalDistance(g, s, t, directed, Weights, Pred);
		reportEdgeValues(g, Pred, pred);
		return ans;
	}

	private static double bidirectionalDistance(Graph g, Node s, Node t, boolean directed,
												double[] weights, Edge[] pred) {

		Node terminals[] = new Node[2];
		terminals[0] = s;
		terminals[1] = t;

		double dist[][] = new double[2][g.nodeCount()];
		Edge p[][] = new Edge[2][g.nodeCount()];
		PriorityQueue pq[] = new PriorityQueue[2];
		pq[0] = new BinaryHeap(g);
		pq[1] = new BinaryHeap(g);

		pq[0].add(terminals[0], 0);
		pq[1].add(terminals[1], 0);

		// endPin 1 means the two trees have not met yet, so best is not valid. When s == t they
		// have met at distance 0.
		int endPin = (s == t) ? 0 : 1, sideToProcess = 0;
		double best = 0;
		Node next;
		double n_val, ar_val;
		Edge ar;
		Node w2;
		ArcIterator ai;

		// Alternate one pop from each side per pass. A side whose heap is empty is skipped.
		while (!pq[0].isEmpty() || !pq[1].isEmpty()) {
			for (sideToProcess = 0; sideToProcess < 2; sideToProcess++) {
				if (pq[sideToProcess].isEmpty()) continue;
				next = pq[sideToProcess].removeMin();
				int nodeNumber = next.index();
				// both trees reached next and it lies on the best path found: build the path
				if ((next == terminals[1 - sideToProcess] || p[1 - sideToProcess][nodeNumber] != null)
						&& !pq[1 - sideToProcess].contains(next)
						&& dist[0][nodeNumber] + dist[1][nodeNumber] == best) {
					Node rover = next;
					int roverNumber = rover.index();
					// Copy the s-tree chain from the meeting node back to s into pred.
					while (rover != s) {
						pred[roverNumber] = p[0][roverNumber];
						//- only need curr's ArcNumber to take us to next node
						rover = pred[roverNumber].opposite(rover);
						roverNumber = rover.index();
					}
					rover = next;
					roverNumber = rover.index();
					Edge e;
					// The t-tree stores edges toward t. They are re-recorded as the pred of the
					// farther node, so pred reads from s toward t.
					while ((e = p[1][roverNumber]) != null) {
						rover = e.opposite(rover);
						roverNumber = rover.index();
						pred[roverNumber] = e;
					}
					return best;
				}
				// In a directed graph the t side searches backwards along in-edges.
				if (directed) {
					if (sideToProcess == 0)        //s-tree
						ai = next.outEdges();
					else                            //t-tree
						ai = next.inEdges();
				} else
					ai = next.edges();

				while (ai.ok()) {
					ar = ai.edge();
					ar_val = weights[ar.index()];

					w2 = ar.opposite(next);
					int w2Number = w2.index();
					n_val = dist[sideToProcess][nodeNumber];

					n_val += ar_val;
					// A first visit is a node with a null pred that is not this side's own root.
					if (p[sideToProcess][w2Number] == null && w2 != terminals[sideToProcess]) {
						dist[sideToProcess][w2Number] = n_val;
						pq[sideToProcess].add(w2, n_val);
					} else if (n_val < dist[sideToProcess][w2Number]) {
						pq[sideToProcess].decreasePriority(w2, n_val);
						dist[sideToProcess][w2Number] = n_val;
					} else {
						ai.next();
						continue;
					}

					p[sideToProcess][w2Number] = ar;

					// A node touched by both trees is a candidate meeting point, and best keeps
					// the smallest combined distance.
					if (w2 == terminals[1 - sideToProcess]
							|| p[1 - sideToProcess][w2Number] != null) {
						if (endPin == 1
								|| dist[0][w2Number] + dist[1][w2Number] < best) {
							endPin = 0;
							best = dist[0][w2Number] + dist[1][w2Number];
						}
					}

					ai.next();
				}
			}
		}

		// Reached only if the heaps empty without a match, meaning no path. The caller's pred for
		// t is cleared.
		pred[t.index()] = null;
		return Double.POSITIVE_INFINITY;
	}

	public static boolean spfaDistances(Graph g, Node s, boolean directed, double[] weight, double dist[]) {
		Edge pred[] = new Edge[g.nodeCount()];
		return spfaTree(g, s, directed, weight, dist, pred);
	}

	public static boolean spfaWithWeights(Graph g, Node s, boolean directed,
										  ArcFunction weights, NodeMap dist, NodeMap pred) {
		double Weights[] = edgeWeightArray(g, weights);
		double Dist[] = newNodeDistances(g);
		Edge Pred[] = newEdgeArray(g);
		boolean ans = spfaTree(g, s, directed, Weights, Dist, Pred);
		reportNodeValues(g, Dist, dist);
		reportEdgeValues(g, Pred, pred);
		return ans;
	}

	private static double[] nodeWeightArray(Graph g, ArcFunction nwts) {
		double NoWts[] = new double[g.nodeCount()];
		NodeIterator ni = g.nodes();
		while (ni.ok()) {
			Node n = ni.node();
			NoWts[n.index()] = nwts.getDouble(n);
			ni.next();
		}
		return NoWts;
	}

	private static double[] edgeWeightArray(Graph g, ArcFunction weights) {
		double Weights[] = new double[g.edgeCount()];
		ArcIterator ai = g.edges();
		while (ai.ok()) {
			Edge e = ai.edge();
			Weights[e.index()] = weights.getDouble(e);
			ai.next();
		}
		return Weights;
	}

	private static double[] newNodeDistances(Graph g) {
		// Zero-filled. Callees overwrite every entry.
		return new double[g.nodeCount()];
	}

	private static Edge[] newEdgeArray(Graph g) {
		return new Edge[g.nodeCount()];
	}

	private static void reportNodeValues(Graph g, double value[], NodeMap depths) {
		NodeIterator ni = g.nodes();
		while (ni.ok()) {
			Node n = ni.node();
			depths.setDouble(n, value[n.index()]);
			ni.next();
		}
	}

	private static void reportEdgeValues(Graph g, Edge value[], NodeMap pred) {
		NodeIterator ni = g.nodes();
		while (ni.ok()) {
			Node n = ni.node();
			// Each node's entry is its predecessor edge, or null for the source and unreached
			// nodes.
			pred.set(n, value[n.index()]);
			ni.next();
		}
	}
}
