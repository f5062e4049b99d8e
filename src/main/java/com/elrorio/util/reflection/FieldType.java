/*
 * Declares one public static counter, count, starting at zero.
 */
package com.elrorio.util.reflection;

public abstract class FieldType {

  public static int count;
}
