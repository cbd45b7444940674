// Stand-in for the diagram editor that hosts the app.draw helpers: a control point of a path.
package app.draw;

public class Point {
  BasePath path;
  private double x;
  private double y;
  boolean selected;

  public Point(BasePath path, double x, double y) {
    this.path = path;
    this.x = x;
    this.y = y;
  }

  public double x() {
    return x;
  }

  public double y() {
    return y;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
