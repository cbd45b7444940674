/*
 * All output goes through print, which writes only while out is non-null.
 */
package app.util;

import java.io.PrintStream;

/**
 * Debug output. Nothing is written unless a stream is set.
 */
public class DebugLog {
  /** Where the output goes; null keeps it quiet. */
  public static PrintStream out;

  public static void log(Object message) {
    println(String.valueOf(message));
  }

  /** Writes the message with the class name of its owner. */
  public static void log(Object owner, String message) {
    String name = owner.getClass().getName();
    // Keeps the text after the last dot; for a class with no package, lastIndexOf gives -1 and the
    // whole name stays.
    println(name.substring(name.lastIndexOf('.') + 1) + ": " + message);
  }

  public static void print(String s) {
    if (out != null) {
      out.print(s);
    }
  }

  public static void println(String s) {
    print(s + "\n");
  }
}
