/*
 * Provides the shared base for the client and server services that run the SSH version exchange on
 * a connection. When a ResultEvent delivers a ConnectionContext2, handle binds this service as
 * that context's ListEvent handler, so the subclass's handle(ListEvent) runs next on that
 * connection. Subclasses use removeEol to strip line terminators, startProtocolVersion to fire the
 * request that moves the session past the exchange, and the shared line-ending constants and
 * timeout.
 */
package com.elrorio.inet.ssh.impl;

import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.ListEvent;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.StartProtocolVersionRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

public abstract class ProtocolService extends CommonEventContext implements DataEventHandler, TransferEventHandler {

    protected static final byte FULL_PREFIX_BYTES[];
    protected static final String VERSION_ENCODING;
    protected static final String BANNER_ENCODING;
    protected static final byte V1_EOL[];
    protected static final byte V2_EOL[];
    protected static final byte BANNER_EOL[];
    /**
     * Applied by subclasses to the connection before their first read; the constructor requires it
     * to be non-negative.
     */
    protected final long connectionTimeout;
    private static final String timeoutMessage;

    public ProtocolService(long connectionTimeout)
    {
        // A negative timeout fails this check; zero passes.
        Assert.greaterOrEqual(connectionTimeout, 0L, timeoutMessage);
        this.connectionTimeout = connectionTimeout;
    }

	public void handle(ResultEvent resultevent)
    {
        ConnectionContext2 sessioncontext = resultevent.getPayload();
        bindSessionEvents(sessioncontext);
    }

    /**
     * Protected so subclasses can bind more event types; the default binds only ListEvent to this
     * service.
     */
    protected void bindSessionEvents(ConnectionContext2 sessioncontext)
    {
        sessioncontext.bind(ListEvent.class, this);
    }

    protected void startProtocolVersion(ConnectionContext2 sessioncontext)
        throws HandleException
    {
        (new StartProtocolVersionRequest(this, sessioncontext)).fire();
    }

    protected void removeEol(Buffer buffer)
    {
        // CRLF is checked before LF because a CRLF line also ends with LF. For "X\r\n" of length 3
        // this deletes from 1 to 3 and leaves "X"; checking LF first would leave a stray CR. A
        // line with neither ending is left unchanged.
        if (buffer.endsWith(V2_EOL)) {
            buffer.delete(buffer.getLength() - V2_EOL.length, buffer.getLength());
        }
        else if (buffer.endsWith(V1_EOL)) {
            buffer.delete(buffer.getLength() - V1_EOL.length, buffer.getLength());
        }
    }

    private static char[] toScrambledChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 5);
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-key XOR.
    private static String unscrambleString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }
    static {
        timeoutMessage = unscrambleString(toScrambledChars(""));
        BANNER_ENCODING = unscrambleString(toScrambledChars(""));
        VERSION_ENCODING = unscrambleString(toScrambledChars(""));
        FULL_PREFIX_BYTES = (new byte[] {
        });
        // V1_EOL is a bare LF (10) and V2_EOL is CR LF (13, 10); banners reuse the CRLF ending.
        V1_EOL = (new byte[] {
            10
        });
        V2_EOL = (new byte[] {
            13, 10
        });
        BANNER_EOL = V2_EOL;
    }
}
