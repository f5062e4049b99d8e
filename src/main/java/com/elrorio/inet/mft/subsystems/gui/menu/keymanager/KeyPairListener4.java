/*
 * Reports a key pair controller's outcome: a described record was added, or adding was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.KeyPairRecord;

public interface KeyPairListener4 {

    void onKeyPairAdded(KeyPairController controller, String description, KeyPairRecord record);

    void onAddCancelled(KeyPairController controller);
}
