package app.layout;

/**
 * Keys of the data providers a graph may carry.
 */
public class GraphKeys {
  /** The nodes a layout is to treat as a set (read as booleans). */
  public static final Object NODE_SET_KEY = "GraphKeys.NODE_SET";
  /** The PortStyle of the source end of each edge. */
  public static final Object START_PORT_KEY = "GraphKeys.START_PORT";
  /** The PortStyle of the target end of each edge. */
  public static final Object END_PORT_KEY = "GraphKeys.END_PORT";
}
