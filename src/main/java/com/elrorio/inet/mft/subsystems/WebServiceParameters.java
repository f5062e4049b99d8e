package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.TaggedPropertiesFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the embedded web application lives: its context path, its folder, its temporary folder, and the
 * customised resources that the administrator uploads (one properties file per tag, and a zip of images).
 */
public class WebServiceParameters {

    private final String contextPath;
    private final String webAppPath;
    private final String tempDirectory;
    private final String resourcesDirectory;
    private final String resourcesExtension;
    private final String zipFile;

    public WebServiceParameters(String contextPath, String webAppPath, String tempDirectory, String resourcesDirectory,
                                String resourcesExtension, String zipFile) {
        this.contextPath = contextPath;
        this.webAppPath = webAppPath;
        this.tempDirectory = tempDirectory;
        this.resourcesDirectory = resourcesDirectory;
        this.resourcesExtension = resourcesExtension;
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
        for (File file : resourceFiles()) {
            try {
                result.add(new TaggedPropertiesFile(new FileSource(file)).read());
            } catch (IOException unreadable) {
                // a damaged resource file is left out; the web application falls back to its own resources
            }
        }
        return result.toArray(new TaggedProperties[result.size()]);
    }

    public synchronized void saveProperties(TaggedProperties[] entries) throws IOException {
        for (File file : resourceFiles()) {
            Files.delete(file.toPath());
        }
        File directory = new File(resourcesDirectory);
        Files.createDirectories(directory.toPath());
        for (TaggedProperties entry : entries) {
            new TaggedPropertiesFile(new FileSource(new File(directory, entry.getTag() + resourcesExtension))).write(entry);
        }
    }

    public synchronized byte[] getZipBytes() {
        File file = new File(zipFile);
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } catch (IOException unreadable) {
            return new byte[0];
        }
    }

    public synchronized void saveZipBytes(byte[] zipBytes) throws IOException {
        File file = new File(zipFile);
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        Files.write(file.toPath(), zipBytes);
    }

    private List<File> resourceFiles() {
        List<File> files = new ArrayList<File>();
        File[] listed = new File(resourcesDirectory).listFiles();
        if (listed != null) {
            for (File file : listed) {
                if (file.isFile() && file.getName().endsWith(resourcesExtension)) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
