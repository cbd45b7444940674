/*
 * A mutable node rectangle kept as corner and size; both constructors put the corner at the
 * origin, and the no-argument one also leaves the size zero.
 */
package app.layout;

/**
 * The box of a node: its upper left corner and its size.
 */
public class NodeBox {
  private double x;
  private double y;
  private double width;
  private double height;

  public NodeBox() {
  }

  public NodeBox(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  /**
   * Keeps the corner; LayoutGraph.setSize re-centres afterwards.
   */
  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
