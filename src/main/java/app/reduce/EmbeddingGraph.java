/*
 * Keeps a planar embedding whose edges come in reverse pairs, with each node's edge order as its
 * rotation. computeFaces follows turn from every paired edge to split the paired edges into faces,
 * and records each edge's face in faceOf. insertEdge, insertEdgeNextTo and normalize change edges
 * and rotations but never faces, so faces stay as last computed until update or computeFaces runs.
 */
package app.reduce;

import app.graph.ArcIterator;
import app.graph.ComponentList;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeMap;

/**
 * A planar embedding of a graph. Each edge has a reverse edge in the graph, so
 * every edge stands for one side of a line; the order of the edges around a
 * node (Node.sortEdges) gives the rotation of the edges that leave it. A face
 * is the cycle of edges met by turning, at the end of each edge, to the edge
 * that follows its reverse in the rotation there.
 */
public class EmbeddingGraph {
    private Graph graph;
    private EdgeMap reverse;
    private EdgeMap infos;
    private EdgeMap faceOf;
    NodeMap topEdges;
    NodeMap bottomEdges;
    private ComponentList faces = new ComponentList();
    EdgeList outerFace;

    public EmbeddingGraph(Graph graph) {
        this.graph = graph;
        reverse = graph.createEdgeMap();
        infos = graph.createEdgeMap();
        faceOf = graph.createEdgeMap();
        topEdges = graph.createNodeMap();
        bottomEdges = graph.createNodeMap();
    }

    public Graph getGraph() {
        return graph;
    }

    /** Creates the reverse of the edge in the graph. */
    public Edge createReverseEdge(Edge e) {
        Edge r = graph.createEdge(e.target(), e.source());
        reverse.set(e, r);
        reverse.set(r, e);
        return r;
    }

    public Edge getReverseEdge(Edge e) {
        return (Edge) reverse.get(e);
    }

    /** Takes a new edge of the graph into the embedding with an info of its own. */
    public void addEdge(Edge e) {
        infos.set(e, new EdgeInfo());
    }

    public EdgeInfo getEdgeInfo(Edge e) {
        if (infos.get(e) == null) {
            addEdge(e);
        }
        return (EdgeInfo) infos.get(e);
    }

    /** Gives the edge a reverse edge if it has none; both come last around their nodes. */
    public void insertEdge(Edge e) {
        if (getReverseEdge(e) == null) {
            createReverseEdge(e);
        }
    }

    /**
     * Moves e right behind at in the rotation of their common source, and the
     * reverse of e, made here if it has none, into a corner at the target of e
     * on the face of the reverse of at, so that e splits that face in two.
     */
    public void insertEdgeNextTo(Edge at, Edge e) {
        insertEdge(e);
        moveBehind(at, e);
        // The face comes from the faces last computed, so it reflects the embedding before this
        // insertion. When the reverse of at is in no face, only the move at the source is done.
        EdgeList face = faceOf(getReverseEdge(at));
        if (face != null) {
            for (ArcIterator it = face.edges(); it.ok(); it.next()) {
                // The first edge of that face that ends at the target of e marks the corner. Its
                // reverse and the reverse of e both leave that target, so moveBehind can reorder
                // them there.
                if (it.edge().target() == e.target()) {
                    moveBehind(getReverseEdge(it.edge()), getReverseEdge(e));
                    return;
                }
            }
        }
    }

    /** Moves e right behind at in the rotation of their common source. */
    private void moveBehind(Edge at, Edge e) {
        // order lists the source's edges as they stand, with e taken from its old place and put
        // right after at; the rank comparator set to this list then drives sortEdges.
        EdgeList order = new EdgeList();
        for (ArcIterator it = at.source().edges(); it.ok(); it.next()) {
            if (it.edge() != e) {
                order.add(it.edge());
            }
            if (it.edge() == at) {
                order.add(e);
            }
        }
        Planarizer2.EdgeRankComparator rank = new Planarizer2.EdgeRankComparator();
        rank.setEdgeSet(order);
        at.source().sortEdges(rank);
    }

    /** Gives every edge of the graph that has no reverse edge one. */
    public void normalize() {
        // Reverse edges made during this loop already have their reverse set, so insertEdge leaves
        // them alone if the iteration reaches them.
        for (ArcIterator it = graph.edges(); it.ok(); it.next()) {
            insertEdge(it.edge());
        }
    }

    /** Computes the faces again; the outer face is the new face of its first edge. */
    public void update() {
        Edge first = outerFace == null ? null : outerFace.firstEdge();
        computeFaces();
        // computeFaces cleared outerFace, so it stays null when there was no outer face before or
        // its first edge is no longer in the graph.
        if (first != null && graph.containsEdge(first)) {
            setOuterFace(faceOf(first));
        }
    }

    /** Computes the faces of the edges in the graph whose reverse is in the graph too. */
    public void computeFaces() {
        faces.clear();
        outerFace = null;
        faceOf = graph.createEdgeMap();
        for (ArcIterator it = graph.edges(); it.ok(); it.next()) {
            Edge e = it.edge();
            // An edge whose reverse is missing, or is not in the graph, gets no face, and faceOf
            // returns null for it.
            if (faceOf.get(e) != null || !paired(e)) {
                continue;
            }
            EdgeList face = new EdgeList();
            // The walk stops at the first edge that already has a face. For a single edge u to v
            // with its reverse, turning from the edge gives the reverse, and turning from the
            // reverse gives the edge again, so the face holds both.
            for (Edge d = e; faceOf.get(d) == null; d = turn(d)) {
                face.add(d);
                faceOf.set(d, face);
            }
            faces.add(face);
        }
    }

    private boolean paired(Edge e) {
        return getReverseEdge(e) != null && graph.containsEdge(getReverseEdge(e));
    }

    /** The edge that follows the reverse of d around the end of d. */
    private Edge turn(Edge d) {
        Edge back = getReverseEdge(d);
        Edge next = null;
        Edge first = null;
        boolean found = false;
        // Only paired edges leaving the end of d count, and the loop ends once the edge after back
        // is found. If back is the last such edge, or is not among them, the first is returned.
        // With out-edges a, b, c in that order and back c, the result is a.
        for (ArcIterator it = d.target().edges(); it.ok() && next == null; it.next()) {
            Edge e = it.edge();
            if (e.source() != d.target() || !paired(e)) {
                continue;
            }
            if (first == null) {
                first = e;
            }
            if (found) {
                next = e;
            }
            found = found || e == back;
        }
        return next == null ? first : next;
    }

    public FaceCursor faces() {
        return new FaceCursor(faces);
    }

    public EdgeList faceOf(Edge e) {
        return (EdgeList) faceOf.get(e);
    }

    public void setOuterFace(EdgeList face) {
        outerFace = face;
    }

    /** The edge at the top of the node, the reverse of an edge that comes in from above. */
    public void setTopEdge(Node n, Edge e) {
        topEdges.set(n, e);
    }

    /** The edge that leaves the node at its bottom. */
    public void setBottomEdge(Node n, Edge e) {
        bottomEdges.set(n, e);
    }

    /** What the embedding keeps about an edge. */
    public static class EdgeInfo {
        private EdgeStyle style = new EdgeStyle();

        public EdgeStyle getStyle() {
            return style;
        }
    }

    /** How an edge is drawn; its type tells a kind of edge apart. */
    public static class EdgeStyle {
        int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
