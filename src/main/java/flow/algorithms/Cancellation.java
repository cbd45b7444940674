/*
 * check reads the thread's interrupt flag without clearing it, so later checks throw again until
 * the flag is reset.
 */
package flow.algorithms;

/**
 * Thrown by check when the running thread has been interrupted, so a long
 * computation can be stopped from outside.
 */
public class Cancellation extends RuntimeException {
  public Cancellation() {
    super("cancelled");
  }

  public static void check() {
    if (Thread.currentThread().isInterrupted()) {
      throw new Cancellation();
    }
  }
}
