/*
 * Bundles a set of Administrator entries into a management message handled by
 * SetAdministratorsMessage.Handler. The set is checked with Assert.notNull and stored by
 * reference, so the handler sees the caller's collection itself, including later edits. accept
 * supplies the handler with this message and the connection it came on.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Set;

public class SetAdministratorsMessage implements Message<SetAdministratorsMessage.Handler> {

    private Set<Administrator> administrators;

    public SetAdministratorsMessage(Set<Administrator> administrators) {

        Assert.notNull(administrators); this.administrators = administrators;
    }

    public SetAdministratorsMessage() {}

    public Set<Administrator> getAdministrators() { return administrators; }

    public void setAdministrators(Set<Administrator> administrators) {

        Assert.notNull(administrators); this.administrators = administrators;
    }

    /**
     * Calls the handle overload that takes this exact message type, so a handler needs no cast or
     * type check to read the administrator set.
     */
    @Override
    public void accept(Handler handler, ManagementConnection connection) { handler.handle(this, connection); }

    @Override
    public String toString() {

        // The set is rendered by its own toString, so element order follows the set implementation
        // the caller passed in.
        return toStringPrefix + administrators + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SetAdministratorsMessage message, ManagementConnection connection);
    }

    private static final String toStringPrefix = decodeToString(
SetAdministratorsMessage.toXorBuffer(""));

// XOR-decodes an obfuscated string constant
private static char[] toXorBuffer(String str) {char[] result = str.toCharArray(); if (result.length < 2) {result[0] = (char)(result[0] ^ 29);} return result;}

private static String decodeToString(char[] buffer) {int len = buffer.length; for(int i = 0; len > i; ++i) {switch(i % 5) { case 0: buffer[i] = (char)(buffer[i] ^ 16); break; case 1: buffer[i] = (char)(buffer[i] ^ 25); break; case 2: buffer[i] = (char)(buffer[i] ^ 87); break; case 3: buffer[i] = (char)(buffer[i] ^ 90); break; default: buffer[i] = (char)(buffer[i] ^ 29); }} return new String(buffer).intern();}
}
