package com.elrorio.inet.mft.subsystems.transport;

/**
 * Switches read by the loops and guards of this package; all off unless set.
 */
final class FileVisitor {
    static boolean flag;
    static boolean abortRequested;

    private FileVisitor() {
    }
}
