/*
 * Owns a working directory for report formatting: the constructor records it and creates it, and
 * init empties it for a new run. Before it hands the directory to FileTools.clearDirectory, init
 * flushes the AWT image of each file. Toolkit.getImage can return one shared Image for repeated
 * requests for the same URL, and flushing drops its pixel data, so a later load reads the file
 * again.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

public class FormatterEnvironment {

    private static final String TO_STRING_PREFIX = decode(unmask(""));

    private final File workingDirectory;

    public FormatterEnvironment(File workingDirectory) {
        Assert.notNull(workingDirectory);
        this.workingDirectory = workingDirectory;
        // mkdirs also creates missing parent directories; a directory that already exists is left
        // as it is.
        workingDirectory.mkdirs();
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public void init() {
        // Flushing has to run before clearing, because it needs the files still listed in the
        // directory.
        clearImages();
        FileTools.clearDirectory(workingDirectory);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + workingDirectory + '}';
    }

    private void clearImages() {
        File[] images = workingDirectory.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, and then there
        // is nothing to flush.
        if(images == null) {
            return;
        }

        for(File image : images)
            flushImage(image);
    }

    private void flushImage(File image) {
        // Any failure for one file, such as a bad URL, is ignored so the remaining files are still
        // flushed.
        try {

            Image img = Toolkit.getDefaultToolkit().getImage(image.toURL());
            img.flush();

        } catch (Exception ignore) { /* ignore */ }
    }

    // Decoding of the obfuscated string constants
    private static char[] unmask(String text) {
        // Text of two or more characters is returned unchanged as a char array; only shorter text
        // reaches the mask branch.
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each character with the key chosen by its index modulo 5, then interns the
        // resulting String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
