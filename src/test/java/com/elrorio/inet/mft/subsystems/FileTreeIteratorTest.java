/*
 * Checks that a FileTreeIterator over a folder holding one file has an element to return.
 */
package com.elrorio.inet.mft.subsystems;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTreeIteratorTest {

    @Test
    void listsTheFilesOfAFolder(@TempDir Path dir) throws Exception {
        Files.createFile(dir.resolve("data.csv"));
        assertTrue(new FileTreeIterator(dir.toFile(), false).hasNext());
    }
}
