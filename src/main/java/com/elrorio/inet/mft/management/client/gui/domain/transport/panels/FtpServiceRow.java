/*
 * A ServiceInfo row that shows an FtpServiceDescriptor in the service table. The name is a fixed
 * prefix followed by the descriptor's type. Host and port come straight from the descriptor, and
 * the port is returned as the path column's text. The description is always empty. validateName
 * matches the key alias except for one type that never matches. validatePort compares host and
 * port through NetTools.sameBinding.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.management.client.gui.domain.transport.ServiceInfo;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

class FtpServiceRow implements ServiceInfo {

    private final FtpServiceDescriptor descriptor;
    /**
     * Entry 0 is the descriptor type for which validateName always fails; entry 1 is the prefix
     * put before the type in getName.
     */
    private static final String[] messages = new String[]{
        decode(toChars("")),
        decode(toChars(""))};

    public FtpServiceRow(FtpServiceDescriptor ftpServiceDescriptor) {
        super();
        Assert.notNull(ftpServiceDescriptor);
        descriptor = ftpServiceDescriptor;
    }

    public String getName() {
        // String concatenation writes a null type as the text "null" rather than failing.
        return messages[1] +
                descriptor.getType();
    }

    public String getHost2() {
        return descriptor.getHost();
    }

    public String getPath() {
        // Returns the port as a decimal string, for example 21 becomes "21".
        return Integer.toString(descriptor.getPort());
    }

    public String getDescription() {
        return "";
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean validateName(String name) {
        // The type check comes first and short-circuits, so the key alias is not compared for the
        // excluded type; the type must be non-null because equals is called on it, and name must
        // be non-null for the same reason.
        return !descriptor.getType().equals(messages[0]) &&
                name.equals(descriptor.getKeyAlias());
    }

    public boolean validatePort(String host, int port) {
        // The match itself is decided by NetTools.sameBinding, comparing the given host and port
        // with the descriptor's host and port.
        return NetTools.sameBinding(host,
                port,
                descriptor.getHost(),
                descriptor.getPort());
    }

    // Strings are stored masked and unmasked at class load.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x10;
        }

        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index modulo five, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
