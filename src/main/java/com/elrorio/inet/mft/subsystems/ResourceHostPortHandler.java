/*
 * Extracts host and port from a remote resource descriptor by visiting it. fromDescriptor casts
 * the descriptor and calls accept, the descriptor dispatches to the handle overload for its type,
 * and that overload copies host and port into the public fields. The same instance is returned, so
 * callers can read the fields straight after the call.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourceHostPortHandler implements FtpResourceDescriptor.Handler, SftpResourceDescriptor.Handler, WebDavResourceDescriptor.Handler, AftpReverseProxyDescriptor.Handler {
    /**
     * Host and port hold the values from the last successful visit; before any visit they are null
     * and 0.
     */
    public String host;
    public int port;
    /**
     * Prefix of the IllegalArgumentException message thrown by fromDescriptor.
     */
    private static final String messages = decodeString(decodeChars(""));

    ResourceHostPortHandler() {
    }

    /**
     * A descriptor that is not a RemoteResourceDescriptor fails the cast, and a null one fails on
     * accept. Both cases, like any exception thrown from accept, become an
     * IllegalArgumentException whose message is the prefix followed by the descriptor.
     */
    public ResourceHostPortHandler fromDescriptor(ResourceDescriptor descriptor) {
        try {
            ((RemoteResourceDescriptor) descriptor).accept(this);
        } catch (Exception ex) {
            throw new IllegalArgumentException(messages + descriptor);
        }
        return this;
    }

    /**
     * All four overloads make the same copy and differ only in the descriptor type they receive.
     */
    @Override
    public void handle(FtpResourceDescriptor resourceDescriptor) {
        host = resourceDescriptor.getHost();
        port = resourceDescriptor.getPort();
    }

    @Override
    public void handle(SftpResourceDescriptor resourceDescriptor) {
        host = resourceDescriptor.getHost();
        port = resourceDescriptor.getPort();
    }

    @Override
    public void handle(WebDavResourceDescriptor resourceDescriptor) {
        host = resourceDescriptor.getHost();
        port = resourceDescriptor.getPort();
    }

    @Override
    public void handle(AftpReverseProxyDescriptor aftpReverseProxyDescriptor) {
        host = aftpReverseProxyDescriptor.getHost();
        port = aftpReverseProxyDescriptor.getPort();
    }

    private static char[] decodeChars(String source) {
        char[] ac = source.toCharArray();
        if (ac.length < 2) {
            ac[0] ^= 26;
        }
        return ac;
    }

    // XOR-decodes the message string with a five-value key
    private static String decodeString(char[] ac) {
        // Decodes in place, since ac1 is the same array as ac.
        char[] ac1 = ac;
        for (int i = 0, j = ac.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    ac1[i] = (char) (ac1[i] ^ 73);
                    break;
                case 1:
                    ac1[i] = (char) (ac1[i] ^ 69);
                    break;
                case 2:
                    ac1[i] = (char) (ac1[i] ^ 42);
                    break;
                case 3:
                    ac1[i] = (char) (ac1[i] ^ 88);
                    break;
                default:
                    ac1[i] = (char) (ac1[i] ^ 26);
                    break;
            }
        }
        return (new String(ac1)).intern();
    }
}
