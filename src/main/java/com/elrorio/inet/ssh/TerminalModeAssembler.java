/*
 * Base for per-mode codecs: each subclass reports an integer code and the TerminalMode class it
 * handles, writes one mode to a stream, and reads one back. TerminalModeFactory indexes instances
 * by both values, so the code ties a byte in the stream to a Java type.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TerminalModeAssembler
{
    protected static final int DATA_LENGTH = 5;

    private static final String message = fromXorChars(toXorChars(""));

    /**
     * The factory stops decoding at a code of 0, and a duplicate code replaces the earlier
     * assembler, so each code in one factory should be unique and nonzero.
     */
    public abstract int getModeCode();

    public abstract Class getModeClass();

    /**
     * The factory writes no code byte before calling this, yet reads one before calling
     * restoreMode, so an implementation must emit its own mode code first.
     */
    public abstract void storeMode(TerminalMode mode, OutputStream out) throws IOException;

    /**
     * Called after the code byte is consumed; it must read exactly this mode's bytes, because the
     * factory reads the next code right after.
     */
    public abstract TerminalMode restoreMode(InputStream in) throws IOException;

    protected void assertIsSupported(TerminalMode mode)
    {
        // Class objects compare by identity, so a subclass of the handled class fails this check;
        // a null mode throws NullPointerException first.
        Assert.areEqual(mode.getClass(), getModeClass(), message);
    }

    // ------------------------------------------------------------------
    // XOR encoded string decoding
    // ------------------------------------------------------------------

    private static char[] toXorChars(String original)
    {
        char[] chars = original.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    private static String fromXorChars(char[] encoded)
    {
        for (int i = 0, size = encoded.length; i < size; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 93;
                    break;
            }
            encoded[i] ^= key;
        }
        return new String(encoded).intern();
    }
}
