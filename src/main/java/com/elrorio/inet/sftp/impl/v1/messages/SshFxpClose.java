/*
 * Represents the SFTP close request, an SshFxp message that carries a handle byte array together
 * with a request id. One constructor takes the id from the caller; the other takes it from getId
 * for the connection context. accept passes the message to a Handler by casting, and
 * getParametersString shows the id and the handle bytes in hex.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * SshFxpClose message representation.
 *
 */
public class SshFxpClose extends SshFxp {
    private final byte[] handle;

    public SshFxpClose(ConnectionContext2 job, long id, byte[] handle) {
        super(job, id);

        Assert.notNull(handle);
        this.handle = handle;
    }

    /**
     * The id comes from getId(job) rather than from the caller, and the handle is kept without
     * copying.
     */
    public SshFxpClose(ConnectionContext2 job, byte[] handle) {
        this(job, getId(job), handle);
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        StringBuffer b = new StringBuffer(128);

        b.append(strings[1]).append(id);
        // The handle is raw bytes that need not be text, so it is shown through HexFormat instead
        // of being decoded.
        b.append(strings[0]).append(new HexFormat().format(handle));

        return b.toString();
    }

    /**
     * The handler passed in must implement SshFxpClose.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 5);
        }

        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 8);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 97);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 59);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 72);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 5);
                    break;
            }
        }
        return (new String(chars)).intern();
    }

    /**
     * Labels built at class load. Index 2 is the message name, and indexes 1 and 0 prefix the id
     * and the handle.
     */
    private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

    public interface Handler extends EventHandler {
        void handle(SshFxpClose message);
    }

}
