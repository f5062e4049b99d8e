/*
 * Applies SFTP write requests to a file that is already open. The ready event binds this handler
 * for SshFxpWrite and supplies its assemblers. Each request finds its FileOperation by handle
 * through SftpSessionParameters, writes the data at the given offset and replies SSH_FX_OK. Every
 * failure collapses into one SSH_FX_FAILURE reply, and the request is flagged handled in finally.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.FileOperation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpWriteAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpWrite;
import com.elrorio.inet.vfs.FileSystemProvider;

/**
 * Processes write request.
 *
 */
public class SshFxpWriteMessageHandler extends AbstractSshFxpHandler implements SshFxpWrite.Handler {
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{new SshFxpWriteAssembler(), new SshFxpStatusAssembler()};

    public SshFxpWriteMessageHandler(FileSystemProvider operationService) {

        super(operationService);
    }

    public void handle(ResultEvent ready) {

        ConnectionContext2 context = ready.getPayload();

        context.bind(SshFxpWrite.class, this);
        setAssemblers(context, assemblers);
    }

    public void handle(SshFxpWrite write) {

        ConnectionContext2 context = write.getJob();

        try {
            // A handle that maps to something other than a FileOperation throws ClassCastException
            // here, and a null result fails on writeData. Both are caught below and answered with
            // SSH_FX_FAILURE.
            FileOperation operation = (FileOperation) SftpSessionParameters.getOperation(write.getHandle(), context);
            operation.writeData(write.getOffset(), write.getData());

            sendOKMessage(context, write.getId());
        } catch (Throwable error) {
            sendErrorMessage(context, write.getId());
        } finally {
            write.setHandled();
        }
    }

    protected void sendOKMessage(ConnectionContext2 context, long id) {

        new SshFxpStatus(context, id, SshFxpStatus.SSH_FX_OK).send();
    }

    protected void sendErrorMessage(ConnectionContext2 context, long id) {

        new SshFxpStatus(context, id, SshFxpStatus.SSH_FX_FAILURE).send();
    }
}
