package com.elrorio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses single files with gzip and decompresses them.
 */
public class GzipUtility {

    /** Compresses the file into one beside it, named after it with ".gz". */
    public void compress(File source) throws IOException {
        // For "log.txt" the result is "log.txt.gz" in the same directory; an existing file of that
        // name is overwritten.
        compress(source, new File(source.getAbsoluteFile().getParentFile(), source.getName() + ".gz"));
    }

    public void compress(File source, File destination) throws IOException {
        // copy closes both streams, and closing the GZIPOutputStream is what writes the gzip
        // trailer.
        copy(new FileInputStream(source), new GZIPOutputStream(new FileOutputStream(destination)));
    }

    /** Decompresses the file into the directory, under its name less ".gz". */
    public void decompress(File source, File directory) throws IOException {
        String name = source.getName();
        // Case-insensitive: "data.GZ" unpacks as "data"; any other name is kept whole.
        if (name.toLowerCase().endsWith(".gz")) {
            name = name.substring(0, name.length() - 3);
        }
        // Made first, since FileOutputStream fails when the directory is missing.
        directory.mkdirs();
        copy(new GZIPInputStream(new FileInputStream(source)), new FileOutputStream(new File(directory, name)));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Callers hand over fresh streams and never close them, so both are closed here even
            // when reading or writing fails.
            in.close();
            out.close();
        }
    }
}
