/*
 * Add, edit and delete requests from a FailoverPanel; edit and delete also carry a table row
 * index.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

public interface PanelListener {

    void addRequested(FailoverPanel source);

    void editRequested(FailoverPanel source, int row);

    void deleteRequested(FailoverPanel source, int row);
}
