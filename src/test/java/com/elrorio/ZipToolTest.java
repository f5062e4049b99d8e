/*
 * Round-trips a folder through ZipTool and a single file through GzipUtility inside a JUnit
 * temporary directory, then compares the restored contents with the text that was written.
 */
package com.elrorio;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ZipToolTest {

    @TempDir
    File dir;

    /**
     * Creating the parent folders first lets callers write nested paths such as sub/b.txt in one
     * call.
     */
    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    void zipsADirectoryAndUnzipsItBack() throws Exception {
        File source = new File(dir, "data");
        write(new File(source, "a.txt"), "alpha");
        write(new File(source, "sub/b.txt"), "beta");
        new ZipTool().zip(source);
        // zip writes its archive next to the folder and names it after the folder plus ".zip".
        File archive = new File(dir, "data.zip");
        assertTrue(archive.isFile());

        File target = new File(dir, "out");
        new ZipTool().unzip(archive, target);
        // Unzipped entries keep the source folder as their top level, so the files land under
        // out/data rather than directly under out.
        assertEquals("alpha", new String(Files.readAllBytes(new File(target, "data/a.txt").toPath()), "UTF-8"));
        assertEquals("beta", new String(Files.readAllBytes(new File(target, "data/sub/b.txt").toPath()), "UTF-8"));
    }

    @Test
    void gzipsAndGunzipsAFile() throws Exception {
        File source = write(new File(dir, "log.txt"), "some text some text some text");
        new GzipUtility().compress(source);
        // compress leaves the archive next to the source with ".gz" appended, and decompress then
        // restores log.txt inside the target folder.
        File packed = new File(dir, "log.txt.gz");
        File target = new File(dir, "unpacked");
        new GzipUtility().decompress(packed, target);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(target, "log.txt").toPath()));
    }
}
