/*
 * Callback contract: one error message hook and four user requests, to add a secret key, add a
 * public key, import and export.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyManagerListener3 {

    void onError(String err);
    void onAddSecret();
    void onAddPublic();
    void onImport();
    void onExport();

}
