/*
 * Callback contract through which an editor reports either a newly built descriptor or a cancelled
 * edit.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

interface DescriptorListener {

    void onDescriptorCreated(VirtualFileDescriptorEditor editor, VirtualFileDescriptor descriptor);

    void onCancelled(VirtualFileDescriptorEditor editor);
}
