/*
 * A mouse adapter bound to a Tool, which reaches the tool's editor for hit tests and for
 * converting screen coordinates by the zoom. Every editor() call also points Popups at that
 * editor, so menus show on the component that was used last.
 */
package app.draw;

import java.awt.event.MouseAdapter;

/***************************************************************************
* The base of the mouse interactions of a tool.
*/

public class Interaction extends MouseAdapter {
    private Tool tool;

    /**
     * Leaves tool null; editor() and everything built on it need a tool.
     */
    public Interaction()
    {
    }

    public Interaction(Tool tool)
    {
        this.tool = tool;
    }

    /** The editor of the tool; Popups shows its menus there from now on. */
    public Editor editor()
    {
        Popups.editor = tool.editor;
        return tool.editor;
    }

    /** Ends the gesture: the tool is free for the next one. */
    public void finishGesture()
    {
        tool.finishedGestures++;
    }

    /** What lies at the diagram place (x, y). */
    public Hit hitAt(double x, double y)
    {
        return editor().hitAt(x, y);
    }

    /** The diagram x of a screen x. */
    public double toX(int x)
    {
        // Screen to diagram: at zoom 2, screen x 50 gives 25.0.
        return x / editor().zoom;
    }

    public double toY(int y)
    {
        return y / editor().zoom;
    }
}
