/*
 * One-method mapping from an object to the value shown for it.
 */
package app.util;

/**
 * Turns an object into the text shown for it.
 */
public interface ToStringFunction {
  Object apply(Object o);
}
