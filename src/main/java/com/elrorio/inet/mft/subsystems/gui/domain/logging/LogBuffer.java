/*
 * Keeps a growing text log behind a lock and retains only its most recent entries, where entries
 * are split by a fixed separator string. Each append adds text and then cuts away everything up to
 * the maxLines-th separator counted back from the end. getTail uses the same backward search to
 * return a shorter tail without changing the buffer.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public class LogBuffer
{
    private final int maxLines;

    private String buffer;

    /**
     * Built once at class load by the two static helpers below; the searches and cuts in this
     * class step over its length.
     */
    private static final String separator = xorToString(
        toXorChars(""));

    public LogBuffer(int maxLines)
    {
        this.maxLines = maxLines;
        buffer = "";
    }

    // appends output while also trimming content
    public synchronized void append(String output)
    {
        // Trimming happens on every append, so the buffer never keeps more than maxLines separated
        // entries between calls.
        buffer += output;
        trimToLimit();
    }

    // retrieves tail of buffer 
    public synchronized String getTail(int lines)
    {
        int index = indexOfSeparator(lines);
        // When fewer separators exist than requested, the index is -1 and the whole buffer is
        // returned.
        return (index > -1)
                ? buffer.substring(index + separator.length())
                : buffer;
    }

    // trims buffer to max
    private void trimToLimit()
    {
        int cutoff = indexOfSeparator(maxLines);
        if (cutoff > -1)
        {
            // Cuts just past the found separator, so the kept text starts with the first retained
            // entry rather than with a separator.
            buffer = buffer.substring(cutoff  + separator.length());
        }
    }

    // finds the char index of the nth log "separator", in descending order
    private int indexOfSeparator(int lines)
    {
        int index = buffer.length() - 1;
        for (int i = 0; i < lines && index > -1; ++i)
        {
            index = buffer.lastIndexOf(separator, index - separator.length());
        }
        return index;
    }

    static private char[] toXorChars(String val)
    {
        char[] chars = val.toCharArray();
        if (chars.length < 2) { chars[0] ^= 0x50; }
        return chars;
    }
    
    static private String xorToString(final char[] chars)
    {
        for (int i = 0, l = chars.length; i < l; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 57; break;
                case 1: key = 121; break;
                case 2: key = 53; break;
                case 3: key = 87; break;
                default: key = 80; break;
            }
            chars[i] = (char)(chars[i] ^ key); 
        }
        return new String(chars).intern();
    }
}
