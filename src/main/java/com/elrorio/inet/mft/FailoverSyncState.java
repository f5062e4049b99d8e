/*
 * Holds the result of a failover synchronization as a completion flag and an optional error text.
 * A failure can be given as ready-made text or as a Throwable. The Throwable constructor turns it
 * into stack-trace text and then delegates to the String constructor, so the stored error is
 * always a String or null. The no-argument constructor and the setters let the object be filled
 * one field at a time, and no setter checks its argument.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.ExceptionTools;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class FailoverSyncState {

    private boolean completed;
    /**
     * Null when no error was recorded; otherwise free text, for example a stack trace produced by
     * the Throwable constructor.
     */
    private String error;
    private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};


    public FailoverSyncState(boolean completed, String error) {
        this.completed = completed;
        this.error = error;
    }


    /**
     * Passing a bare null literal here is ambiguous between this constructor and the String one,
     * so callers must cast, e.g. new FailoverSyncState(false, (Throwable) null).
     */
    public FailoverSyncState(boolean completed, Throwable error) {
        // A null Throwable never reaches ExceptionTools and stays a null error.
        this(completed, error != null ? ExceptionTools.stackTrace(error) : null);
    }


    /**
     * Leaves completed false and error null, which are the Java field defaults.
     */
    public FailoverSyncState() {
    }


    public boolean isCompleted() {
        return completed;
    }


    public void setCompleted(boolean completed) {
        this.completed = completed;
    }


    public String getError() {
        return error;
    }


    public void setError(String error) {
        this.error = error;
    }

    /**
     * Joins the stored labels with the flag and the error; a null error prints as the word null
     * inside the quotes.
     */
    @Override
    public String toString() {
        return STRINGS[1] + completed +
            STRINGS[0] + error + '\'' +
            '}';
    }


    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x42;
        }
        return chars;
    }


    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
