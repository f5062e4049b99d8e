/*
 * Models the failure reply to a user authentication attempt. It holds the allowed method names as
 * one SshNameList byte form plus a partial success flag. The array constructor converts through
 * SshNameList.toByteArray and delegates, so only the byte form is stored. The list getter and
 * getParametersString parse that form again on each call. accept dispatches to this class's
 * Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * User authentication failure message. Carries the list of authentication methods and a partial success flag.
 */
public final class SshMsgUserauthFailure extends SshMsg {

    /**
     * Kept in its encoded name-list form, so getAuthentications returns the same bytes that were
     * passed in or produced by SshNameList.toByteArray.
     */
    private final byte[] authentications;
    private final boolean partialSuccess;
    private static final String[] strings = new String[]{
            unmask(mask("")), unmask(mask("")), unmask(mask("")),
            unmask(mask(""))
    };

    
    public SshMsgUserauthFailure(ConnectionContext2 session, byte[] authentications, boolean partialSuccess) {
        super(session);

        Assert.notNull(authentications);
        this.authentications = authentications;
        this.partialSuccess = partialSuccess;
    }
    
    
    /**
     * Delegates to the byte constructor, so the name array is converted before the null check on
     * the result runs.
     */
    public SshMsgUserauthFailure(ConnectionContext2 session, String[] authentications, boolean partialSuccess) {
        this(session, SshNameList.toByteArray(authentications), partialSuccess);
    }

    public byte[] getAuthentications() {
        return authentications;
    }

    /**
     * Each call builds a new array from the stored bytes through SshNameList.toStringArray;
     * nothing is cached.
     */
    public String[] getAuthenticationsList(){
        return SshNameList.toStringArray(authentications);
    }
    
    public boolean isPartialSuccess() {
        return partialSuccess;
    }

    @Override
    public String getName() {
            return strings[0];
    }

    @Override
    public String getParametersString() {
        // Orders the pieces as table entry 2, id, entry 3, the formatted name list, entry 1, then
        // the flag printed as true or false.
        return strings[2]+
                    id+ strings[3]+SshNameList.toString(authentications)+ strings[1]+partialSuccess;
    }
    
    /**
     * Casts without a check, so any handler passed here must implement Handler or a
     * ClassCastException follows.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] mask(String string) {
        char[] values = string.toCharArray();
        if (values.length < 2) {
            values[0] ^= 0x7e;
        }
        return values;
    }

    /**
     * XORs position i with the key at i modulo 5 from a five-value cycle and interns the resulting
     * String.
     */
    private static String unmask(char[] values) {
        int i = 0;
        int length = values.length;
        while (i < length) {
            values[i] ^= ((i % 5 == 0) ? 0x7c : (i % 5 == 1) ? 0x32 : (i % 5 == 2) ? 0x10 : (i % 5 == 3) ? 0x4a : 0x7e);
            i++;
        }
        return new String(values).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgUserauthFailure msg);
    }
}
