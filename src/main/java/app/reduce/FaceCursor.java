/*
 * Iterates the face list that EmbeddingGraph.faces() hands over; face() casts ListCursor's current
 * element to that face's edge list.
 */
package app.reduce;

import app.graph.ComponentList;
import app.graph.EdgeList;
import app.graph.ListCursor;

/**
 * Walks the faces of an embedding; each face is the list of its edges.
 */
public class FaceCursor extends ListCursor {
    FaceCursor(ComponentList faces) {
        super(faces);
    }

    public EdgeList face() {
        return (EdgeList) current();
    }
}
