/*
 * Represents the SSH request-success message, type code 81, whose body is an opaque byte payload.
 * readFrom takes every byte the stream reports as available as the payload. writeTo writes the
 * base header and then that payload unchanged, and accept sends the message to the dispatcher's
 * success callback. toString returns one fixed text and leaves the payload out.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgRequestSuccess extends Message implements ConnectionDispatchable {

	public static final int TYPE = 81;
	private static final String text;

	public static SshMsgRequestSuccess readFrom(InputStream inputstream) throws IOException {
        Assert.notNull(inputstream);
        // The payload length comes from available(), so the stream should hold only this message's
        // remaining bytes. If none are left, the payload is a zero-length array, which the
        // constructor accepts.
        byte bytes[] = new byte[inputstream.available()];
        ReadUtil.read(bytes, inputstream);
        return new SshMsgRequestSuccess(bytes);
    }

    public SshMsgRequestSuccess(byte data[]) {
        super(81);
        // Unlike the global request, the payload is null-checked here, because writeTo writes it
        // directly.
        Assert.notNull(data);
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream outputstream) throws IOException {
        super.writeTo(outputstream);
        // The payload is written as raw bytes with no length prefix, so the reader must take
        // everything that remains, as readFrom does.
        outputstream.write(data);
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in later writeTo
     * output.
     */
    public byte[] getData() {
        return data;
    }

    public void accept(ConnectionMessageDispatcher connectionmessagedispatcher) {
        Assert.notNull(connectionmessagedispatcher);
        connectionmessagedispatcher.onSshMsgRequestSuccess(this);
    }

    @Override
    public String toString() {
        return text;
    }

    private final byte data[];

    private static char[] toScrambledChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x72);
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-key XOR.
    private static String unscrambleString(char chars[]) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }

    static {
        text = unscrambleString(toScrambledChars(""));
    }
}
