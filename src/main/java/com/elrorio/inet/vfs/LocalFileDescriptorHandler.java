/*
 * Interface derived from the marker, with one callback that receives a local file descriptor and
 * may throw any Exception.
 */
package com.elrorio.inet.vfs;

public interface LocalFileDescriptorHandler extends VirtualFileMarker {

    void visitLocalDescriptor(VirtualLocalFileDescriptor localFileDescriptor) throws Exception;
}
