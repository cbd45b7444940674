// Stand-in for the diagram editor that hosts the app.draw helpers: shows pop up menus on the
// component of the editor that was made last.
package app.draw;

import javax.swing.JPopupMenu;

public class Popups {
  static Editor editor;

  /** Shows the menu at the diagram place (x, y). */
  public static void show(JPopupMenu menu, double x, double y) {
    menu.show(editor.component, (int) (x * editor.zoom), (int) (y * editor.zoom));
  }
}
