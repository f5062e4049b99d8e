/*
 * A single shared JFileSystem for local files: each getFile call wraps the path, or the parent and
 * name, in a new JavaFile, and isClosed always returns false.
 */
package com.elrorio.inet.file;

/**
 * The local file system, through {@link JavaFile}.
 */
public final class JavaFileSystem implements JFileSystem {

    private static final JavaFileSystem instance = new JavaFileSystem();

    public static JavaFileSystem getInstance() {
        return instance;
    }

    private JavaFileSystem() {
    }

    public JFile getFile(String path) {
        return new JavaFile(path);
    }

    public JFile getFile(JFile parent, String name) {
        return new JavaFile(parent, name);
    }

    public boolean isClosed() {
        return false;
    }
}
