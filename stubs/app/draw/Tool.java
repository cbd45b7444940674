// Stand-in for the diagram editor that hosts the app.draw helpers: a tool of an editor, whose
// interactions each own a gesture from a mouse press until it is finished.
package app.draw;

public class Tool {
  Editor editor;
  /** The gestures finished so far. */
  int finishedGestures;

  public Tool(Editor editor) {
    this.editor = editor;
  }
}
