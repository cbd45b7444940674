// Stand-in for the diagram editor that hosts the app.draw helpers: the base of the mouse
// interactions of a tool.
package app.draw;

import java.awt.event.MouseAdapter;

public class Interaction extends MouseAdapter {
  private Tool tool;

  public Interaction() {
  }

  public Interaction(Tool tool) {
    this.tool = tool;
  }

  public Editor editor() {
    return tool.editor;
  }

  /** Ends the gesture: the tool is free for the next one. */
  public void finishGesture() {
    tool.finishedGestures++;
  }

  /** What lies at the diagram place (x, y). */
  public Hit hitAt(double x, double y) {
    return editor().hitAt(x, y);
  }

  /** The diagram x of a screen x. */
  public double toX(int x) {
    return x / editor().zoom;
  }

  public double toY(int y) {
    return y / editor().zoom;
  }
}
