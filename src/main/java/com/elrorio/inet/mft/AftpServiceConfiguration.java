/*
 * Holds the timeout, loss-list limit, cipher-suite, protocol and client-auth settings as a mutable
 * bean implementing Configuration, built either by the full constructor or by the no-arg
 * constructor followed by setters. Checks run only where Assert calls appear: the loss-list size
 * is checked against 0, and the protocol array must be non-null in the constructor and
 * setEnabledProtocols, the cipher-suite array only in the constructor. The data timeout falls back
 * to the general timeout when it is not positive. Four setters take a value and store nothing, and
 * toString joins labels from the static strings table with each field.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Arrays;

@SuppressObfuscation
public class AftpServiceConfiguration implements Configuration {

    private long timeoutMillis;
    /**
     * Zero or below means unset; getDataTimeoutMillis then returns timeoutMillis instead.
     */
    private long dataTimeoutMillis;
    private int maxLossListSize;
    /**
     * The no-arg constructor leaves this null, and Arrays.toString in toString renders that as
     * "null".
     */
    private String[] cipherSuites;
    private String[] enabledProtocols;
    private boolean needClientAuth;
    /**
     * Labels for toString and the assertion message, filled once by the static initializer at
     * class initialization, before any constructor runs.
     */
    private static final String[] strings;

    @SuppressWarnings("UnusedDeclaration")
    public AftpServiceConfiguration(long timeoutMillis, long dataTimeoutMillis,
                                    int maxLossListSize, String[] cipherSuites,
                                    String[] enabledProtocols, boolean needClientAuth) {
        this.timeoutMillis = timeoutMillis;
        this.dataTimeoutMillis = dataTimeoutMillis;
        // The check runs before assignment and uses the same bound of 0 and message as
        // setMaxLossListSize, so both paths apply one rule.
        Assert.greater(maxLossListSize, 0L, strings[8]);
        this.maxLossListSize = maxLossListSize;
        Assert.notNull(cipherSuites);
        this.cipherSuites = cipherSuites;
        Assert.notNull(enabledProtocols);
        this.enabledProtocols = enabledProtocols;
        this.needClientAuth = needClientAuth;
    }

    @SuppressWarnings("UnusedDeclaration")
    public AftpServiceConfiguration() {
        // Only the protocol list gets a value here; maxLossListSize stays 0 and cipherSuites stays
        // null until their setters run.
        this.enabledProtocols = new String[]{
                strings[7],
                strings[6]
        };
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getDataTimeoutMillis() {
        // Fallback example: with dataTimeoutMillis 0 and timeoutMillis 30000 this returns 30000;
        // with dataTimeoutMillis 5000 it returns 5000.
        return dataTimeoutMillis > 0L ? dataTimeoutMillis : timeoutMillis;
    }

    public void setDataTimeoutMillis(long dataTimeoutMillis) {
        this.dataTimeoutMillis = dataTimeoutMillis;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getMaxLossListSize() {
        return maxLossListSize;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setMaxLossListSize(int maxLossListSize) {
        Assert.greater(maxLossListSize, 0L, strings[8]);
        this.maxLossListSize = maxLossListSize;
    }

    public String[] getCipherSuites() {
        // Returns the stored array itself, so a caller changing its elements changes this
        // configuration.
        return cipherSuites;
    }

    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    public String[] getEnabledProtocols() {
        return enabledProtocols;
    }

    public void setEnabledProtocols(String[] enabledProtocols) {
        Assert.notNull(enabledProtocols);
        this.enabledProtocols = enabledProtocols;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isNeedClientAuth() {
        return needClientAuth;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setNeedClientAuth(boolean needClientAuth) {
        this.needClientAuth = needClientAuth;
    }

    /**
     * Takes the value and stores nothing; the same holds for the three buffer-size setters below,
     * so these properties never reach any getter or toString.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setShutdownSsl(boolean shutdownSsl) {
        /* Do nothing */
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setReadBufferSize(int readBufferSize) {
        /* Do nothing */
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setTcpReceiveBufferSize(Integer tcpReceiveBufferSize) {
        /* Do nothing */
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setTcpSendBufferSize(Integer tcpSendBufferSize) {
        /* Do nothing */
    }

    @Override
    public String toString() {
        // Labels are taken from strings by index in a fixed, non-sequential order, so reordering
        // the table changes the output. dataTimeoutMillis is printed raw, so an unset 0 shows here
        // even though the getter reports the fallback.
        return strings[3] + timeoutMillis +
                strings[4] + dataTimeoutMillis +
                strings[2] + maxLossListSize +
                strings[0] + Arrays.toString(cipherSuites) +
                strings[5] + Arrays.toString(enabledProtocols) +
                strings[1] + needClientAuth +
                '}';
    }

    static {
        // Runs once at class initialization; each entry passes through toKeyedChars and then
        // decodeString.
        strings = new String[]{
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars(""))
        };
    }

    /**
     * Only for arrays shorter than two chars is the first char XORed with the key decodeString
     * also uses at positions 4, 9 and so on; longer arrays come back unchanged.
     */
    private static char[] toKeyedChars(String str) {
        char[] data = str.toCharArray();
        int size = data.length;
        if (size<2) {
            int key = 0x11;
            data[0] ^= key;
        }
        return data;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, e.g. index 7 uses
     * the case-2 key; the result is interned, so equal labels share one instance.
     */
    private static String decodeString(char[] data) {
        for (int i=0, length = data.length; i < length; ++i) {
            int key;
            switch (i%5) {
                case 0:
                    key = 0x64;
                    break;
                case 1:
                    key = 0x77;
                    break;
                case 2:
                    key = 0x56;
                    break;
                case 3:
                    key = 0x43;
                    break;
                default:
                    key = 0x11;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return (new String(data)).intern();
    }

}
