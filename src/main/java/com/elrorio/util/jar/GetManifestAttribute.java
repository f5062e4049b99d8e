/*
 * Maps a file to the value of one named manifest attribute by calling
 * JarTools.getManifestAttribute, and returns an empty string when that lookup gives null. If the
 * lookup throws, the rethrowError flag chosen at construction decides the outcome. When the flag
 * is true, the exception is wrapped in a RuntimeException. When it is false, the exception is
 * logged at WARNING level and an empty string is returned, so a chain built on this function keeps
 * going.
 */
package com.elrorio.util.jar;

import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetManifestAttribute extends UnaryFunction<File, String> {

    private final static java.lang.String[] texts =
        {
            decode(toChars("")),
            decode(toChars(""))
        };
    private final java.lang.String attribute;
    /**
     * When true, lookup failures leave evaluate as a RuntimeException. When false, they are logged
     * and evaluate returns an empty string.
     */
    private final boolean rethrowError;

    public GetManifestAttribute(java.lang.String attribute, boolean rethrowError) {
        this.attribute = attribute;
        this.rethrowError = rethrowError;
    }

    @Override
    public java.lang.String evaluate(File file) {
        try {
            java.lang.String manifestAttribute = JarTools.getManifestAttribute(file, attribute);
            // evaluate never returns null: both this branch and processError yield either a string
            // or an exception.
            return manifestAttribute != null ? manifestAttribute : "";
        } catch (Exception x) {
            return processError(x);
        }
    }

    private java.lang.String processError(Exception x) {
        if (rethrowError) {
            throw new RuntimeException(x);
        } else {
            // The exception is passed as the log record's thrown value, so its stack trace is
            // logged along with the message.
            Logger.getLogger(texts[1]).log(Level.WARNING, texts[0], x);
            return "";
        }
    }

    private static char[] toChars(java.lang.String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] ^= 38;
        return chars;
    }

    private static java.lang.String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = '\\';
                    break;
                case 1:
                    key = '?';
                    break;
                case 2:
                    key = 'H';
                    break;
                case 3:
                    key = '\u001f';
                    break;
                default:
                    key = '&';
            }
            chars[i] = (char) (c ^ key);
        }
        return new java.lang.String(chars).intern();
    }
}
