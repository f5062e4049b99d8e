/*
 * Adds no methods and only exposes ListenerCallbacksB's contract under this name.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyPasswordListenerCallbacks extends ListenerCallbacksB {
}
