/*
 * Holds a password change request's prompt and tag for one session, together with a mutable id. It
 * is not an SshMsg subclass, so it carries its own session and id fields. asResponse packs the two
 * byte fields into a single SshMsgUserauthRequestResponse that reuses the same session and id. The
 * String constructor and getters go through StringTools with strings[0].
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

public final class SshMsgUserauthPasswdChangereq {

    private final ConnectionContext2 session;
    /**
     * Not set by any constructor, so it is 0 until setId runs. asResponse copies whatever value it
     * holds at call time, so setId must come first for the response to carry the right id.
     */
    private long id;
    private final byte[] prompt;
    private final byte[] tag;
    private static final String[] strings = new String[]{
            unmask(mask("")), unmask(mask("")), unmask(mask(""))
    };


    /**
     * Checks session, prompt and tag for null in that order. The first null one stops construction
     * before any later field is set.
     */
    public SshMsgUserauthPasswdChangereq(ConnectionContext2 session, byte[] prompt, byte[] tag) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(prompt);
        this.prompt = prompt;
        Assert.notNull(tag);
        this.tag = tag;
    }

    public SshMsgUserauthPasswdChangereq(ConnectionContext2 session, String promptString, String tagString) {
        this(session, StringTools.encode(promptString, strings[0]), StringTools.encode(tagString, strings[0]));
    }

    public ConnectionContext2 getSession() {
        return session;
    }
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }

    public byte[] getPrompt() {
        return prompt;
    }

    public String getPromptString() {
        return StringTools.decode(prompt, strings[0]);
    }

    public byte[] getTag() {
        return tag;
    }

    public String getTagString() {
        return StringTools.decode(tag, strings[0]);
    }

    /**
     * Writes prompt and then tag through SshString.writeValue into one buffer, and wraps the bytes
     * in a new response. Any exception from writing or constructing is rethrown inside a
     * RuntimeException, so callers handle no checked exception.
     */
    public SshMsgUserauthRequestResponse asResponse() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            SshString.writeValue(prompt, out);
            SshString.writeValue(tag, out);
            SshMsgUserauthRequestResponse response = new SshMsgUserauthRequestResponse(session, out.toByteArray());
            response.setId(id);
            return response;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Decodes prompt and tag on each call and joins them with table entries 2 and 1. The id is
        // not included.
        return strings[2]+getPromptString()+ strings[1]+getTagString();
    }

    private static char[] mask(String string) {
        char[] values = string.toCharArray();
        if (values.length < 2) {
            values[0] ^= 0x31;
        }
        return values;
    }

    /**
     * Undoes the per-character XOR, using the five key values in rotation by index modulo 5, and
     * returns an interned String.
     */
    private static String unmask(char[] values) {
        int i = 0;
        int length = values.length;
        while (i < length) {
            values[i] ^= ((i % 5 == 0) ? 0x0d : (i % 5 == 1) ? 0x15 : (i % 5 == 2) ? 0x34 : (i % 5 == 3) ? 0x0f : 0x31);
            i++;
        }
        return new String(values).intern();
    }
}
