/*
 * Copies the list's cells into an array when made, and pos indexes that array from 0. next and
 * prev move freely, and ok tells whether pos is in range.
 */
package app.graph;

/**
 * Walks the cells a list held when the cursor was made, so the list may
 * change during the walk.
 */
public class ListCursor {
  ListCell[] cells;
  int pos;

  protected ListCursor(ComponentList list) {
    cells = new ListCell[list.size()];
    int i = 0;
    for (ListCell c = list.firstCell(); c != null; c = c.next) {
      cells[i++] = c;
    }
  }

  public boolean ok() {
    return pos >= 0 && pos < cells.length;
  }

  public void next() {
    pos++;
  }

  public void prev() {
    pos--;
  }

  public void toFirst() {
    pos = 0;
  }

  public void toLast() {
    pos = cells.length - 1;
  }

  public int size() {
    return cells.length;
  }

  public Object current() {
    // Only valid while ok; it reads the cell's element, even if the cell has since left the list.
    return cells[pos].info;
  }
}
