/*
 * Answers any message delivered as SshFxpUnknown with an SSH_FX_OP_UNSUPPORTED status under the
 * same id, so an unrecognised request still gets a reply. The handler is bound to the connection
 * on its ready event, together with the status assembler that reply requires.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.SshFxpUnknown;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

/**
 * Processes unknown messages
 *
 */
public class SshFxpUnknownMessageHandler extends AbstractSshFxpHandler implements SshFxpUnknown.Handler {
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{new SshFxpStatusAssembler()};

    public SshFxpUnknownMessageHandler(FileSystemProvider operationService) {

        super(operationService);
    }

    public void handle(ResultEvent ready) {

        ConnectionContext2 context = ready.getPayload();

        context.bind(SshFxpUnknown.class, this);
        setAssemblers(context, assemblers);
    }

    /**
     * The reply goes out first, and the message is flagged handled only once send has returned
     * without throwing.
     */
    public void handle(SshFxpUnknown unknown) {

        sendStatusMessage(unknown.getJob(), unknown.getId());
        unknown.setHandled();
    }

    protected void sendStatusMessage(ConnectionContext2 job, long id) {

        new SshFxpStatus(job, id, SshFxpStatus.SSH_FX_OP_UNSUPPORTED).send();
    }
}
