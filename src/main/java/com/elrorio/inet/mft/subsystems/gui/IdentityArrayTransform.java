/*
 * Array transform that returns the given array itself, unchanged and not copied.
 */
package com.elrorio.inet.mft.subsystems.gui;

/**
 * Identity transform implementation.
 */

public class IdentityArrayTransform
    implements ArrayTransform {

  public String[] transform(String[] values) {
    return values;
  }

}
