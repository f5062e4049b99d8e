/*
 * A ServiceInfo row that shows an AftpServiceDescriptor in the service table. The name is one
 * fixed label shared by every instance. Host and port are read from the descriptor's address each
 * time they are asked for, and the port is returned as the path column's text. The description is
 * always empty. validateName matches the descriptor's key alias, and validatePort lets
 * ServiceTableModel.hasBinding find rows bound to a given host and port.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.domain.transport.ServiceInfo;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

class AftpServiceRow
        implements ServiceInfo {

    private final AftpServiceDescriptor descriptor;
    private static final String label = decode(toChars(""));

    public AftpServiceRow(AftpServiceDescriptor descriptor1) {
        super();
        // The descriptor must be non-null; every getter below reads it without a check.
        Assert.notNull(descriptor1);
        descriptor = descriptor1;
    }

    public String getName() {
        return label;
    }

    public String getHost2() {
        return descriptor.getAddress().getHost();
    }

    /**
     * The port is returned as a decimal string, for example 2100 becomes "2100".
     */
    public String getPath() {
        return Integer.toString(descriptor.getAddress().getPort());
    }

    public String getDescription() {
        return "";
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * equals is called on the key alias, so the descriptor must hold a non-null alias or this
     * throws NullPointerException.
     */
    public boolean validateName(String name) {
        return descriptor.getKeyAlias().equals(name);
    }

    /**
     * The match itself is decided by NetTools.sameBinding, comparing the given host and port with
     * the descriptor's address.
     */
    public boolean validatePort(String host, int port) {
        return NetTools.sameBinding(host,
                port,
                descriptor.getAddress().getHost(),
                descriptor.getAddress().getPort());
    }

    // Strings are stored masked and unmasked at class load.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x14;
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
                    key = 32;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
