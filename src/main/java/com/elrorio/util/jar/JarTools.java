package com.elrorio.util.jar;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Reads jar files.
 */
public final class JarTools {

    /**
     * @return the value of a main attribute of the jar's manifest, or <code>null</code> if the jar has no manifest or
     * the manifest no such attribute.
     */
    public static String getManifestAttribute(File file, String attribute) throws IOException {
        // Opening throws IOException when the file is missing or not a zip archive.
        JarFile jar = new JarFile(file);
        try {
            Manifest manifest = jar.getManifest();
            return manifest == null ? null : manifest.getMainAttributes().getValue(attribute);
        } finally {
            // Closed on both the return and the exception path, so no file handle stays open.
            jar.close();
        }
    }

    /**
     * Only static helpers, so no instances.
     */
    private JarTools() {
    }
}
