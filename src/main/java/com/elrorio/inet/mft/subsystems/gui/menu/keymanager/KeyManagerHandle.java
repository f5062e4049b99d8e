/*
 * Empty package-private class whose type KeyManagerException4's constructor accepts.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerHandle {
}
