package app.draw;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import app.graph.Edge;
import app.graph.Node;

/***********************************************************************
* An abstract base class for handling pop up menus.  Subclasses
* override methods such as menuForTable() to create and initialize
* the menu for the object under the mouse.
*/

public abstract class PopupHandler extends Interaction {
    private PopupMenuListener popupListener;

    /**
     * Starts true so the first finishGesture is swallowed and only resets the flag.
     */
    private boolean ignoreRelease = true;
    private boolean popupShown = false;
    private boolean tracking = true;

    //----------------------------------------------------------------------
    //Constructors

    public PopupHandler() { }
    public PopupHandler(Tool t) { super(t); }

    //----------------------------------------------------------------------
    //Methods

    public void mousePressed(MouseEvent mev)
    {
        // Both checks are needed because the platform popup trigger may fire on press or on
        // release. The right button test catches the press case consistently.
        if (mev.isPopupTrigger() || SwingUtilities.isRightMouseButton(mev)) {
            showPopupAt(toX(mev.getX()), toY(mev.getY()));
        }
        // A popup now owns the gesture. The matching mouse release must not finish it; the menu's
        // invisible callback does that instead.
        if (popupShown) {
            ignoreRelease = true;
        }
    }

    public void finishGesture()
    {
        // Every call clears the flag, so only one finishGesture is ever skipped per set.
        if (!ignoreRelease) super.finishGesture();
        ignoreRelease = false;
    }

    public void mouseReleased(MouseEvent mev)
    {
        finishGesture();
    }

    // Figures out what was under mouse position and creates an appropriate
    // menu, then pops up the menu.
    void showPopupAt(double x, double y)
    {
        // Set before any menu is built. Each empty or null menu branch clears it again and
        // finishes the gesture at once, because no close callback will ever arrive.
        popupShown = true;
        final Editor editor = editor();
        PopupMenuListener listener = new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent pme) { }
            public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {}
            public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
                // Closing the menu, whether chosen or cancelled, ends the gesture. By then
                // ignoreRelease has been reset by the release, so the base finishGesture runs.
                popupShown = false;
                finishGesture();
            }
        };
        Hit h = hitAt(x, y);
        Node tn = h.node();
        // With several items selected the table menu is skipped, and the lookup falls through to
        // point, group, label and background menus.
        if (tn != null && editor.selection().size() <= 1) {
            JPopupMenu menu = menuForTable(tn);
            if ( (menu == null) || (menu.getComponentCount() == 0) ) {
                popupShown = false;
                finishGesture();
            } else {
                menu.addPopupMenuListener(listener);
                // When tracking, the object under the mouse is selected inside one begin/end
                // change, so the change is reported as a single update before the menu appears.
                if (tracking) {
                    editor.beginChange();
                    editor.setSelected(tn, true);
                    editor.endChange();
                }
            Popups.show(menu, x, y);
            }
            return;
        }
        // no table under cursor, see if any point there
        Point point = h.point();
        if (point != null) {
            JPopupMenu menu = menuForPoint(point);
            if ( (menu == null) || (menu.getComponentCount() == 0) ) {
                popupShown = false;
                finishGesture();
            } else {
                menu.addPopupMenuListener(listener);
                if (tracking) {
                    editor.beginChange();
                    point.setSelected(true);
                    editor.endChange();
                }
            Popups.show(menu, x, y);
            }
            return;
        }
        // no point under cursor, see if there's a table group
        Edge group = h.edge();
        if (group != null) {
            JPopupMenu menu = menuForGroup(group);
            if ( (menu == null) || (menu.getComponentCount() == 0) ) {
                popupShown = false;
                finishGesture();
            } else {
                menu.addPopupMenuListener(listener);
                if (tracking) {
                    editor.beginChange();
                    editor.setSelected(group, true);
                    editor.endChange();
                }
            Popups.show(menu, x, y);
            }
            return;
        }
        // no group under cursor, see if there is a label
        Label label = h.label();
        if (label != null) {
            JPopupMenu menu = menuForLabel(label);
            if ( (menu == null) || (menu.getComponentCount() == 0) ) {
                popupShown = false;
                finishGesture();
            } else {
                menu.addPopupMenuListener(listener);
                if (tracking) {
                    editor.beginChange();
                    label.handle().setSelected(true);
                    editor.endChange();
                }
            Popups.show(menu, x, y);
            }
            return;
        }
        // nothing under cursor: use the canvas menu in canvas mode,
        // otherwise the blank area menu
        JPopupMenu menu;
        // The background menus never change the selection.
        if (editor.isCanvasMode()) {
            menu = menuForCanvas(x, y);
        } else {
            menu = menuForBlankArea(x, y);
        }
        if ( (menu == null) || (menu.getComponentCount() == 0) ) {
            popupShown = false;
            finishGesture();
        } else {
            menu.addPopupMenuListener(listener);
            Popups.show(menu, x, y);
        }
    }

    // Override this method to provide a menu to manipulate t, which
    // is the table under consideration.  You may want to allow
    // commands to apply to other selected tables.
    public JPopupMenu menuForTable(Node t) { return new JPopupMenu(); }

    // Override this method to provide a menu to manipulate p, which
    // is the point under consideration.  You may want to allow
    // commands to apply to other selected points.
    public JPopupMenu menuForPoint(Point p) { return new JPopupMenu(); }

    // Override this method to provide a menu to manipulate group, which
    // is the object under consideration.  You may want to allow
    // commands to apply to other selected group.
    public JPopupMenu menuForGroup(Edge group) { return new JPopupMenu(); }

    // Override this method to provide a menu to manipulate canvas at x, y.
    // This function is only called in canvas mode when not hovering over
    // anything more interesting.
    public JPopupMenu menuForCanvas(double x, double y) { return new JPopupMenu(); }
    // Context menu for an empty spot when not in canvas mode
    public JPopupMenu menuForBlankArea(double x, double y) { return new JPopupMenu(); }

    // Override this method to provide a menu to manipulate label, which
    // is the object under consideration.  You may want to allow
    // commands to apply to other selected labels.
    public JPopupMenu menuForLabel(Label label) { return new JPopupMenu(); }

    /**
     * When false, opening a popup leaves the current selection unchanged.
     */
    public void setTracking(boolean flag) { tracking = flag; }
    public boolean isTracking() { return tracking; }
}
