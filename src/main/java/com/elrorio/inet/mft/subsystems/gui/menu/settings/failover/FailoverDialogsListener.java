/*
 * Single onLoad callback that takes no arguments.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

public interface FailoverDialogsListener {

    void onLoad();
}
