/*
 * Holds a single thread-count limit as a Configuration bean, checked against 0 by both the
 * one-argument constructor and the setter. The no-arg constructor skips the check and leaves the
 * count at 0 until setMaxThreadCount runs. toString prefixes the count with a label from the
 * static strings table and closes it with a brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class DirectoryMonitorServiceConfiguration implements Configuration {

    private int maxThreadCount;
    private static final String[] strings;

    @SuppressWarnings("UnusedDeclaration")
    public DirectoryMonitorServiceConfiguration(int maxThreadCount) {
        // The constructor and setMaxThreadCount share this check and its message from strings[0],
        // so both paths apply one rule.
        Assert.greater(maxThreadCount, 0L, strings[0]);
        this.maxThreadCount = maxThreadCount;
    }

    @SuppressWarnings("UnusedDeclaration")
    public DirectoryMonitorServiceConfiguration() {
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getMaxThreadCount() {
        return maxThreadCount;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setMaxThreadCount(int maxThreadCount) {
        Assert.greater(maxThreadCount, 0L, strings[0]);
        this.maxThreadCount = maxThreadCount;
    }

    @Override
    public String toString() {
        return strings[1] + maxThreadCount +
                '}';
    }

    static {
        // Built at class initialization, so strings[0] is ready before either constructor or the
        // setter reads it.
        strings = new String[]{
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars(""))
        };
    }

    /**
     * Only for arrays shorter than two chars is the first char XORed with the key decodeString
     * uses at positions 4, 9 and so on.
     */
    private static char[] toKeyedChars(String str) {
        char[] data = str.toCharArray();
        int size = data.length;
        if (size<2) {
            int key = 0x66;
            data[0] ^= key;
        }
        return data;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, e.g. index 6 uses
     * the case-1 key, then interns the result.
     */
    private static String decodeString(char[] data) {
        for (int i=0, length = data.length; i < length; ++i) {
            int key;
            switch (i%5) {
                case 0:
                    key = 0x30;
                    break;
                case 1:
                    key = 0x29;
                    break;
                case 2:
                    key = 0x6f;
                    break;
                case 3:
                    key = 0x74;
                    break;
                default:
                    key = 0x66;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return (new String(data)).intern();
    }

}
