/*
 * A doubly linked list of ListCell objects with head, tail and size. Every insertion goes through
 * insertBefore(Object, ListCell) and every removal through removeCell, and these are the places
 * that keep the three fields consistent. Elements are matched by identity, not equals. Cursors
 * walk a copy of the cells, and sortBy relinks the cells it already has, so cells held elsewhere,
 * such as an Edge's, stay valid.
 */
package app.graph;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A doubly linked list of objects. add, addLast and push work like those of
 * java.util.LinkedList: push puts in front and pop takes the first element.
 */
public class ComponentList {
  private ListCell head;
  private ListCell tail;
  private int size;

  public ComponentList() {
  }

  /** A list of the elements the cursor runs over, from its place on. */
  public ComponentList(ListCursor c) {
    // Uses up the cursor, leaving it past its last element.
    add(c);
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public void clear() {
    head = tail = null;
    size = 0;
  }

  public ListCell firstCell() {
    return head;
  }

  public Object first() {
    return head == null ? null : head.info;
  }

  public Object last() {
    return tail == null ? null : tail.info;
  }

  public ListCell add(Object o) {
    // The same as addLast: appends.
    return insertBefore(o, (ListCell) null);
  }

  /** Adds what the cursor runs over, from its place on. */
  public void add(ListCursor c) {
    while (c.ok()) {
      add(c.current());
      c.next();
    }
  }

  public ListCell addLast(Object o) {
    return insertBefore(o, (ListCell) null);
  }

  public ListCell addFirst(Object o) {
    return insertAfter(o, (ListCell) null);
  }

  public ListCell push(Object o) {
    return addFirst(o);
  }

  /** Removes the first element and returns it, or null when the list is empty. */
  public Object pop() {
    if (head == null) {
      return null;
    }
    Object o = head.info;
    removeCell(head);
    return o;
  }

  /** Inserts o before the cell, or at the end when the cell is null. */
  public ListCell insertBefore(Object o, ListCell cell) {
    // Into an empty list, with cell null: prev is tail, which is null, so the new cell becomes
    // both head and tail, and size becomes 1.
    ListCell c = new ListCell(o);
    c.next = cell;
    c.prev = cell == null ? tail : cell.prev;
    // No previous cell means the new cell is the new head, whether the list was empty or cell was
    // the head.
    if (c.prev == null) {
      head = c;
    } else {
      c.prev.next = c;
    }
    if (cell == null) {
      tail = c;
    } else {
      cell.prev = c;
    }
    size++;
    return c;
  }

  /** Inserts o after the cell, or in front when the cell is null. */
  public ListCell insertAfter(Object o, ListCell cell) {
    // After a cell is before its next one; a null cell gives before head, which is in front, or at
    // the end of an empty list.
    return insertBefore(o, cell == null ? head : cell.next);
  }

  /** Inserts o before the element at index i, or at the end when there is none. */
  public ListCell insertBefore(Object o, int i) {
    // cellAt gives null out of range, so insertBefore(o, 5) on a 3-element list appends.
    return insertBefore(o, cellAt(i));
  }

  /** Inserts o after the element at index i, or in front when there is none. */
  public ListCell insertAfter(Object o, int i) {
    // An out-of-range index such as -1 puts o in front.
    return insertAfter(o, cellAt(i));
  }

  /**
   * c must be in this list; its own next and prev stay set, which Graph relies on to renumber the
   * cells after it.
   */
  public void removeCell(ListCell c) {
    if (c.prev == null) {
      head = c.next;
    } else {
      c.prev.next = c.next;
    }
    if (c.next == null) {
      tail = c.prev;
    } else {
      c.next.prev = c.prev;
    }
    size--;
  }

  public boolean remove(Object o) {
    ListCell c = findCell(o);
    if (c != null) {
      removeCell(c);
    }
    return c != null;
  }

  /** Removes the element the cursor stands on. */
  public void remove(ListCursor c) {
    // Takes the cell from the cursor's copy at pos, so pos must be in range.
    removeCell(c.cells[c.pos]);
  }

  public ListCell findCell(Object o) {
    for (ListCell c = head; c != null; c = c.next) {
      // Identity test: an equal but distinct object is not found.
      if (c.info == o) {
        return c;
      }
    }
    return null;
  }

  /** The index of o, or -1 when o is not in the list. */
  public int positionOf(Object o) {
    int i = 0;
    for (ListCell c = head; c != null; c = c.next, i++) {
      if (c.info == o) {
        return i;
      }
    }
    return -1;
  }

  /** The element at index i, or null when there is none. */
  public Object elementAt(int i) {
    ListCell c = cellAt(i);
    return c == null ? null : c.info;
  }

  ListCell cellAt(int i) {
    // A negative index gives null, and so does an index past the end, once the walk runs off.
    ListCell c = i < 0 ? null : head;
    for (; c != null && i > 0; i--) {
      c = c.next;
    }
    return c;
  }

  public ListCursor cursor() {
    return new ListCursor(this);
  }

  public Object[] toArray() {
    return toArray(new Object[size]);
  }

  /**
   * a needs room for size elements; it is returned as filled.
   */
  public Object[] toArray(Object[] a) {
    int i = 0;
    for (ListCell c = head; c != null; c = c.next) {
      a[i++] = c.info;
    }
    return a;
  }

  /** Sorts the list stably; the cells stay the same, only their order changes. */
  public void sortBy(final Comparator comp) {
    ListCell[] cells = new ListCell[size];
    int i = 0;
    for (ListCell c = head; c != null; c = c.next) {
      cells[i++] = c;
    }
    // Sorting an object array with Arrays.sort is stable, so equal elements keep their order.
    Arrays.sort(cells, new Comparator() {
      public int compare(Object a, Object b) {
        return comp.compare(((ListCell) a).info, ((ListCell) b).info);
      }
    });
    // clear zeroes size, so the size is restored once the cells are relinked.
    clear();
    for (i = 0; i < cells.length; i++) {
      // Cleared so that the last cell ends the list.
      cells[i].next = null;
      cells[i].prev = tail;
      if (tail == null) {
        head = cells[i];
      } else {
        tail.next = cells[i];
      }
      tail = cells[i];
    }
    size = cells.length;
  }

  /** Moves all elements of the other list to the end of this one. */
  public void splice(ComponentList other) {
    if (other.head == null) {
      return;
    }
    // Moves whole cells across in constant time, whatever the length of other.
    other.head.prev = tail;
    if (tail == null) {
      head = other.head;
    } else {
      tail.next = other.head;
    }
    tail = other.tail;
    size += other.size;
    // Emptied so that the moved cells belong to one list only.
    other.clear();
  }
}
