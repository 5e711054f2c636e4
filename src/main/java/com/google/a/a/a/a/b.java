/*
 * Checked exception with only a no-argument constructor and a message constructor.
 */
package com.google.a.a.a.a;

public final class b extends Exception {
  private static final long a = 1L;

  public b() {
    super();
  }

  public b(String errorMessage) {
    super(errorMessage);
  }
}
