package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * File and directory tools.
 */
public final class FileTools {

    private FileTools() {
    }

    /**
     * Creates the directory and its missing parents.
     * @param directory the directory
     * @return the directory
     * @throws IOException if it does not exist and cannot be created
     */
    public static File createDirectory(File directory) throws IOException {
        // mkdirs also returns false when another process has just created the directory; the
        // second check accepts that case. A plain file at the path makes this throw.
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException(directory.getPath());
        }
        return directory;
    }

    public static File createDirectory(String directory) throws IOException {
        return createDirectory(new File(directory));
    }

    /**
     * Deletes a file or a directory.
     * @param file the file or directory
     * @param recursive true to delete the content of a directory first
     * @return true if the file no longer exists
     */
    public static boolean delete(File file, boolean recursive) {
        // Symbolic links to directories are not followed, so only the link goes, not what its
        // target holds.
        if (recursive && file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            clearDirectory(file);
        }
        // A file that is already absent counts as deleted. With recursive false, a directory that
        // is not empty makes this return false.
        return file.delete() || !file.exists();
    }

    /**
     * Deletes a file; a directory must be empty.
     * @throws IOException if the file exists and cannot be deleted
     */
    public static void deleteFile(File file) throws IOException {
        if (!delete(file, false)) {
            throw new IOException(file.getPath());
        }
    }

    /**
     * Deletes the whole content of a directory, the directory stays.
     */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        // listFiles gives null for a non-directory or when reading fails; nothing is deleted then.
        // Failures on children are ignored.
        if (files != null) {
            for (File file : files) {
                delete(file, true);
            }
        }
    }

    /**
     * @return the paths (String) of all the files under the directory, at any depth
     */
    public static Vector listFiles(File directory) {
        Vector<String> result = new Vector<String>();
        // ancestors holds the canonical directories on the current path down, so a link back up is
        // not followed forever.
        collect(directory, result, false, new HashSet<File>());
        return result;
    }

    /**
     * @return the paths (String) of all the empty directories under the directory, at any depth
     */
    public static Vector getEmptyDirList(File directory) {
        Vector<String> result = new Vector<String>();
        collect(directory, result, true, new HashSet<File>());
        return result;
    }

    private static void collect(File directory, Vector<String> result, boolean emptyDirectories, Set<File> ancestors) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Canonical form resolves links, so a link and its target compare equal.
        File self = canonical(directory);
        ancestors.add(self);
        for (File file : files) {
            if (file.isDirectory()) {
                if (ancestors.contains(canonical(file))) {
                    continue;
                }
                File[] content = file.listFiles();
                // A directory that cannot be read (null) is not counted as empty.
                if (emptyDirectories && content != null && content.length == 0) {
                    result.add(file.getPath());
                }
                collect(file, result, emptyDirectories, ancestors);
            } else if (!emptyDirectories) {
                result.add(file.getPath());
            }
        }
        // The directory is removed again on the way back, so a directory reached from two separate
        // branches is listed under both.
        ancestors.remove(self);
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            // Without a canonical form, a link cycle through this entry may go unnoticed.
            return file.getAbsoluteFile();
        }
    }

    /**
     * @return the path of the directory that holds the file, relative to the root, with '/' between names
     * ("" for a file directly in the root), or null if the file is not under the root
     */
    public static String getRelativePath(File root, File file) throws IOException {
        return getRelativePath(root, file, true);
    }

    /**
     * @param root the root directory
     * @param file a file under the root
     * @param parentOnly true for the path of the directory that holds the file, false for the file's own path
     * @return the path relative to the root, with '/' between names, or null if the file is not under the root
     * @throws IOException if the path is not valid here
     */
    public static String getRelativePath(File root, File file, boolean parentOnly) throws IOException {
        // Both paths are normalized the same way, so relative paths and "a/../b" compare correctly
        // against absolute ones.
        String rootPath = normalize(root).getPath();
        File target = normalize(file);
        if (parentOnly) {
            target = target.getParentFile();
            // A path with no parent (a file system root) has no holding directory.
            if (target == null) {
                return null;
            }
        }
        String path = target.getPath();
        if (path.equals(rootPath)) {
            return "";
        }
        // The separator is added so that /data/ab is not taken as lying under /data/a.
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        if (!path.startsWith(prefix)) {
            return null;
        }
        // For example, with root /data and file /data/x/y.txt, this gives "x", or "x/y.txt" when
        // parentOnly is false.
        return path.substring(prefix.length()).replace(File.separatorChar, '/');
    }

    /**
     * @return the absolute path of the file without "." and ".." names; links are not followed, as the path
     * may name a remote file
     */
    private static File normalize(File file) throws IOException {
        try {
            return file.toPath().toAbsolutePath().normalize().toFile();
        } catch (java.nio.file.InvalidPathException e) {
            throw new IOException(e);
        }
    }

    /**
     * @return the last name of a path ('/' or '\' between names), trailing separators left out
     */
    public static String getDirectoryName(String path) {
        int end = path.length();
        // Trailing separators are skipped first: "a/b/c//" gives "c", while "" and "/" give "".
        while (end > 0 && isSeparator(path.charAt(end - 1))) {
            end--;
        }
        int start = end;
        while (start > 0 && !isSeparator(path.charAt(start - 1))) {
            start--;
        }
        return path.substring(start, end);
    }

    private static boolean isSeparator(char c) {
        return c == '/' || c == '\\';
    }

    /**
     * @return the name with each character that a file name cannot hold replaced by the given character
     */
    public static String normalizeFilename(String name, char replacement) {
        StringBuilder result = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Control characters and \ / : * ? " < > | are replaced one for one, so the length
            // stays the same. For example, "a:b?" with '_' gives "a_b_".
            result.append(c < ' ' || "\\/:*?\"<>|".indexOf(c) >= 0 ? replacement : c);
        }
        return result.toString();
    }

    /**
     * Reads the last lines of a file.
     * @param path the file
     * @param lines the number of lines
     * @param eol the bytes that end a line
     * @return the bytes of the last lines, with their line ends
     * @throws IOException if the file cannot be read
     */
    public static byte[] getTail(String path, int lines, byte[] eol) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            long length = file.length();
            long start = length;
            int found = 0;
            byte[] window = new byte[eol.length];
            // the line end that closes the file closes the last line, so it does not start one
            long position = length - eol.length;
            if (position >= 0 && matches(file, position, eol, window)) {
                position -= eol.length;
            } else {
                position = length - 1;
            }
            for (; position >= 0; position--) {
                // The bound check stops a multi-byte eol from being read past the end, where
                // readFully would throw EOFException.
                if (position + eol.length <= length && matches(file, position, eol, window)) {
                    // found starts at 1, so lines of 0 or less never match and the whole file
                    // comes back.
                    if (++found == lines) {
                        start = position + eol.length;
                        break;
                    }
                }
            }
            if (position < 0) {
                // With fewer line ends than requested, the whole file is returned.
                start = 0;
            }
            // The tail must fit in one byte array.
            byte[] result = new byte[(int) (length - start)];
            file.seek(start);
            file.readFully(result);
            return result;
        } finally {
            // The file is closed even when a read fails.
            file.close();
        }
    }

    private static boolean matches(RandomAccessFile file, long position, byte[] eol, byte[] window)
            throws IOException {
        file.seek(position);
        file.readFully(window);
        for (int i = 0; i < eol.length; i++) {
            if (window[i] != eol[i]) {
                return false;
            }
        }
        return true;
    }
}
