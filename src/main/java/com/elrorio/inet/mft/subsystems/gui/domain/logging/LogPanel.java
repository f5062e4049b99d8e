/*
 * Contract for a log view that exposes a title, help text and a component, plus reset and refresh
 * operations.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import javax.swing.JComponent;

public interface LogPanel {

    String getTitle();

    String getHelpText();

    JComponent getPanel();

    void reset();

    void refresh();
}
