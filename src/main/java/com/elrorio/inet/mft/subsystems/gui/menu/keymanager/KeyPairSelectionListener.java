/*
 * Callback told when a selection is made in a KeyPairSaveWizard.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyPairSelectionListener {

  void onSelected(KeyPairSaveWizard keyPairSaveWizard);
}
