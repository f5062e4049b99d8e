package com.elrorio.inet.vfs;

/**
 * Marker interface for file systems.
 */
public interface FileSystemMarker {}
