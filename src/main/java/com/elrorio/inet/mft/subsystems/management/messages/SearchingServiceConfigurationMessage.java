/*
 * Wraps a searching-service configuration in a management message and routes it to a typed
 * handler. A sender builds it with the value, or fills an empty instance through the setter. A
 * receiver calls accept, which hands the message and its connection to Handler.handle. The one
 * field is the only per-instance state, and the string prefix used by toString is computed once
 * when the class loads.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;

public class SearchingServiceConfigurationMessage implements Message<SearchingServiceConfigurationMessage.Handler> {

    private SearchingServiceConfiguration configuration;

    public SearchingServiceConfigurationMessage(SearchingServiceConfiguration configuration) {

        Assert.notNull(configuration); this.configuration = configuration;
    }

    /**
     * Leaves configuration null, so getConfiguration returns null until setConfiguration is
     * called.
     */
    public SearchingServiceConfigurationMessage() {}

    /**
     * This is double dispatch: the caller supplies the handler, and this message picks the handle
     * overload for its own type, passing the connection through unchanged.
     */
    @Override
    public void accept(Handler handler, ManagementConnection connection) { handler.handle(this, connection); }

    public SearchingServiceConfiguration getConfiguration() { return configuration; }

    public void setConfiguration(SearchingServiceConfiguration configuration) {

        Assert.notNull(configuration); this.configuration = configuration;
    }

    @Override
    public String toString() {

        return toStringPrefix + configuration + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SearchingServiceConfigurationMessage message, ManagementConnection connection);
    }

    private static final String toStringPrefix = decodeToString(
SearchingServiceConfigurationMessage.toXorBuffer(""));

// XOR-decodes an obfuscated string constant
private static char[] toXorBuffer(String str) {char[] result = str.toCharArray(); if (result.length < 2) {result[0] = (char)(result[0] ^ 5);} return result;}

private static String decodeToString(char[] buffer) {int len = buffer.length; for(int i = 0; len > i; ++i) {switch(i % 5) { case 0: buffer[i] = (char)(buffer[i] ^ 74); break; case 1: buffer[i] = (char)(buffer[i] ^ 91); break; case 2: buffer[i] = (char)(buffer[i] ^ 62); break; case 3: buffer[i] = (char)(buffer[i] ^ 4); break; default: buffer[i] = (char)(buffer[i] ^ 5); }} return new String(buffer).intern();}
}
