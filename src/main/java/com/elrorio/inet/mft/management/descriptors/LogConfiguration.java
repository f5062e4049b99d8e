/*
 * Holds logging settings: a buffer size in records, which must be greater than zero, and a verbose
 * flag. Every constructor ends in the two-argument one, which asserts the size before storing it.
 * The map-based constructor first copies another configuration, then lets a VERBOSE entry override
 * the copied flag. toString joins labels from messages with both values.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Map;

public class LogConfiguration implements Configuration {

    private int maxBufferRecords;
    private boolean verbose;

    public LogConfiguration(int maxBufferRecords, boolean verbose) {
        // Zero and negative sizes are rejected, and setMaxBufferRecords applies the same check.
        Assert.greater(maxBufferRecords, 0L, messages[0]);
        this.maxBufferRecords = maxBufferRecords;
        this.verbose = verbose;
    }

    public LogConfiguration(boolean verbose) {
        // 100 records is the default buffer size, also used by the no-argument constructor.
        this(100, verbose);
    }

    public LogConfiguration(LogConfiguration config) {
        this(config.maxBufferRecords, config.verbose);
    }

    public LogConfiguration(LogConfiguration config, Map params) {
        this(config);
        // A null map leaves the copy unchanged. A missing entry keeps the copied flag, and a
        // present entry must be a Boolean or the cast fails. For example, a copy of verbose=false
        // with a map holding Boolean.TRUE ends with verbose=true.
        if (params == null) {
            return;
        } else {
            Boolean verboseFlag = (Boolean) params.get(VERBOSE);
            if (verboseFlag != null) setVerbose(verboseFlag.booleanValue());
            return;
        }
    }

    public LogConfiguration() {
        this(100, false);
    }

    public int getMaxBufferRecords() {
        return this.maxBufferRecords;
    }

    public void setMaxBufferRecords(int logEvents) {
        Assert.greater(logEvents, 0L, messages[0]);
        this.maxBufferRecords = logEvents;
    }

    public boolean getVerbose() {
        return this.verbose;
    }

    public void setVerbose(boolean flag) {
        this.verbose = flag;
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append(messages[1]).append(maxBufferRecords).append(messages[2]).append(verbose).append('}').toString();
    }

    /**
     * The map key read by the map-based constructor; it is built in the static block alongside
     * messages.
     */
    private static final String VERBOSE;
    private static final String messages[];
    static {
        VERBOSE = charsToString(stringToChars(""));
        messages = (new String[] {
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))
        });
    }

    private static char[] stringToChars(String string)
    {
        char chars[] = string.toCharArray();
        // A one-character input gets an extra XOR with 0x77 before the keyed pass.
        if(chars.length < 2)
            chars[0] ^= 0x77;
        return chars;
    }

    // XOR-decodes the characters in place with a repeating five-value key
    private static String charsToString(char chars[])
    {
        for(int x = 0; x < chars.length; x++)
        {
            int keyChar;
            // The key position is x % 5; for example, index 9 falls to the default branch and uses
            // 119.
            switch(x % 5)
            {
            case 0:
                keyChar = 103;
                break;

            case 1:
                keyChar = 116;
                break;

            case 2:
                keyChar = 19;
                break;

            case 3:
                keyChar = 44;
                break;

            default:
                keyChar = 119;
                break;
            }
            chars[x] ^= keyChar;
        }

        return (new String(chars)).intern();
    }
}
