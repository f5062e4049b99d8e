/*
 * Wraps an array of algorithm names. Static helpers convert between arrays, comma-joined strings
 * and the SSH string on the wire, and getFirstCommonNameFrom picks the name both sides share.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

/** SSH "name-list" data type (RFC 4251, section 5): comma separated US-ASCII names in a string. */
public final class SshNameList {

    private final String[] names;

    public SshNameList(String[] names) {
        // Stores the caller's array itself, and getNames hands that same array back, so changes
        // made to it show through.
        this.names = names;
    }

    public String[] getNames() {
        return names;
    }

    /** Answers the first of these names that the other list holds too (RFC 4253, section 7.1). */
    public String getFirstCommonNameFrom(SshNameList other) {
        // The outer loop walks this list, so this list's order decides the result; for example,
        // this [a, b] with other [b, a] answers a.
        for (String name : names) {
            for (String each : other.names) {
                if (name.equals(each)) {
                    return name;
                }
            }
        }
        // When the lists share no name, NoSuchElementException is thrown instead of returning
        // null.
        throw new NoSuchElementException();
    }

    public String toString() {
        return String.join(",", names);
    }

    public static byte[] toByteArray(String[] names) {
        return String.join(",", names).getBytes(StandardCharsets.US_ASCII);
    }

    public static String toString(byte[] names) {
        return new String(names, StandardCharsets.US_ASCII);
    }

    public static String[] toStringArray(byte[] names) {
        // An empty string yields no names; split alone would yield one empty name.
        return names.length == 0 ? new String[0] : toString(names).split(",");
    }

    public static String[] readNamesFrom(InputStream in) throws IOException {
        return toStringArray(SshString.readValue(in));
    }

    public static void writeNamesTo(String[] names, OutputStream out) throws IOException {
        SshString.writeValue(toByteArray(names), out);
    }
}
