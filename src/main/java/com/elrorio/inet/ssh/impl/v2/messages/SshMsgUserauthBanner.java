/*
 * Models the banner message sent during user authentication, holding a message and a tag as raw
 * bytes. The String constructor encodes both texts with StringTools using strings[0] and then
 * calls the byte constructor, so either path runs the same null checks. The String getters decode
 * with the same entry. getName and getParametersString build their text from entries of the static
 * strings table, and accept hands the message to a handler that must implement this class's
 * Handler interface.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class SshMsgUserauthBanner extends SshMsg {

    /**
     * Stored as given with no copy, and getMessage returns the same array, so a caller that edits
     * it also changes what getMessageString decodes.
     */
    private final byte[] message;
    private final byte[] tag;
    /**
     * Built once at class load. Index 0 is the name passed to StringTools for every encode and
     * decode here, and indices 1 to 4 are text pieces used by getName and getParametersString.
     */
    private static final String[] strings = new String[]{
            unmask(mask("")), unmask(mask("")), unmask(mask("")), unmask(mask("")),
            unmask(mask(""))
    };

    public SshMsgUserauthBanner(ConnectionContext2 session, byte[] message, byte[] tag) {
        super(session);

        Assert.notNull(message);
        this.message = message;
        Assert.notNull(tag);
        this.tag = tag;
    }

    public SshMsgUserauthBanner(ConnectionContext2 session, String messageString, String tagString) {
        this(session, StringTools.encode(messageString, strings[0]), StringTools.encode(tagString, strings[0]));
    }

    public byte[] getMessage() {
        return message;
    }

    public String getMessageString() {
        return StringTools.decode(message, strings[0]);
    }

    public byte[] getTag() {
        return tag;
    }

    public String getTagString() {
        return StringTools.decode(tag, strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Joins table entries 3, 2 and 4 with the id inherited from SshMsg and the decoded message
        // and tag, so each call decodes both arrays again.
        return strings[3]+id+strings[2]+getMessageString()+strings[4]+getTagString();
    }

    /**
     * The cast is unchecked, so passing a handler that does not implement Handler throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] mask(String string) {
        char[] values = string.toCharArray();
        if (values.length < 2) {
            values[0] ^= 0x54;
        }
        return values;
    }

    /**
     * XORs each char with a key chosen from five values in turn by index modulo 5 (index 0 and 5
     * use the first, index 1 and 6 the second), then interns the result so equal texts share one
     * instance.
     */
    private static String unmask(char[] values) {
        int i = 0;
        int length = values.length;
        while (i < length) {
            values[i] ^= ((i % 5 == 0) ? 0x06 : (i % 5 == 1) ? 0x42 : (i % 5 == 2) ? 0x56 : (i % 5 == 3) ? 0x01 : 0x54);
            i++;
        }
        return new String(values).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgUserauthBanner msg);
    }
}
