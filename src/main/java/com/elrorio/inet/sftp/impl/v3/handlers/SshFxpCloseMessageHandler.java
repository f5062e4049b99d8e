/*
 * Hooks the version 1 close handler into an SFTP version 3 connection. handle binds this instance
 * to SshFxpClose messages in the event's context and installs the close and status assemblers.
 * sendStatusMessage answers with a v3 status.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpCloseAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpClose;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpCloseMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpCloseMessageHandler {
    /**
     * This static set is shared by all instances and pairs the close assembler with the status
     * assembler for the reply built below.
     */
    private static final SshFxpAssembler[] assemblers = {new SshFxpCloseAssembler(), new SshFxpStatusAssembler()};

    public SshFxpCloseMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent event) {
        ConnectionContext2 ctx = event.getPayload();
        ctx.bind(SshFxpClose.class, this);
        setAssemblers(ctx, assemblers);
    }

    @Override
    protected void sendStatusMessage(ConnectionContext2 context, long id) {
        // Code 0 is SSH_FX_OK, and the message and language tag are sent blank.
        new SshFxpStatus(context, id, 0, "", "").send();
    }
}
