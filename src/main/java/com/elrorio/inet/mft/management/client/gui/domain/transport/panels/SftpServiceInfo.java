/*
 * Wraps one SFTP service descriptor as a ServiceInfo, turning its fields into display text and the
 * name and port checks a transport list needs. The descriptor is required to be non-null at
 * construction and is never replaced. Every getter reads it directly, so the values shown follow
 * that descriptor object.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.management.client.gui.domain.transport.ServiceInfo;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

class SftpServiceInfo implements ServiceInfo {

    private final SftpServiceDescriptor descriptor;
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public SftpServiceInfo(SftpServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return strings[0];
    }

    public String getHost2() {
        return descriptor.getHost();
    }

    public String getPath() {
        // Returns the port as decimal text, so port 22 yields "22".
        return Integer.toString(descriptor.getPort());
    }

    public String getDescription() {
        // A fixed text prefix followed by the descriptor's authentication type.
        return strings[1] + descriptor.getAuthenticationType();
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean validateName(String name) {
        // Matches only when the name equals the descriptor's key alias exactly, case included; a
        // null name throws.
        return name.equals(descriptor.getKeyAlias());
    }

    public boolean validatePort(String host, int port) {
        // True when the given host and port form the same binding as this service, as decided by
        // NetTools.sameBinding.
        return NetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
    }

    private static char[] toXorChars(String s){
        char[] chars = s.toCharArray();
        if(chars.length < 2){
            chars[0] ^= 0xa;
        }
        return chars;
    }

    private static String xorDecode(char[] toChar){
        final int key[] = {0x5b, 0x6e, 0x48, 0x20, 0xa};
        // Char i is XORed with key[i % 5], so position 6 uses key[1] = 0x6e.
        for (int i = 0, n=toChar.length; i < n; i++) {
            final char cToChar = toChar[i];
            toChar[i] = (char)(cToChar ^ key[i % key.length]);
        }
        return new String(toChar).intern();
    }
}
