package ui.util;

public class Preconditions {

  public static void checkArgument(boolean condition, String message) {
    if (!condition) {
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * A null reference raises IllegalArgumentException here, not NullPointerException.
   */
  public static void checkNotNull(Object reference, String message) {
    if (reference == null) {
      throw new IllegalArgumentException(message);
    }
  }
}
