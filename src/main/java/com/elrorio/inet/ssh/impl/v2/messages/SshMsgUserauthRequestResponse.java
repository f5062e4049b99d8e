/*
 * Wraps an opaque authentication response payload as a byte array. It is built directly or by the
 * password change and public key acceptance objects' asResponse. getParametersString hex-formats
 * the payload from offset 0 for the length adjustSize gives. accept dispatches to this class's
 * Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * User authentication response carrying raw data.
 */
public final class SshMsgUserauthRequestResponse extends SshMsg {

    /**
     * Held exactly as given, and getData returns the same array. Callers that built it through
     * asResponse get SshString-written fields back.
     */
    private final byte[] data;
    private static final String[] strings = new String[]{
            unmask(mask("")), unmask(mask("")), unmask(mask(""))
    };

    public SshMsgUserauthRequestResponse(ConnectionContext2 session, byte[] data) {
        super(session);

        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // Formats with a new HexFormat from offset 0 for the count adjustSize (from SshMsg)
        // returns for data.length, after entries 1 and 0 and the id.
        return strings[1]+id+ strings[0]+new HexFormat().format(data, 0, adjustSize(data.length));
    }
    
    /**
     * The cast is unchecked, so a handler lacking this Handler interface throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] mask(String string) {
        char[] values = string.toCharArray();
        if (values.length < 2) {
            values[0] ^= 0x7d;
        }
        return values;
    }

    /**
     * Each char is XORed with the key at its index modulo 5 from five values, and the String is
     * interned.
     */
    private static String unmask(char[] values) {
        int i = 0;
        int length = values.length;
        while (i < length) {
            values[i] ^= ((i % 5 == 0) ? 0x1c : (i % 5 == 1) ? 0x4b : (i % 5 == 2) ? 0x6d : (i % 5 == 3) ? 0x2c : 0x7d);
            i++;
        }
        return new String(values).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgUserauthRequestResponse msg);
    }
}
