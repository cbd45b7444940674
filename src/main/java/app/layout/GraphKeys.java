package app.layout;

/**
 * Keys of the data providers a graph may carry.
 */
public class GraphKeys {
  /** The nodes a layout is to treat as a set (read as booleans). */
  public static final Object NODE_SET_KEY = "GraphKeys.NODE_SET";
}
