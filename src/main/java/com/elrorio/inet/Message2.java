/*
 * Abstract root of message types, holding one static flag shared by every subclass.
 */
package com.elrorio.inet;

abstract public class Message2 {
  public static boolean enabled;
}
