/*
 * Reads contacts from a stream one line at a time, splitting each line into quoted fields for
 * username, full name, email and company. read loops until it returns a Contact or gets null from
 * LineCodec at end of input. A failing line goes to reportError, which either skips to the next
 * line or ends reading with an IOException. The terminator and error format are built once in the
 * static initializer.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.Contact;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.primitive.LineCodec;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads contacts from stream.
 */
public class ContactReader implements DataReader<Contact> {

    private static final String terminator;
    private static final char quoteChar = '"';
    private static final String emptyString = "";

    private final boolean verbose;
    private static final String errorFormat;

    static {
        errorFormat = decodeString(decodeChars(""));
        terminator = decodeString(decodeChars(""));
    }

    public ContactReader(boolean verbose) {
        this.verbose = verbose;

    }

    /**
     * Each line needs at least four fields, and a shorter one raises
     * ArrayIndexOutOfBoundsException, which is handled like any other error.
     */
    public Contact read(InputStream inputStream) throws IOException {
        while (true) {
            String line = LineCodec.readValue(terminator, inputStream);
            if (isEndOfInput(line)) {
                return null;
            } else {
                try {
                    String[] fields = StringTools.splitQuoted(line, emptyString, quoteChar, quoteChar, true);
                    String username = fields[0].trim();
                    String fullName = fields[1].trim();
                    // Unlike the other fields, email is not trimmed, so an email of only spaces is
                    // kept as given.
                    String email = fields[2];
                    String company = fields[3].trim();

                    // Empty values become null, so "ann","Ann A","","" gives a Contact with no
                    // email and no company.
                    String emailIfSet = email.length() > 0 ? email : null;
                    String companyIfSet = company.length() > 0 ? company : null;
                    
                    return new Contact(username, fullName, emailIfSet, companyIfSet);
                } catch (Exception e) {
                    reportError(e, line);
                }
            }
        }
    }

    private boolean isEndOfInput(String line) {
        return line == null;
    }

    /**
     * Without verbose, every error ends reading and is rethrown as an IOException. With verbose,
     * the line and stack trace go to standard output, and reading then continues unless
     * AbstractCommand.stopAfterFirst is set.
     */
    private void reportError(Exception exception, String data) throws IOException {
        if (verbose) {
            System.out.printf(errorFormat, data);
            exception.printStackTrace(System.out);
            if (!AbstractCommand.stopAfterFirst) return;
        }
        throw IOTools.ioException(exception);
    }

    /**
     * Returns the argument's characters; a one-character argument also has its first character
     * XORed with a fixed mask.
     */
    private static char[] decodeChars(String custom) {
        char[] chars = custom.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 1 + 2 + 16 + 32 + 64;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        // Changes the given array in place, and interning the result lets equal text share one
        // instance.
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {

            chars[i] ^= (i % 5 == 4 ? 1 + 2 + 16 + 32 + 64 :
                    i % 5 == 3 ? 1 + 4 + 8 + 16 + 32 + 64 :
                            i % 5 == 2 ? 1 + 2 + 4 + 104 :
                                    i % 5 == 1 ? 8 :
                                            4 + 8 + 16 + 32 + 64);
        }

        return new String(chars).intern();
    }
}
