/*
 * Holds the fixed locations of the embedded web application, and reads and replaces its customised
 * resources on disk. getProperties and saveProperties work on the properties files that
 * resourceFiles finds in the resources directory by the resource base name. getZipBytes and
 * saveZipBytes read and overwrite the single zip file. These four file methods synchronize on the
 * instance, so two of them cannot interleave when they are called on the same object.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.subsystems.transport.PrefixSuffixFilter;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.TaggedPropertiesFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Where the embedded web application lives: its context path, its folder, its temporary folder, and the
 * customised resources that the administrator uploads (a zip of images, and one properties file per language,
 * named as a resource bundle of the resource base name in the resource directory that the HTTP service lists).
 */
public class WebServiceParameters {

    /**
     * Added to each bundle name, because ResourceBundle expects property bundles to carry this
     * extension.
     */
    private static final String RESOURCE_SUFFIX = ".properties";

    private final String contextPath;
    private final String resourceBasename;
    private final String tempDirectory;
    private final String webAppPath;
    private final String resourcesDirectory;
    private final String zipFile;

    public WebServiceParameters(String contextPath, String resourceBasename, String tempDirectory, String webAppPath,
                                String resourcesDirectory, String zipFile) {
        this.contextPath = contextPath;
        this.resourceBasename = resourceBasename;
        this.tempDirectory = tempDirectory;
        this.webAppPath = webAppPath;
        this.resourcesDirectory = resourcesDirectory;
        this.zipFile = zipFile;
    }

    public String getContextPath() {
        return contextPath;
    }

    public String getWebAppPath() {
        return webAppPath;
    }

    public String getTempDirectory() {
        return tempDirectory;
    }

    public synchronized TaggedProperties[] getProperties() {
        List<TaggedProperties> result = new ArrayList<TaggedProperties>();
        // The result follows the order of the directory listing, and the platform does not sort
        // that listing.
        for (File file : resourceFiles()) {
            try {
                result.add(new TaggedPropertiesFile(new FileSource(file)).read());
            } catch (IOException unreadable) {
                // a damaged resource file is left out; the web application falls back to its own resources
            }
        }
        return result.toArray(new TaggedProperties[result.size()]);
    }

    /**
     * Deletes every matching file before writing one file per entry, so the new set fully replaces
     * the old one. An array of length 0 leaves no resource files behind.
     */
    public synchronized void saveProperties(TaggedProperties[] entries) throws IOException {
        for (File file : resourceFiles()) {
            Files.delete(file.toPath());
        }
        File directory = new File(resourcesDirectory);
        Files.createDirectories(directory.toPath());
        ResourceBundle.Control names = ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);
        for (TaggedProperties entry : entries) {
            // For the base name messages and the tag de this gives messages_de.properties. An
            // empty tag gives the root locale, and so the name messages.properties.
            String name = names.toBundleName(resourceBasename, new Locale(entry.getTag())) + RESOURCE_SUFFIX;
            new TaggedPropertiesFile(new FileSource(new File(directory, name))).write(entry);
        }
    }

    public synchronized byte[] getZipBytes() {
        File file = new File(zipFile);
        try {
            // A missing file and a read error both return an empty array, so callers cannot tell
            // either case from an empty zip.
            return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } catch (IOException unreadable) {
            return new byte[0];
        }
    }

    public synchronized void saveZipBytes(byte[] zipBytes) throws IOException {
        File file = new File(zipFile);
        // getParentFile is null for a bare file name, which then resolves against the working
        // directory.
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        // Files.write creates the file or truncates it, so any earlier zip is replaced.
        Files.write(file.toPath(), zipBytes);
    }

    private List<File> resourceFiles() {
        List<File> files = new ArrayList<File>();
        // listFiles returns null when the directory is missing or cannot be read, and that case
        // gives an empty list. Only regular files that the filter accepts are kept.
        File[] listed = new File(resourcesDirectory).listFiles(new PrefixSuffixFilter(resourceBasename));
        if (listed != null) {
            for (File file : listed) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
