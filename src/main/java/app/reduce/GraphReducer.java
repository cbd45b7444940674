/*
 * Hides the flagged edges of the workspace graph and later reinserts them one by one into the
 * embedding, next to an out-edge of their source where one exists. collectFlagged must run before
 * mergeParallel, since only the former fills the pending list they share and only the latter
 * empties it.
 */
package app.reduce;

import app.graph.ArcIterator;
import app.graph.Edge;
import app.graph.EdgeList;
import app.graph.Graph;

public class GraphReducer  {
    private EmbeddingGraph workspace;

    public GraphReducer( EmbeddingGraph workspace ) {
        this.workspace = workspace;
    }


    /**
     * Flagged edges hidden by collectFlagged, waiting to be reinserted by mergeParallel.
     */
    private EdgeList  pending = new EdgeList();

    public void collectFlagged() {
        Graph     g = workspace.getGraph();
        ArcIterator it = g.edges();
        while ( it.ok() ) {
            if(  it.edge().isFlagged() ) {
                pending.add( it.edge() );
                g.hideEdge( it.edge() );
            }
            it.next();
        }
    }

    public void mergeParallel() {
        Graph   g = workspace.getGraph();
        ArcIterator     it = pending.edges();
        while( it.ok() ) {
            Edge    e = it.edge();
            // A source with no visible out-edge has no neighbour to sit next to, so the edge is
            // inserted plainly.
            if( e.source().outDegree() == 0 )  {
                g.unhideEdge( e );
                workspace.insertEdge( e );
                workspace.update();

            } else {
                // put the edge back next to an out-edge of its source, preferring one of type 1
                Edge    candidate = null;
                ArcIterator     itj = e.source().outEdges();
                while( itj.ok() ) {
                    if( candidate == null ) {
                        candidate = itj.edge();
                    }
                    // Each type-1 edge overwrites the choice, so the last one wins: with out-edges
                    // a (type 0), b (type 1), c (type 1) the candidate is c, and with no type-1
                    // edge it stays the first out-edge.
                    if( workspace.getEdgeInfo( itj.edge() ).getStyle().getType() == 1 ) {
                        candidate = itj.edge();
                    }
                    itj.next();
                }
                g.unhideEdge( e );
                workspace.insertEdgeNextTo( candidate, e );
                workspace.normalize();
                workspace.update();
            }
            it.next();
        }
        // Clearing lets a later collectFlagged start a fresh batch; otherwise edges already
        // reinserted would be inserted again.
        pending.clear();
    }
}
