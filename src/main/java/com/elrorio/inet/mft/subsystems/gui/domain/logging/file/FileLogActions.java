/*
 * Four argument-free operations for file logging: choose a file, show an error, save, and refresh.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

public interface FileLogActions {

    void chooseFile();

    void showError();

    void save();

    void refresh();
}
