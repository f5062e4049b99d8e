/*
 * Empty interface that handler types such as LocalFileDescriptorHandler extend.
 */
package com.elrorio.inet.vfs;

public interface VirtualFileMarker {
}
