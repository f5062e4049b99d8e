/*
 * Checked exception with no message or cause, created only through the package-private
 * constructor, which ignores its marker.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerException7 extends Exception {

  private KeyManagerException7() {
    super();
  }

  KeyManagerException7(KeyManagerMarker key) {
    this();
  }

}
