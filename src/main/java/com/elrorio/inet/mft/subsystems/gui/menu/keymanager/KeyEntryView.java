/*
 * Declares a view that supplies a title and a Swing component as its content.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import javax.swing.JComponent;

public interface KeyEntryView {
    String getTitle();

    JComponent getContent();
}
