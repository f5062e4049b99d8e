/*
 * Three callbacks (start, success and failure), each passed the KeyEntryDialog2 that raised it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyImportListener {

    void onStart(KeyEntryDialog2 source);

    void onSuccess(KeyEntryDialog2 source);

    void onFailure(KeyEntryDialog2 source);
}
