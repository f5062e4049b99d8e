/*
 * Represents the SFTP attributes reply, an SshFxp message that carries one Attrs for a request id
 * on a connection context. SshFxpStatMessageHandler builds it from a file's FileInfo and calls
 * send. accept hands the message to a Handler by casting the EventHandler it receives. getName and
 * getParametersString supply the message name and an id-and-attributes text.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * SshFxpAttrs message representation.
 *
 */
public class SshFxpAttrs extends SshFxp {
    private final Attrs attrs;

    public SshFxpAttrs(ConnectionContext2 job, long id, Attrs attrs) {
        super(job, id);

        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Joins the request id and Attrs.toString, each after a label from the strings table.
        StringBuffer b = new StringBuffer(128);

        b.append(strings[1]).append(id);
        b.append(strings[2]).append(attrs);

        return b.toString();
    }

    /**
     * Double dispatch: the handler passed in must implement SshFxpAttrs.Handler, or the cast
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 91);
        }

        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 4);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 44);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 72);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 92);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 91);
                    break;
            }
        }
        return (new String(chars)).intern();
    }

    private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

    /**
     * Implemented by code that receives SshFxpAttrs messages through accept.
     */
    public interface Handler extends EventHandler {
        void handle(SshFxpAttrs message);
    }

}
