/*
 * Reads MLSD and MLST lines into FtpFile entries and checks their names, directory flags and
 * modify times.
 */
package com.elrorio.inet.ftp;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MLSDParserTest {

    @Test
    void readsFactsAndNames() throws Exception {
        // Each line is a run of facts separated by ';', then one space, then the name.
        List<FtpFile> files = Collections.list(new MLSDParser().parse(new BufferedReader(new StringReader(
                "type=cdir;modify=20200101000000; .\n"
                        + "Type=DIR;Modify=20200102030405; sub dir\n"
                        + "type=file;size=42;modify=20200102030405.123; a;b.txt\n"))));

        assertEquals(3, files.size());
        assertTrue(files.get(0).isDirectory());
        // Fact names match in any case, and a name may contain spaces.
        assertEquals("sub dir", files.get(1).getFilename());
        assertTrue(files.get(1).isDirectory());
        // The ';' in the name survives because the name starts after the space.
        assertEquals("a;b.txt", files.get(2).getFilename());
        // The expected 1577934245000 ms is 2020-01-02 03:04:05 UTC, so the .123 fraction of the
        // modify fact is dropped.
        assertFalse(files.get(2).isDirectory());
        // modify is UTC
        assertEquals(new Date(1577934245000L), new MLSDParser().getDateTime(files.get(2)));
    }

    @Test
    void mlstLineIsIndented() {
        // A single MLST line starts with a space, and the name may be a full path.
        FtpFile file = new MLSDParser().parse(" type=file;size=7; /home/joe/x.bin");
        assertEquals("/home/joe/x.bin", file.getFilename());
    }
}
