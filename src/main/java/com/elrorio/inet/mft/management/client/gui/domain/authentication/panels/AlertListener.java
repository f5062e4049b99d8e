/*
 * Told by FailoverServerModel that the alert it showed has been closed.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

public interface AlertListener {

    void alertClosed(FailoverServerModel model);
}
