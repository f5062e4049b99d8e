/*
 * Sends a list of database driver names to a handler as a management message. The String array is
 * null-checked by Assert.notNull in the constructor and setter and stored without copying. accept
 * invokes SetDbDriversMessage.Handler.handle with this message and the connection, and toString
 * renders the array through ArrayTools.toString.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class SetDbDriversMessage implements Message<SetDbDriversMessage.Handler> {

    /**
     * An empty array passes the null check, so a message can carry zero drivers.
     */
    private String[] drivers;

    public SetDbDriversMessage(String[] drivers) {

        Assert.notNull(drivers); this.drivers = drivers;
    }

    public SetDbDriversMessage() {}

    @Override
    public void accept(Handler handler, ManagementConnection connection) { handler.handle(this, connection); }

    public String[] getDrivers() { return drivers; }

    public void setDrivers(String[] drivers) {

        Assert.notNull(drivers); this.drivers = drivers;
    }

    @Override
    public String toString() {

        return toStringPrefix + ArrayTools.toString(drivers) + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SetDbDriversMessage message, ManagementConnection connection);
    }

    private static final String toStringPrefix = decodeToString(
SetDbDriversMessage.toXorBuffer(""));

// XOR-decodes an obfuscated string constant
private static char[] toXorBuffer(String str) {char[] result = str.toCharArray(); if (result.length < 2) {result[0] = (char)(result[0] ^ 88);} return result;}

/**
 * Rewrites the given buffer rather than a copy, cycling five keys by index, then builds and
 * interns a String from it.
 */
private static String decodeToString(char[] buffer) {int len = buffer.length; for(int i = 0; len > i; ++i) {switch(i % 5) { case 0: buffer[i] = (char)(buffer[i] ^ 101); break; case 1: buffer[i] = (char)(buffer[i] ^ 67); break; case 2: buffer[i] = (char)(buffer[i] ^ 3); break; case 3: buffer[i] = (char)(buffer[i] ^ 123); break; default: buffer[i] = (char)(buffer[i] ^ 88); }} return new String(buffer).intern();}
}
