/*
 * Holds a user-authentication request: a user name, a service name, a method name, and the
 * method-specific bytes that follow them. readFrom reads the three length-prefixed strings and
 * then takes every remaining byte the stream reports as the method data. writeTo writes the
 * strings in the same order after the superclass part and appends the data with no length prefix,
 * so both sides depend on the data being last.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message: SSH_MSG_USERAUTH_REQUEST
 * 
 */
public final class SshMsgUserauthRequest extends Message {

    /**
     * Message type number handed to the superclass.
     */
    public static final int TYPE = 50;
    private final String user;
    private final String service;
    private final String authMethod;
    /**
     * Method-dependent bytes kept unparsed. They are stored and returned by reference, not copied.
     */
    private final byte[] specificData;
    /**
     * Charset names and labels. Index 0 is used for the user name and index 1 for the service and
     * method names.
     */
    private static final String[] strings = new String[]{
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

    public static SshMsgUserauthRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        String user = new String(SshString.readValue(in), strings[0]);
        String service = new String(SshString.readValue(in), strings[1]);
        // The method name shares the service's charset, and writeTo uses the same pairing.
        String authMethod = new String(SshString.readValue(in), strings[1]);
        // The size comes from in.available(), so the stream must report every byte left in this
        // message, as a stream over an in-memory payload does. If it reports zero, the data is an
        // empty array.
        byte[] specificData = new byte[in.available()];
        ReadUtil.read(specificData, in);

        return new SshMsgUserauthRequest(user, service, authMethod, specificData);
    }

    /**
     * All four arguments must be non-null. An empty data array is allowed.
     */
    public SshMsgUserauthRequest(String user, String service, String authMethod, byte[] specificData) {
        super(TYPE);

        Assert.notNull(user);
        Assert.notNull(service);
        Assert.notNull(authMethod);
        Assert.notNull(specificData);

        this.user = user;
        this.service = service;
        this.authMethod = authMethod;
        this.specificData = specificData;
    }

    public String getUser() {
        return user;
    }

    public String getService() {
        return service;
    }

    public String getMethod() {
        return authMethod;
    }

    public byte[] getSpecificData() {
        return specificData;
    }

    /**
     * The data goes last with no length prefix, matching readFrom, which takes whatever follows
     * the method name.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(user.getBytes(strings[0]), out);
        SshString.writeValue(service.getBytes(strings[1]), out);
        SshString.writeValue(authMethod.getBytes(strings[1]), out);
        out.write(specificData);
    }

    /**
     * Describes the user, service and method behind labels. The method-specific bytes are left out
     * of the text.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(strings[2]);
        buf.append(strings[3] + user);
        buf.append(strings[5] + service);
        buf.append(strings[4] + authMethod);
        return buf.toString();
    }

    /**
     * Only a one-character input is changed, by XOR with 61.
     */
    private static char[] toXorChars(String input) {
        char chars[] = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (61 ^ chars[0]);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so index 1 uses 96 and
     * index 8 uses 74. The result is then interned.
     */
    private static String decodeXor(char input[]) {
        for (int i = 0; i < input.length; i++) {
            char _tmp = input[i];
            int h = 0;
            switch (i % 5) {
                case 0: // '\0'
                    h = 114;
                    break;

                case 1: // '\001'
                    h = 96;
                    break;

                case 2: // '\002'
                    h = 42;
                    break;

                case 3: // '\003'
                    h = 74;
                    break;

                case 4: // '\004'
                    h = 61;
                    break;
            }
            input[i] = (char) (_tmp ^ h);
        }

        return (new String(input)).intern();
    }
}
