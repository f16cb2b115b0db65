/*
 * Holds the binding variable ids used by the generated data binding code.
 */
package de.dallatia.postcard;

public class BR {
  public static final int _all = 0;

  public static final int vm = 1;
}
