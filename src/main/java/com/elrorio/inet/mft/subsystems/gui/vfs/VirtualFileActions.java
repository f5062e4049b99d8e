/*
 * Package-private operations to refresh, open or delete a virtual file descriptor and to move an
 * item up or down by index.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

interface VirtualFileActions {

    void refresh();

    void open(VirtualFileDescriptor descriptor);

    void delete(VirtualFileDescriptor descriptor);

    void moveUp(int index);

    void moveDown(int index);
}
