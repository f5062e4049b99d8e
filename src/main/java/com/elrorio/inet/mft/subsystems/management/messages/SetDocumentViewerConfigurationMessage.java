/*
 * Moves a DocumentViewerConfiguration to a handler in the management subsystem. The value enters
 * through a constructor or a setter, and both pass it to Assert.notNull before storing it. The
 * receiving side calls accept, which hands this message and the originating connection to
 * SetDocumentViewerConfigurationMessage.Handler.handle.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetDocumentViewerConfigurationMessage implements Message<SetDocumentViewerConfigurationMessage.Handler> {

    private DocumentViewerConfiguration configuration;

    public SetDocumentViewerConfigurationMessage(DocumentViewerConfiguration configuration) {

        Assert.notNull(configuration); this.configuration = configuration;
    }

    /**
     * Creates an empty message whose configuration stays null until setConfiguration is called;
     * nothing here enforces that order, so getConfiguration may return null.
     */
    public SetDocumentViewerConfigurationMessage() {}

    @Override
    public void accept(Handler handler, ManagementConnection connection) { handler.handle(this, connection); }

    public DocumentViewerConfiguration getConfiguration() { return configuration; }

    public void setConfiguration(DocumentViewerConfiguration configuration) {

        Assert.notNull(configuration); this.configuration = configuration;
    }

    @Override
    public String toString() {

        return toStringPrefix + configuration + '}';
    }

    /**
     * Extends Message.HandlerBase and adds a single handle method, so one handler object can
     * implement several such interfaces and receive each message type through its own overload.
     */
    public interface Handler extends Message.HandlerBase {

        void handle(SetDocumentViewerConfigurationMessage message, ManagementConnection connection);
    }

    private static final String toStringPrefix = decodeToString(
SetDocumentViewerConfigurationMessage.toXorBuffer(""));

// XOR-decodes an obfuscated string constant
private static char[] toXorBuffer(String str) {char[] result = str.toCharArray(); if (result.length < 2) {result[0] = (char)(result[0] ^ 62);} return result;}

private static String decodeToString(char[] buffer) {int len = buffer.length; for(int i = 0; len > i; ++i) {switch(i % 5) { case 0: buffer[i] = (char)(buffer[i] ^ 16); break; case 1: buffer[i] = (char)(buffer[i] ^ 81); break; case 2: buffer[i] = (char)(buffer[i] ^ 111); break; case 3: buffer[i] = (char)(buffer[i] ^ 110); break; default: buffer[i] = (char)(buffer[i] ^ 62); }} return new String(buffer).intern();}
}
