/*
 * Wraps one side code in an immutable object; the private constructor runs only for the five
 * shared instances in STYLES, so fromByte returns the same object for a code every time. The style
 * of each edge end comes from the graph's data providers under the start and end port keys.
 */
package app.layout;

import app.graph.ArcFunction;
import app.graph.Edge;

/**
 * Where an edge end meets its node in a layered drawing whose edges run
 * downward. The sides are named as seen along that flow: TOP is the upper
 * side, LEFT the side at the larger x and RIGHT the one at the smaller x;
 * CENTER is the lower side, where edges leave by default, and NONE leaves the
 * end where the router puts it.
 */
public class PortStyle {
  public static final byte NONE = 0;
  public static final byte TOP = 1;
  public static final byte CENTER = 2;
  public static final byte LEFT = 3;
  public static final byte RIGHT = 4;

  private static final PortStyle[] STYLES = {new PortStyle(NONE), new PortStyle(TOP),
      new PortStyle(CENTER), new PortStyle(LEFT), new PortStyle(RIGHT)};

  private byte side;

  private PortStyle(byte side) {
    this.side = side;
  }

  public static PortStyle fromByte(byte side) {
    // The code is the index: 0 to 4 give NONE to RIGHT, and any other byte throws
    // ArrayIndexOutOfBoundsException.
    return STYLES[side];
  }

  /** The style of the source end of e under GraphKeys.START_PORT_KEY, or null. */
  public static PortStyle startOf(LayoutGraph graph, Edge e) {
    return of(graph.getDataProvider(GraphKeys.START_PORT_KEY), e);
  }

  /** The style of the target end of e under GraphKeys.END_PORT_KEY, or null. */
  public static PortStyle endOf(LayoutGraph graph, Edge e) {
    return of(graph.getDataProvider(GraphKeys.END_PORT_KEY), e);
  }

  private static PortStyle of(ArcFunction styles, Edge e) {
    // Null when the graph has no such provider; otherwise the provider's value for e, cast to
    // PortStyle.
    return styles == null ? null : (PortStyle) styles.get(e);
  }

  public boolean isNone() {
    return side == NONE;
  }

  public boolean isTop() {
    return side == TOP;
  }

  public boolean isCenter() {
    return side == CENTER;
  }

  public boolean isLeft() {
    return side == LEFT;
  }

  public boolean isRight() {
    return side == RIGHT;
  }
}
