package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDisconnect;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Base class of the SSH protocol services: registers message assemblers with a connection and
 * closes a connection with a disconnect message.
 */
public abstract class AbstractService extends CommonEventContext implements EventHandler {

    /**
     * Registers each assembler under its numeric type for decoding and under each message class for
     * encoding.
     */
    protected void bindMessageAssemblers(ConnectionContext2 context, SshMsgAssembler[] assemblers) {
        // Integer keys serve the lookup by type byte in readMessage, and class keys serve the
        // lookup by message class in writeMessage.
        for (SshMsgAssembler each : assemblers) {
            context.setAttribute(Integer.valueOf(each.getMessageType()), each);
            for (Class messageClass : each.getMessageClasses()) {
                context.setAttribute(messageClass, each);
            }
        }
    }

    /** Sends a disconnect message with the given reason code (RFC 4253, section 11.1) and resets the connection. */
    protected void disconnect(ConnectionContext2 context, int reasonCode, String description) {
        // Order matters: the message is sent while the context is still set up, and only then is
        // the context reset.
        new SshMsgDisconnect(context, reasonCode, description, "").send();
        context.reset();
    }
}
