/*
 * Ties interactions to their editor; finishedGestures only grows, by one per
 * Interaction.finishGesture call.
 */
package app.draw;

/***************************************************************************
* A tool of an editor, whose interactions each own a gesture from a mouse
* press until it is finished.
*/

public class Tool {
    Editor editor;
    /** The gestures finished so far. */
    int finishedGestures;

    public Tool(Editor editor)
    {
        this.editor = editor;
    }
}
