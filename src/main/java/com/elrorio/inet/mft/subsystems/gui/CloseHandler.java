/*
 * Callback that receives a close request from the main window.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface CloseHandler {

  void handleClose(MainWindow source);

}
