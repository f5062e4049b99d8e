/*
 * Receives a directory string, plus show and hide notifications, from a file log dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

public interface FileLogDialogListener {

    void setDirectory(String directory);

    void onShow();

    void onHide();
}
