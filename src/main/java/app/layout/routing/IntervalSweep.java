/*
 * Assigns parallel segments that cross one interval to lanes, so that segments overlapping along
 * their run, or closer than gap, never share a lane, and then spreads the lanes evenly across the
 * interval. Calls go in order: addInterval resets the segment list and lane count, addEdge records
 * each segment's low and high end along its run, and finish sorts and assigns lanes. Only after
 * finish do count, lane and getCoordinate give the results of that sweep.
 */
package app.layout.routing;

import app.geom.Point;
import app.graph.Edge;
import app.graph.EdgeMap;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * Lanes for the segments of edges that run across an interval: segments that
 * overlap get different lanes. Each addInterval starts a new sweep.
 */
public class IntervalSweep {
  /** Segments closer than this share no lane. */
  private double gap;
  /** The room kept free at both ends of the interval. */
  private double margin;
  private double from;
  private double to;
  private boolean alongX;
  /**
   * Segments of the current sweep in the order they were added; edges() returns them in this
   * order, not in lane order.
   */
  private Vector edges = new Vector();
  private EdgeMap low = new EdgeMap();
  private EdgeMap high = new EdgeMap();
  private EdgeMap lanes = new EdgeMap();
  private int count;

  public IntervalSweep(double gap, double margin) {
    this.gap = gap;
    this.margin = margin;
  }

  /**
   * Starts a sweep over the interval from to to. Kind 0 has vertical lanes
   * across x, for segments that run along y; kind 1 has horizontal lanes, for
   * segments that run along x.
   */
  public void addInterval(double from, double to, byte kind) {
    this.from = from;
    this.to = to;
    alongX = kind == 1;
    edges.clear();
    count = 0;
  }

  /** Adds the segment of e that runs from s to t. */
  public void addEdge(Edge e, Point s, Point t) {
    double a = alongX ? s.getX() : s.getY();
    double b = alongX ? t.getX() : t.getY();
    low.setDouble(e, Math.min(a, b));
    high.setDouble(e, Math.max(a, b));
    edges.add(e);
  }

  /** Gives each segment, taken by where it starts, the first lane it fits in. */
  public void finish() {
    Object[] sorted = edges.toArray();
    Arrays.sort(sorted, new Comparator() {
      public int compare(Object a, Object b) {
        return Double.compare(low.getDouble(a), low.getDouble(b));
      }
    });
    double[] laneEnds = new double[sorted.length];
    count = 0;
    for (int i = 0; i < sorted.length; i++) {
      Edge e = (Edge) sorted[i];
      int lane = 0;
      // Lane i stays taken while its last segment ends within gap of this start. With gap 5, a
      // lane ending at 10 takes no segment starting at 15 or below, but does take one starting at
      // 16.
      while (lane < count && laneEnds[lane] + gap >= low.getDouble(e)) {
        lane++;
      }
      count = Math.max(count, lane + 1);
      laneEnds[lane] = high.getDouble(e);
      lanes.setInt(e, lane);
    }
  }

  /** The number of lanes the last sweep took. */
  public int count() {
    return count;
  }

  public Iterator edges() {
    return edges.iterator();
  }

  public int lane(Edge e) {
    return lanes.getInt(e);
  }

  /** Where the lane of e lies in the interval: the lanes share it evenly. */
  public double getCoordinate(Edge e) {
    // With from 0, to 100, margin 10 and two lanes, the 80 left over is split into three steps of
    // about 26.7, so lane 0 lies near 36.7 and lane 1 near 63.3.
    return from + margin + (lane(e) + 1) * (to - from - 2 * margin) / (count + 1);
  }
}
