/*
 * Represents a request-failure message that carries nothing but what SshMsg holds. Its name and
 * parameter text come from a two-entry static table filled at class load, and accept dispatches to
 * a Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

public final class SshMsgRequestFailure extends SshMsg
{

    public SshMsgRequestFailure(ConnectionContext2 ctx)
    {
        super(ctx);
    }

    // must be initialized before the strings below are decoded
    private final static int[] KEYBYTES = new int[] {79, 115, 55, 83, 119};

    /**
     * Entry 0 is the name and entry 1 goes before the id; both are filled during class
     * initialization after KEYBYTES.
     */
    private static final String[] strings = {
    decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    @Override
    public String getName()
    {
        return strings[0];
    }

    @Override
    public String getParametersString()
    {
        return strings[1] + id;
    }

    /**
     * A handler that does not implement SshMsgRequestFailure.Handler makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler)handler).handle(this);
    }

    public static interface Handler extends EventHandler
    {

        /**
         * Handle the specified message.
         *
         * @param message message to be handled
         */
        void handle(SshMsgRequestFailure message);
    }
    /**
     * XORs the first char with 119 only when the array holds fewer than two chars; longer arrays
     * pass through unchanged.
     */
    private static char[] prepareChars(final String string)
    {
        char[] charArray = string.toCharArray();

        if(charArray.length < 2)
        {
            charArray[0] ^= 119;
        }

        return charArray;
    }

    /**
     * XORs char idx with KEYBYTES[idx % 5], so index 5 wraps back to KEYBYTES[0], and interns the
     * result.
     */
    private static String decodeString(char[] stringChars)
    {
        for(int idx = 0, l = stringChars.length; idx < l; ++idx)
        {
            stringChars[idx] ^= KEYBYTES[idx%5];
        }

        return new String(stringChars).intern();
    }

}
