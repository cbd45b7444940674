/*
 * Holds one element and its two neighbour links; the fields are package-private so that the list,
 * the cursors, Edge, Node and Graph link cells directly.
 */
package app.graph;

/**
 * A cell of a ComponentList. A removed cell keeps its links, so a walk that
 * stands on it can still step on.
 */
public class ListCell {
  Object info;
  ListCell next;
  ListCell prev;

  ListCell(Object info) {
    this.info = info;
  }

  public Object getInfo() {
    return info;
  }

  public ListCell next() {
    return next;
  }

  public ListCell prev() {
    return prev;
  }
}
