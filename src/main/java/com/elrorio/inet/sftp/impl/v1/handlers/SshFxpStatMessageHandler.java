/*
 * Answers SFTP stat requests. The ready event binds this handler to SshFxpStat on the connection
 * and supplies its assemblers. Each request looks up the path through the FileSystemProvider,
 * using the FileSession kept in the context. An existing entry yields an SshFxpAttrs reply built
 * from its FileInfo, while a missing entry or a failure yields an SshFxpStatus. Either way the
 * reply reuses the request id and the request is flagged handled in finally.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStat;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VirtualFile;

/**
 * Processes stat/lstat requests
 *
 */
public class SshFxpStatMessageHandler extends AbstractSshFxpHandler implements SshFxpStat.Handler {
    /**
     * One assembler for the incoming request and one for each reply type this handler sends,
     * SshFxpAttrs and SshFxpStatus. The array is static and shared by all instances.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{new SshFxpStatAssembler(), new SshFxpAttrsAssembler(), new SshFxpStatusAssembler()};

    public SshFxpStatMessageHandler(FileSystemProvider operationService) {

        super(operationService);
    }

    public void handle(ResultEvent ready) {

        ConnectionContext2 context = ready.getPayload();

        context.bind(SshFxpStat.class, this);
        setAssemblers(context, assemblers);
    }

    public void handle(SshFxpStat stat) {

        ConnectionContext2 context = stat.getJob();

        try {
            FileSession session = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
            VirtualFile file = operationService.getEntry(session, stat.getPathString());

            // A looked-up entry is not assumed to exist. A missing file gets the same
            // SSH_FX_NO_SUCH_FILE reply as an invalid path.
            if (file.exists()) {
                sendAttrsMessage(context, stat.getId(), file);
            } else {
                sendInvalidPathMessage(context, stat.getId());
            }
        } catch (InvalidPathException e) {
            sendInvalidPathMessage(context, stat.getId());
        } catch (VfsOperationException ioError) {
            sendPermissionDeniedMessage(context, stat.getId());
        } catch (Throwable error) {
            // Catches everything else. For example, a context value that is not a FileSession
            // fails the cast above and ends here as SSH_FX_FAILURE.
            sendErrorMessage(context, stat.getId(), error);
        } finally {
            stat.setHandled();
        }
    }

    /**
     * Attrs(FileInfo) leaves size out for directories and turns the millisecond modification time
     * into seconds for both atime and mtime.
     */
    protected void sendAttrsMessage(ConnectionContext2 context, long id, VirtualFile file) {

        new SshFxpAttrs(context, id, new Attrs(file.getFileInfo())).send();
    }

    protected void sendInvalidPathMessage(ConnectionContext2 context, long id) {

        new SshFxpStatus(context, id, SshFxpStatus.SSH_FX_NO_SUCH_FILE).send();
    }

    protected void sendPermissionDeniedMessage(ConnectionContext2 context, long id) {

        new SshFxpStatus(context, id, SshFxpStatus.SSH_FX_PERMISSION_DENIED).send();
    }

    protected void sendErrorMessage(ConnectionContext2 context, long id, Throwable error) {

        new SshFxpStatus(context, id, SshFxpStatus.SSH_FX_FAILURE).send();
    }
}
