/*
 * Tests FileTools' listing, relative-path, tail, delete and naming helpers on real files under a
 * JUnit temporary directory. Symbolic links are used to show that listing and recursive delete do
 * not follow them.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileToolsTest {

    @TempDir
    File root;

    /**
     * Creates the parent directories first, so a nested path can be written in one call.
     */
    private File write(String path, String content) throws IOException {
        File file = new File(root, path);
        FileTools.createDirectory(file.getParentFile());
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    void directoryUploadListsFilesAndEmptyDirectoriesWithTheirRemotePaths() throws IOException {
        File file = write("a/b/f.txt", "x");
        write("top.txt", "y");
        FileTools.createDirectory(new File(root, "a/empty"));
        // The link points back to root, so a listing that followed links would loop or report
        // files twice. The two counts below show that it is not followed.
        Files.createSymbolicLink(new File(root, "a/up").toPath(), root.toPath());

        Vector files = FileTools.listFiles(root);
        assertEquals(2, files.size());
        assertTrue(files.contains(file.getPath()));
        Vector empty = FileTools.getEmptyDirList(root);
        assertEquals(1, empty.size());

        // getRelativePath gives the file's directory relative to root, which is empty for a
        // top-level file. With false it gives the path of the given directory itself, and it
        // returns null when the file lies outside the base.
        assertEquals("a/b", FileTools.getRelativePath(root, file));
        assertEquals("", FileTools.getRelativePath(root, new File(root, "top.txt")));
        assertEquals("a/empty", FileTools.getRelativePath(root, new File((String) empty.get(0)), false));
        assertNull(FileTools.getRelativePath(new File(root, "a/b"), new File(root, "top.txt"), false));
    }

    @Test
    void tailReturnsLastLinesWithTheirEnds() throws IOException {
        File log = write("log.txt", "one\r\ntwo\r\nthree\r\n");
        byte[] eol = {13, 10};
        assertEquals("three\r\n", new String(FileTools.getTail(log.getPath(), 1, eol), StandardCharsets.UTF_8));
        assertEquals("two\r\nthree\r\n", new String(FileTools.getTail(log.getPath(), 2, eol), StandardCharsets.UTF_8));
        // Asking for more lines than the file has returns the whole file. A last line with no line
        // end is returned as it is.
        assertEquals("one\r\ntwo\r\nthree\r\n", new String(FileTools.getTail(log.getPath(), 9, eol), StandardCharsets.UTF_8));
        File open = write("open.txt", "a\nb");
        assertEquals("b", new String(FileTools.getTail(open.getPath(), 1, new byte[]{10}), StandardCharsets.UTF_8));
    }

    @Test
    void deleteIsRecursiveOnlyWhenAsked() throws IOException {
        write("d/e/f.txt", "x");
        File kept = write("outside/kept.txt", "x");
        File dir = new File(root, "d");
        Files.createSymbolicLink(new File(dir, "link").toPath(), kept.getParentFile().toPath());
        assertFalse(FileTools.delete(dir, false));
        assertTrue(FileTools.delete(dir, true));
        assertFalse(dir.exists());
        // The non-recursive delete refuses the non-empty directory. The recursive one removes it
        // and the link inside it, without touching the directory the link points to.
        assertTrue(kept.exists());
        // createDirectory on a path that is a plain file throws IOException.
        assertThrows(IOException.class, () -> FileTools.createDirectory(write("plain", "x")));
    }

    @Test
    void namesAreMadeSafeForFiles() {
        assertEquals("msg_1_.eml", FileTools.normalizeFilename("msg/1?.eml", '_'));
        assertEquals("docs", FileTools.getDirectoryName("/home/docs/"));
    }
}
