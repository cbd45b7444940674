/*
 * Shows menus on the component of the editor that Interaction.editor last set. Diagram coordinates
 * are scaled by zoom: (10, 5) at zoom 2 shows at (20, 10).
 */
package app.draw;

import javax.swing.JPopupMenu;

/***************************************************************************
* Shows pop up menus on the component of the editor whose interaction
* asked last.
*/

public class Popups {
    /** The editor whose interaction asked for it last. */
    static Editor editor;

    /** Shows the menu at the diagram place (x, y). */
    public static void show(JPopupMenu menu, double x, double y)
    {
        // editor is null until some Interaction.editor call has run.
        menu.show(editor.component, (int) (x * editor.zoom), (int) (y * editor.zoom));
    }
}
