/*
 * Wall-clock timer: creation, start and reset all set the begin mark from
 * System.currentTimeMillis, and elapsed and toString report the milliseconds since that mark.
 */
package app.util;

/**
 * Measures time since it was made or last started.
 */
public class Stopwatch {
  private long begin = System.currentTimeMillis();

  public void start() {
    begin = System.currentTimeMillis();
  }

  public void reset() {
    start();
  }

  /** Milliseconds since the start. */
  public long elapsed() {
    return System.currentTimeMillis() - begin;
  }

  public String toString() {
    return elapsed() + " ms";
  }
}
