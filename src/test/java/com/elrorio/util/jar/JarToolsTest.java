/*
 * Builds jars in a temporary directory, one with a manifest and one without. It checks that a
 * filtered file listing finds both, and that reading a manifest attribute gives its value, or null
 * when the attribute or the whole manifest is absent.
 */
package com.elrorio.util.jar;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.util.file.ListFiles;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarToolsTest {

    @TempDir
    File dir;

    /**
     * Writes an empty jar, including the manifest when one is given.
     */
    private File jar(String name, Manifest manifest) throws Exception {
        File file = new File(dir, name);
        JarOutputStream out = manifest == null ? new JarOutputStream(new FileOutputStream(file))
                : new JarOutputStream(new FileOutputStream(file), manifest);
        out.close();
        return file;
    }

    @Test
    void pluginJarsOfADirectoryAreListedAndTheirManifestAttributeRead() throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Functions", "a.B, c.D");
        File plugin = jar("plugin.jar", manifest);
        File plain = jar("plain.jar", null);
        // A file that is not a jar, which the listing filter must skip.
        new File(dir, "notes.txt").createNewFile();

        Collection<File> jars = new ListFiles(f -> f.getName().endsWith(".jar")).evaluate(dir);
        assertEquals(2, jars.size());
        assertTrue(jars.containsAll(List.of(plugin, plain)));
        assertEquals("a.B, c.D", JarTools.getManifestAttribute(plugin, "Functions"));
        assertNull(JarTools.getManifestAttribute(plugin, "Other"));
        assertNull(JarTools.getManifestAttribute(plain, "Functions"));
        // A directory that does not exist gives an empty collection rather than an error.
        assertTrue(new ListFiles(f -> true).evaluate(new File(dir, "missing")).isEmpty());
    }
}
