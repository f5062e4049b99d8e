/*
 * Holds a service name as bytes, built either from raw bytes or from a String encoded through
 * StringTools.encode; getServiceNameString turns the bytes back with StringTools.decode. Both
 * calls pass table entry 0 as their second argument, so the two directions stay paired. Text for
 * getName and getParametersString also comes from the static table, and accept dispatches to a
 * Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class SshMsgServiceAccept extends SshMsg
{

    /**
     * Stored by reference and returned by getServiceName without copying.
     */
    private final byte[] serviceName;

    public SshMsgServiceAccept(ConnectionContext2 ctx, byte[] serviceName)
    {
        super(ctx);

        Assert.notNull(serviceName);

        this.serviceName = serviceName;
    }

    /**
     * strings is static and filled during class initialization, which finishes before any
     * constructor runs, so entry 0 is ready here.
     */
    public SshMsgServiceAccept(ConnectionContext2 ctx, String serviceName)
    {
        this(ctx, StringTools.encode(serviceName, strings[0]));
    }

    public byte[] getServiceName()
    {
        return serviceName;
    }

    /**
     * Decodes again on every call, and getParametersString goes through this method as well.
     */
    public String getServiceNameString()
    {
        return StringTools.decode(serviceName, strings[0]);
    }

    // must be initialized before the strings below are decoded
    private final static int[] KEYBYTES = new int[] {101, 85, 122, 17, 54};

    /**
     * Entry 0 is the second argument to encode and decode, entries 2 and 1 go before the id and
     * the service name, and entry 3 is the name. Moving entry 0 changes how names convert.
     */
    private static final String[] strings = {
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    @Override
    public String getName()
    {
        return strings[3];
    }

    @Override
    public String getParametersString()
    {
        return strings[2] + id
            + strings[1] + getServiceNameString();
    }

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
        void handle(SshMsgServiceAccept message);
    }
    /**
     * XORs the first char with 54 only when the array holds fewer than two chars.
     */
    private static char[] prepareChars(final String string)
    {
        char[] charArray = string.toCharArray();

        if(charArray.length < 2)
        {
            charArray[0] ^= 54;
        }

        return charArray;
    }

    /**
     * XORs each char with KEYBYTES[idx % 5], e.g. index 9 with KEYBYTES[4], then interns the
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
