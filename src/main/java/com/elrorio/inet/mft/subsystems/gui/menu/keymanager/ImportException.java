/*
 * Checked exception with no message or cause; the argument to its package-visible constructor is
 * ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class ImportException extends Exception {

  private ImportException() {
    super();
  }

  ImportException(KeyManagerPlaceholder keymanagerplaceholder) {
    this();
  }
}
