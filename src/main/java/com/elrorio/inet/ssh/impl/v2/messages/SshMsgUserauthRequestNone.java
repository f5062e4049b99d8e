/*
 * Represents the authentication request variant that carries no credentials, adding no fields
 * beyond the base request. Its method bytes are fixed to METHOD, which is built once at class load
 * from METHOD_STRING with charset. Both constructors end in the base constructor, and the String
 * one encodes username and service with charset first.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.StringTools;

public final class SshMsgUserauthRequestNone extends SshMsgUserauthRequest {

    /**
     * Declared before METHOD because static fields initialise in text order. Moving it below would
     * make METHOD use a null charset.
     */
    private static final String charset = unmask(mask(""));

    public static final String METHOD_STRING = unmask(mask(""));
    public static final byte[] METHOD = StringTools.encode(SshMsgUserauthRequestNone.METHOD_STRING, charset);

    public SshMsgUserauthRequestNone(ConnectionContext2 session, byte[] username, byte[] service) {
        super(session, username, service, METHOD);
    }
    
    public SshMsgUserauthRequestNone(ConnectionContext2 session, String username, String service) {
        this(session, StringTools.encode(username, charset), StringTools.encode(service, charset));
    }

    private static char[] mask(String string) {
        char[] values = string.toCharArray();
        if (values.length < 2) {
            values[0] ^= 0x4c;
        }
        return values;
    }

    /**
     * Reverses the per-index XOR using a five-value key rotated by index modulo 5, then interns
     * the result.
     */
    private static String unmask(char[] values) {
        int i = 0;
        int length = values.length;
        while (i < length) {
            values[i] ^= ((i % 5 == 0) ? 0x36 : (i % 5 == 1) ? 0x6a : (i % 5 == 2) ? 0x2c : (i % 5 == 3) ? 0x20 : 0x4c);
            i++;
        }
        return new String(values).intern();
    }
}
