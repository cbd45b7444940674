package app.graph;

/**
 * An unchecked exception carrying only a message.
 */
public class GraphException extends RuntimeException {
  public GraphException(String message) {
    super(message);
  }
}
