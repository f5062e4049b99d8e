/*
 * Turns virtual file descriptors into VirtualFileEntry objects. Every entry shares the root path
 * fixed at construction, so the factory can be used wherever a unary function is expected.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.functor.UnaryFunction;

public class FileEntryFactory extends UnaryFunction<VirtualFileDescriptor, VirtualFileEntry>  {
    private final String rootPath;

    public FileEntryFactory(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public VirtualFileEntry evaluate(VirtualFileDescriptor vFileDescriptor) {
        return new VirtualFileEntry(vFileDescriptor, rootPath);
    }
}
