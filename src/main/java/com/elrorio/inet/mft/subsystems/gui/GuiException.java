/*
 * Checked exception for GUI errors, with constructors for every mix of optional message and cause.
 */
package com.elrorio.inet.mft.subsystems.gui;

/**
 * GUI Exception class.
 */
public class GuiException extends Exception {

  public GuiException() {
  }

  public GuiException(String message) {
    super(message);
  }

  public GuiException(String message, Throwable cause) {
    super(message, cause);
  }

  public GuiException(Throwable cause) {
    super(cause);
  }

}
