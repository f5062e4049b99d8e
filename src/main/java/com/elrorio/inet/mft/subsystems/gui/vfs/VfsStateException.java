/*
 * Checked exception with no message or cause; its package constructor takes an editor and
 * delegates to the private one.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

@SuppressWarnings("WeakerAccess")
class VfsStateException extends Exception {
	@SuppressWarnings("unused")
    private VfsStateException() {
    }

    VfsStateException(VirtualFileDescriptorEditor owner) {
        this();
    }
}
