/*
 * Delivers a ServerStatistics snapshot over a management connection as a message bound to its own
 * Handler type. Construction or setStatistics stores the value after an Assert.notNull check.
 * accept routes the message to handler.handle with the connection. toString joins a prefix built
 * at class load, the statistics and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ServerStatisticsMessage implements Message<ServerStatisticsMessage.Handler> {

    /**
     * Null only when the no-argument constructor was used and setStatistics has not been called
     * since.
     */
    private ServerStatistics statistics;

    public ServerStatisticsMessage(ServerStatistics statistics) {

        Assert.notNull(statistics); this.statistics = statistics;
    }

    public ServerStatisticsMessage() {}

    @Override
    public void accept(Handler handler, ManagementConnection connection) { handler.handle(this, connection); }

    public ServerStatistics getStatistics() { return statistics; }

    public void setStatistics(ServerStatistics statistics) {

        Assert.notNull(statistics); this.statistics = statistics;
    }

    @Override
    public String toString() {

        return toStringPrefix + statistics + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(ServerStatisticsMessage message, ManagementConnection connection);
    }

    /**
     * Static final and computed by static calls, so it is ready before any instance exists and
     * toString never rebuilds it.
     */
    private static final String toStringPrefix = decodeToString(
ServerStatisticsMessage.toXorBuffer(""));

// XOR-decodes an obfuscated string constant
private static char[] toXorBuffer(String str) {char[] result = str.toCharArray(); if (result.length < 2) {result[0] = (char)(result[0] ^ 49);} return result;}

private static String decodeToString(char[] buffer) {int len = buffer.length; for(int i = 0; len > i; ++i) {switch(i % 5) { case 0: buffer[i] = (char)(buffer[i] ^ 35); break; case 1: buffer[i] = (char)(buffer[i] ^ 89); break; case 2: buffer[i] = (char)(buffer[i] ^ 4); break; case 3: buffer[i] = (char)(buffer[i] ^ 5); break; default: buffer[i] = (char)(buffer[i] ^ 49); }} return new String(buffer).intern();}
}
