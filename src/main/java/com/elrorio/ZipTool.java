/*
 * Writes zip archives by walking each given file or directory recursively, and reads them back
 * into a target directory. zip and zipTo narrow down to zipFiles, which hands every top-level item
 * to add; add recurses into directories and streams file content through copy. Every IOException
 * from the file system or the zip streams is rethrown as ArchiveException naming the archive.
 */
package com.elrorio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs files and directories into zip archives and unpacks them.
 */
public class ZipTool {

    /** Packs the file or directory into a zip archive beside it, named after it with ".zip". */
    public void zip(File source) throws ArchiveException {
        // getAbsoluteFile gives a relative name such as data a parent, so data.zip lands beside
        // data.
        zipTo(source, new File(source.getAbsoluteFile().getParentFile(), source.getName() + ".zip"));
    }

    /** Packs the file or directory (with all it holds) into the given zip archive. */
    public void zipTo(File source, File archive) throws ArchiveException {
        // A one-element vector lets a single item go through zipFiles.
        Vector files = new Vector();
        files.add(source);
        zipFiles(archive, files);
    }

    /** Packs the files and directories of the vector into the given zip archive. */
    public void zipFiles(File archive, Vector files) throws ArchiveException {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
            try {
                // Each item is stored under its own name, not its path, so two items with the same
                // name make a duplicate entry, which ZipOutputStream rejects and which then
                // surfaces as ArchiveException.
                for (Enumeration e = files.elements(); e.hasMoreElements(); ) {
                    File file = (File) e.nextElement();
                    add(out, file, file.getName());
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new ArchiveException("Can't create " + archive + ": " + e.getMessage(), e);
        }
    }

    private void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // A directory gets an entry ending in '/' before its children, so an empty directory
            // is kept too.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            // listFiles gives null for an unreadable directory, which is then stored empty.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        ZipEntry entry = new ZipEntry(name);
        // Keeps the file's modification time, which unzip restores.
        entry.setTime(file.lastModified());
        out.putNextEntry(entry);
        InputStream in = new FileInputStream(file);
        try {
            // copy doesn't close out, so the zip stream stays open for the next entry.
            copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /** Unpacks the zip archive into the directory, which is made if needed. */
    public void unzip(File archive, File directory) throws ArchiveException {
        try {
            // The trailing separator stops a sibling such as /out2 from passing the prefix check
            // for /out; an entry resolving to the directory itself fails it too.
            String root = directory.getCanonicalPath() + File.separator;
            ZipInputStream in = new ZipInputStream(new FileInputStream(archive));
            try {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    File target = new File(directory, entry.getName());
                    // Canonical paths resolve .. and links, so an entry named ../x falls outside
                    // root and the whole unpack stops.
                    if (!target.getCanonicalPath().startsWith(root)) {
                        throw new IOException("entry outside the target directory: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Parents are made even when the archive has no entries for them.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, so copy
                        // writes just this entry.
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                    // -1 means the entry carries no time; the file then keeps the time it was
                    // written.
                    if (entry.getTime() != -1) {
                        target.setLastModified(entry.getTime());
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ArchiveException("Can't unpack " + archive + ": " + e.getMessage(), e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
