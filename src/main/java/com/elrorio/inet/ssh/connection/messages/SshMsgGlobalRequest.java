/*
 * Represents an SSH connection-layer global request with type code 80, which carries a request
 * name, a reply-wanted flag and an opaque trailing payload. readFrom parses the name, then the
 * flag, then the payload, and writeTo writes the same three fields in the same order after the
 * base header, so a written message reads back the same way. accept passes the message to the
 * dispatcher's global-request callback, so the dispatcher picks the handling without type checks.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgGlobalRequest extends Message implements ConnectionDispatchable {

	public static final int TYPE = 80;

	public static SshMsgGlobalRequest readFrom(InputStream inputstream) throws IOException {
		Assert.notNull(inputstream);
		String name = new String(SshString.readValue(inputstream), strings[0]);
		boolean replyWanted = SshBoolean.readBooleanFrom(inputstream);
		// The payload is sized by available(), so this relies on the stream holding only this
		// message's remaining bytes; if nothing is left, the payload is a zero-length array.
		byte data[] = new byte[inputstream.available()];
		ReadUtil.read(data, inputstream);
		return new SshMsgGlobalRequest(name, replyWanted, data);
	}

	public SshMsgGlobalRequest(String name, boolean replyWanted, byte data[]) {
		// Passes the same code as TYPE to Message. Only name is null-checked; data is stored as
		// given, and getData returns that same array.
		super(80);
		Assert.notNull(name);
        this.name = name;
        this.replyWanted = replyWanted;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream outputstream) throws IOException {
        // After the base header, the field order must mirror readFrom: name, flag, payload.
        // Changing one side alone breaks parsing of the other.
        super.writeTo(outputstream);
        SshString.writeValue(name.getBytes(strings[0]), outputstream);
        SshBoolean.writeBooleanTo(replyWanted, outputstream);
        outputstream.write(data);
    }

    public String getName() {
        return name;
    }

    public boolean wantReply() {
        return replyWanted;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        // Built from fixed texts plus name and the flag; the payload is never included.
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(strings[2]);
        stringbuffer.append(strings[1] + name);
        stringbuffer.append(strings[3] + replyWanted);
        return stringbuffer.toString();
    }

    /**
     * The dispatcher must be non-null; it receives this exact instance, not a copy.
     */
    public void accept(ConnectionMessageDispatcher connectionmessagedispatcher) {
        Assert.notNull(connectionmessagedispatcher);
        connectionmessagedispatcher.onSshMsgGlobalRequest(this);
    }

    private final String name;
    private final boolean replyWanted;
    private final byte data[];

    private static char[] toScrambledChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x24);
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-key XOR.
    private static String unscrambleString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }

    private static final String strings[];
    static {
        strings = (new String[] { unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars(""))
         });
    }
}
