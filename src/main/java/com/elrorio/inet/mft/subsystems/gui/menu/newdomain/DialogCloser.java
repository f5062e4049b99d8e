/*
 * Lets an error presenter ask its caller to close once an error has been shown.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

public interface DialogCloser {

    void close();

}
