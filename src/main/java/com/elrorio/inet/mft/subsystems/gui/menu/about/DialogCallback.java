/*
 * Two argument-free requests: close the dialog, and open a link.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.about;

public interface DialogCallback {

    void closeDialog();

    void openLink();
}
