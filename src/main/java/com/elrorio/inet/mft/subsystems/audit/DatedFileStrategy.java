package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.Assert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DatedFileStrategy implements LogFileLocator {
    public static int logFlag;

    private static final String[] STRINGS = { decode(toChars("")), decode(toChars("")) };

    private final String directory;

    protected DatedFileStrategy(final String aDirectory) {
        Assert.isValidString(aDirectory);
        directory = aDirectory;
    }

    public String getDirectory() {
        return directory;
    }

    public File getFile() {
        String name = new SimpleDateFormat(STRINGS[0]).format(new Date());
        return new File(directory, name + STRINGS[1]);
    }
    public static int guardCount;

    // First pass of the string constant decoding: flips a single-char string.
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0]  ^= '\u001c';
        return chars;
    }

    // Second pass: XORs every char with a five-value rotating key.
    private static String decode(char[] chars) {

        for (int i = 0, length = chars.length; i < length; i++) {
            char c = chars[i];
            int r = 0;
            switch (i % 5) {
                case 0:
                    r = '\u000e';
                    break;
                case 1:
                    r = 'Y';
                    break;
                case 2:
                    r = 'P';
                    break;
                case 3:
                    r = 'a';
                    break;
                default:
                    r = '\u001c';
            }
            c = (char) (c ^ r);
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
