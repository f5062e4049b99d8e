/*
 * Replies to any SshFxpStatus that reaches this handler with an SSH_FX_OP_UNSUPPORTED status under
 * the same id. The ready event first binds the handler to the connection together with the single
 * status assembler that reply needs.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

/**
 * Processes SshFxpStatus message
 *
 */
public class SshFxpStatusMessageHandler extends AbstractSshFxpHandler implements SshFxpStatus.Handler {
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{new SshFxpStatusAssembler()};

    public SshFxpStatusMessageHandler(FileSystemProvider operationService) {

        super(operationService);
    }

    public void handle(ResultEvent ready) {

        ConnectionContext2 context = ready.getPayload();

        context.bind(SshFxpStatus.class, this);
        setAssemblers(context, assemblers);
    }

    /**
     * There is no try/finally here. setHandled runs only after send returns, and an exception
     * thrown by send propagates before the flag is set.
     */
    public void handle(SshFxpStatus status) {

        sendStatusMessage(status.getJob(), status.getId());
        status.setHandled();
    }

    protected void sendStatusMessage(ConnectionContext2 job, long id) {

        new SshFxpStatus(job, id, SshFxpStatus.SSH_FX_OP_UNSUPPORTED).send();
    }
}
