/*
 * Package-private class with no members, holding neither state nor behavior.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerStub2 {
}
