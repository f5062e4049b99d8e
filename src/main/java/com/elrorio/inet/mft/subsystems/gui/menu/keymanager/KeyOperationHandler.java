/*
 * Import, export and delete callbacks, each receiving a KeyImportDialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyOperationHandler {

    void onImport(KeyImportDialog key);

    void onExport(KeyImportDialog key);

    void onDelete(KeyImportDialog key);

}
