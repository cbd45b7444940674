/*
 * Adds inclusive ranges to Random; low 3 and high 5 give 3 + nextInt(3), that is 3, 4 or 5.
 */
package app.util;

import java.util.Random;

/**
 * Random numbers, from a fixed seed when one is given.
 */
public class RandomSource extends Random {
  public RandomSource() {
  }

  public RandomSource(long seed) {
    super(seed);
  }

  /** A number from low to high, both included. */
  public int nextInRange(int low, int high) {
    return low + nextInt(high - low + 1);
  }
}
