/*
 * Static steps around a path's outline: clear empties the given GeneralPath, and build hands back
 * the very object it was given.
 */
package app.draw;

import java.awt.geom.GeneralPath;

/***************************************************************************
* The steps around building the shape of a path.
*/

public class ShapeUtil {
    /** Empties the shape of the path. */
    public static void clear(BasePath path, GeneralPath shape)
    {
        shape.reset();
    }

    /** The shape the path keeps once its outline is drawn into shape: that outline itself. */
    public static GeneralPath build(BasePath path, GeneralPath shape)
    {
        return shape;
    }
}
