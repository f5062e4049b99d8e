/*
 * Carries a DomainsAutoStart value to a handler as a management message. The constructor and
 * setAutostart store it after an Assert.notNull check, while the no-argument constructor leaves it
 * null. accept calls SetDomainsAutostartMessage.Handler.handle with this message and the
 * connection, and toString appends the value and a brace to a fixed prefix.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetDomainsAutostartMessage implements Message<SetDomainsAutostartMessage.Handler> {

    private DomainsAutoStart autostart;

    public SetDomainsAutostartMessage(DomainsAutoStart autostart) {

        Assert.notNull(autostart); this.autostart = autostart;
    }

    public SetDomainsAutostartMessage() {}

    /**
     * Does not inspect autostart, so a message built with the no-argument constructor and never
     * filled reaches the handler with a null value.
     */
    @Override
    public void accept(Handler handler, ManagementConnection connection) { handler.handle(this, connection); }

    public DomainsAutoStart getAutostart() { return autostart; }

    public void setAutostart(DomainsAutoStart autostart) {

        Assert.notNull(autostart); this.autostart = autostart;
    }

    @Override
    public String toString() {

        return toStringPrefix + autostart + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SetDomainsAutostartMessage message, ManagementConnection connection);
    }

    private static final String toStringPrefix = decodeToString(
SetDomainsAutostartMessage.toXorBuffer(""));

// XOR-decodes an obfuscated string constant
private static char[] toXorBuffer(String str) {char[] result = str.toCharArray(); if (result.length < 2) {result[0] = (char)(result[0] ^ 48);} return result;}

/**
 * Each character is combined by XOR with one of five keys chosen by its index modulo 5, the last
 * key serving every index that leaves remainder 4.
 */
private static String decodeToString(char[] buffer) {int len = buffer.length; for(int i = 0; len > i; ++i) {switch(i % 5) { case 0: buffer[i] = (char)(buffer[i] ^ 79); break; case 1: buffer[i] = (char)(buffer[i] ^ 127); break; case 2: buffer[i] = (char)(buffer[i] ^ 127); break; case 3: buffer[i] = (char)(buffer[i] ^ 18); break; default: buffer[i] = (char)(buffer[i] ^ 48); }} return new String(buffer).intern();}
}
