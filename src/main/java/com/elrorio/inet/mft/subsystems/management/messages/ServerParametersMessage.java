/*
 * Carries a ServerParameters value as a management message that dispatches itself to
 * ServerParametersMessage.Handler. The value arrives through the checked constructor or setter. It
 * stays null when the no-argument constructor is used and no setter call follows. accept then
 * passes this message and the connection to the handler.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ServerParametersMessage implements Message<ServerParametersMessage.Handler> {

    private ServerParameters parameters;

    public ServerParametersMessage(ServerParameters parameters) {

        Assert.notNull(parameters); this.parameters = parameters;
    }

    public ServerParametersMessage() {}

    @Override
    public void accept(Handler handler, ManagementConnection connection) { handler.handle(this, connection); }

    public ServerParameters getParameters() { return parameters; }

    public void setParameters(ServerParameters parameters) {

        Assert.notNull(parameters); this.parameters = parameters;
    }

    @Override
    public String toString() {

        // String concatenation renders a null field, left by the no-argument constructor, as the
        // text null; otherwise the value's own toString is used.
        return toStringPrefix + parameters + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(ServerParametersMessage message, ManagementConnection connection);
    }

    private static final String toStringPrefix = decodeToString(
ServerParametersMessage.toXorBuffer(""));

// XOR-decodes an obfuscated string constant
private static char[] toXorBuffer(String str) {char[] result = str.toCharArray(); if (result.length < 2) {result[0] = (char)(result[0] ^ 106);} return result;}

/**
 * Flips each character in place with one of five keys picked by index modulo 5, then returns the
 * interned result so equal texts share one instance.
 */
private static String decodeToString(char[] buffer) {int len = buffer.length; for(int i = 0; len > i; ++i) {switch(i % 5) { case 0: buffer[i] = (char)(buffer[i] ^ 34); break; case 1: buffer[i] = (char)(buffer[i] ^ 38); break; case 2: buffer[i] = (char)(buffer[i] ^ 95); break; case 3: buffer[i] = (char)(buffer[i] ^ 74); break; default: buffer[i] = (char)(buffer[i] ^ 106); }} return new String(buffer).intern();}
}
