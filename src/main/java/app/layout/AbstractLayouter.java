/*
 * Declares the two steps every layouter supplies, testing a graph and laying it out, and holds
 * three switches for side steps.
 */
package app.layout;

/**
 * The base of the layouters: a layouter that can lay out a graph does so in
 * doLayout. The flags tell which steps beside its own a layouter wants.
 */
public abstract class AbstractLayouter {
  /**
   * All three start on and change only through their setters; being protected, subclasses can read
   * them directly.
   */
  protected boolean componentLayoutEnabled = true;
  protected boolean selfLoopLayoutEnabled = true;
  protected boolean parallelEdgeLayoutEnabled = true;

  public abstract boolean canLayout(LayoutGraph graph);

  public abstract void doLayout(LayoutGraph graph);

  public void setComponentLayoutEnabled(boolean enabled) {
    componentLayoutEnabled = enabled;
  }

  public void setSelfLoopLayoutEnabled(boolean enabled) {
    selfLoopLayoutEnabled = enabled;
  }

  public void setParallelEdgeLayoutEnabled(boolean enabled) {
    parallelEdgeLayoutEnabled = enabled;
  }
}
