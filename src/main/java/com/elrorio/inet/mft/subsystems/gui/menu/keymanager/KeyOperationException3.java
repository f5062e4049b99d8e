/*
 * Checked exception with no message or cause; the argument to its package-visible constructor is
 * ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyOperationException3 extends Exception {

  private KeyOperationException3() {
    super();
  }

  KeyOperationException3(KeyManagerHelperC keymanagerhelperc) {
    this();
  }
}
