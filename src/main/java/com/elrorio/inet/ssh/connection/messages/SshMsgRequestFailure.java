/*
 * Represents the SSH global-request failure message, type code 82, which has no fields beyond its
 * type. readFrom reads nothing from the stream and only checks that it is non-null. writeTo writes
 * only the base header, and accept sends the message to the dispatcher's failure callback.
 * toString returns one fixed text shared by all instances.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgRequestFailure extends Message implements ConnectionDispatchable {

    public static final int TYPE = 82;
    /**
     * Set once in the static initializer and returned by toString for every instance.
     */
    private static final String text;

    public SshMsgRequestFailure() {
        super(82);
    }

	/**
	 * Reads no bytes: there is no body, so any bytes still in the stream are left for the caller.
	 */
	public static SshMsgRequestFailure readFrom(InputStream inputstream) {
        Assert.notNull(inputstream);
        return new SshMsgRequestFailure();
    }

    @Override
    public void writeTo(OutputStream outputstream) throws IOException {
        // No body follows the header, so the encoded message is the base header alone.
        super.writeTo(outputstream);
    }

    public void accept(ConnectionMessageDispatcher connectionmessagedispatcher) {
        Assert.notNull(connectionmessagedispatcher);
        // Sends the message to the failure callback, so handlers can tell it apart from the
        // success and global-request messages.
        connectionmessagedispatcher.onSsgMsgRequestFailure(this);
    }

    @Override
    public String toString() {
        return text;
    }

    private static char[] toScrambledChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x7a);
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-key XOR.
    private static String unscrambleString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }

    static {
        text = unscrambleString(toScrambledChars(""));
    }
}
