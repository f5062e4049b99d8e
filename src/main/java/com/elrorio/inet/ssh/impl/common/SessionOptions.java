/*
 * Static accessors that store the local version, remote version and banner as attributes of a
 * connection context. Each value lives under its own fixed key string. The getters cast whatever
 * is stored under that key, so a value of another type stored there makes the cast fail. A getter
 * for something never set returns what getAttribute gives for an absent key.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ConnectionContext2;

public class SessionOptions {

    public static ProtocolVersion getLocalVersion(ConnectionContext2 session) {
        return (ProtocolVersion) session.getAttribute(localVersionKey);
    }

    /**
     * Passing null stores null under the key; whatever setAttribute does with it decides the later
     * getter result.
     */
    public static void setLocalVersion(ConnectionContext2 session, ProtocolVersion version) {
        session.setAttribute(localVersionKey, version);
    }

    public static ProtocolVersion getRemoteVersion(ConnectionContext2 session) {
        return (ProtocolVersion) session.getAttribute(remoteVersionKey);
    }

    public static void setRemoteVersion(ConnectionContext2 session, ProtocolVersion version) {
        session.setAttribute(remoteVersionKey, version);
    }

    public static String getBanner(ConnectionContext2 session) {
        return (String) session.getAttribute(bannerKey);
    }

    public static void setBanner(ConnectionContext2 session, String banner) {
        session.setAttribute(bannerKey, banner);
    }

    /**
     * Protected, so only subclasses and same-package code can create instances; all the useful
     * members are static.
     */
    protected SessionOptions() {
    }

    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '\021';
        }
        return chars;
    }

    /**
     * XORs each char with one of five masks, picked by position modulo 5, then interns the string.
     */
    private static String unscrambleString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 3;
                    break;
                default:
                    mask = 17;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

    /**
     * Assigned in the static block below rather than inline; both run in textual order during
     * class initialisation.
     */
    private static final String remoteVersionKey;
    private static final String localVersionKey = unscrambleString(toScrambledChars(""));
    private static final String bannerKey = unscrambleString(toScrambledChars(""));

    static {
        remoteVersionKey = unscrambleString(toScrambledChars(""));
    }
}
