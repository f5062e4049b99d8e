/*
 * Wraps a byte payload for a request-success message. The constructor stores the array by
 * reference after Assert.notNull, and getData returns that same array. getParametersString prints
 * the id and a hex dump whose length goes through adjustSize. Label text comes from a three-entry
 * static table, and accept dispatches to a Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SshMsgRequestSuccess extends SshMsg
{

    /**
     * Shared with callers: it is stored and returned without copying, so outside writes show up
     * here.
     */
    private final byte[] data;

    public SshMsgRequestSuccess(ConnectionContext2 ctx, byte[] data)
    {
        super(ctx);

        Assert.notNull(data);

        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }

    // must be initialized before the strings below are decoded
    private final static int[] KEYBYTES = new int[] {42, 73, 16, 118, 57};

    /**
     * Entries 0 and 1 go before the id and the data dump, and entry 2 is the name.
     */
    private static final String[] strings = {
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    @Override
    public String getName()
    {
        return strings[2];
    }

    @Override
    public String getParametersString()
    {
        // Dumps from offset 0 using the length that adjustSize returns for the whole payload, e.g.
        // adjustSize(20) for 20 bytes.
        return strings[0] + id
            + strings[1] + HexFormat.formatData(data, 0, adjustSize(data.length));
    }

    /**
     * A handler that does not implement SshMsgRequestSuccess.Handler makes the cast throw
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
        void handle(SshMsgRequestSuccess message);
    }
    /**
     * XORs the first char with 57 only when the array holds fewer than two chars.
     */
    private static char[] prepareChars(final String string)
    {
        char[] charArray = string.toCharArray();

        if(charArray.length < 2)
        {
            charArray[0] ^= 57;
        }

        return charArray;
    }

    /**
     * XORs each char with KEYBYTES[idx % 5], e.g. index 8 with KEYBYTES[3], then interns the
     * string.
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
