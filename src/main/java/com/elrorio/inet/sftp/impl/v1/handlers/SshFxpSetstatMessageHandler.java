/*
 * Answers an SFTP setstat request. On a connection's ready event the handler binds itself to
 * SshFxpSetstat and passes on its assemblers. Each request then resolves the path through the
 * FileSystemProvider, using the FileSession kept in the context, and applies the modification
 * time. It replies with one SshFxpStatus that carries the request id. Path errors, permission
 * errors and any other failure map to distinct status codes, and the finally block flags the
 * request as handled.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpSetstatAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpSetstat;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VirtualFile;

import java.io.IOException;

/**
 * Processes setstat request.
 *
 */
public class SshFxpSetstatMessageHandler extends AbstractSshFxpHandler implements SshFxpSetstat.Handler {
    private static final int DEFAULT_TIMEOUT_MILLIS = 1000;
    /**
     * Static, so every instance and connection shares it. It pairs the assembler for the incoming
     * request with the assembler for the status replies this handler sends.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{new SshFxpSetstatAssembler(), new SshFxpStatusAssembler()};

    public SshFxpSetstatMessageHandler(FileSystemProvider operationService) {

        super(operationService);
    }

    /**
     * Runs per connection when its ready event arrives. It registers this handler on the context
     * for SshFxpSetstat and passes the assemblers on, both before any setstat request on that
     * context is dealt with here.
     */
    public void handle(ResultEvent ready) {

        ConnectionContext2 context = ready.getPayload();

        context.bind(SshFxpSetstat.class, this);
        setAssemblers(context, assemblers);
    }

    public void handle(SshFxpSetstat setstat) {

        ConnectionContext2 context = setstat.getJob();

        // Catches run from specific to general. InvalidPathException gives SSH_FX_NO_SUCH_FILE,
        // VfsOperationException gives SSH_FX_PERMISSION_DENIED, and any other throwable gives
        // SSH_FX_FAILURE. That includes an IOException from setupAttributes that is neither of the
        // first two, and a context value that fails the FileSession cast.
        try {
            FileSession session = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
            VirtualFile file = operationService.getEntry(session, setstat.getPathString());

            setupAttributes(file, setstat);

            sendOKMessage(context, setstat.getId());
        } catch (InvalidPathException e) {
            sendInvalidPathMessage(context, setstat.getId());
        } catch (VfsOperationException ioError) {
            sendPermissionDeniedMessage(context, setstat.getId());
        } catch (Throwable error) {
            sendErrorMessage(context, setstat.getId(), error);
        } finally {
            // This sits in finally, so it runs even when sending a reply throws.
            setstat.setHandled();
        }
    }

    /**
     * Only mtime is applied: size, uid, gid, permissions and atime in the request are ignored.
     * With no mtime the file is left untouched and the caller still replies SSH_FX_OK. Example:
     * 1700000000 seconds becomes 1700000000000; values above Long.MAX_VALUE / 1000 wrap in the
     * multiplication.
     */
    protected void setupAttributes(VirtualFile file, SshFxpSetstat message) throws IOException {

        Attrs attrs = message.getAttrs();
        Long mtime = attrs.getMtime();

        if (mtime != null) {
            // mtime arrives in seconds, the file expects milliseconds
            file.setLastModified(mtime.longValue() * 1000);
        }
    }

    protected void sendOKMessage(ConnectionContext2 context, long id) {

        new SshFxpStatus(context, id, SshFxpStatus.SSH_FX_OK).send();
    }

    protected void sendInvalidPathMessage(ConnectionContext2 context, long id) {

        new SshFxpStatus(context, id, SshFxpStatus.SSH_FX_NO_SUCH_FILE).send();
    }

    protected void sendPermissionDeniedMessage(ConnectionContext2 context, long id) {

        new SshFxpStatus(context, id, SshFxpStatus.SSH_FX_PERMISSION_DENIED).send();
    }

    /**
     * Sends SSH_FX_FAILURE whatever the throwable is; nothing from the error goes into the reply.
     */
    protected void sendErrorMessage(ConnectionContext2 context, long id, Throwable error) {

        new SshFxpStatus(context, id, SshFxpStatus.SSH_FX_FAILURE).send();
    }
}
