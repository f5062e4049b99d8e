/*
 * Extends ConnectionCallback without adding methods, giving its two callbacks another type name.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

public interface ConnectionControllerListener extends ConnectionCallback {
}
