/*
 * Wraps an EmailServiceDescriptor in a management message for
 * SetEmailServiceConfigurationMessage.Handler. The descriptor is null-checked with Assert.notNull
 * whenever it is passed in and kept by reference. accept dispatches to the handler with the
 * connection, and toString prints the descriptor between a prefix built at class load and a
 * closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetEmailServiceConfigurationMessage implements Message<SetEmailServiceConfigurationMessage.Handler> {

    /**
     * Shared by reference with whoever supplied it, since neither the constructor nor
     * setDescriptor copies the descriptor.
     */
    private EmailServiceDescriptor descriptor;

    public SetEmailServiceConfigurationMessage(EmailServiceDescriptor descriptor) {

        Assert.notNull(descriptor); this.descriptor = descriptor;
    }

    public SetEmailServiceConfigurationMessage() {}

    @Override
    public void accept(Handler handler, ManagementConnection connection) { handler.handle(this, connection); }

    public EmailServiceDescriptor getDescriptor() { return descriptor; }

    public void setDescriptor(EmailServiceDescriptor descriptor) {

        Assert.notNull(descriptor); this.descriptor = descriptor;
    }

    @Override
    public String toString() {

        return toStringPrefix + descriptor + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SetEmailServiceConfigurationMessage message, ManagementConnection connection);
    }

    /**
     * Built once by toXorBuffer followed by decodeToString: the first call prepares the
     * characters, and the second applies the per-index keys and interns the result.
     */
    private static final String toStringPrefix = decodeToString(
SetEmailServiceConfigurationMessage.toXorBuffer(""));

// XOR-decodes an obfuscated string constant
private static char[] toXorBuffer(String str) {char[] result = str.toCharArray(); if (result.length < 2) {result[0] = (char)(result[0] ^ 6);} return result;}

private static String decodeToString(char[] buffer) {int len = buffer.length; for(int i = 0; len > i; ++i) {switch(i % 5) { case 0: buffer[i] = (char)(buffer[i] ^ 35); break; case 1: buffer[i] = (char)(buffer[i] ^ 50); break; case 2: buffer[i] = (char)(buffer[i] ^ 39); break; case 3: buffer[i] = (char)(buffer[i] ^ 101); break; default: buffer[i] = (char)(buffer[i] ^ 6); }} return new String(buffer).intern();}
}
