/*
 * Checked exception with no message, built through a constructor that ignores its placeholder
 * argument.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerException8 extends Exception {
	private KeyManagerException8() {
	}

	KeyManagerException8(KeyManagerPlaceholder placeholder) {
		this();
	}
}
