/*
 * Serves SFTP rename requests. When a ResultEvent carries a connection, the handler binds itself
 * to that connection for SshFxpRename messages and installs the rename and status assemblers, so
 * incoming renames can be decoded and replies encoded. Each rename request then looks up the
 * connection's FileSession and asks the inherited operationService to rename the path. The outcome
 * is mapped onto a single SSH_FXP_STATUS reply that carries the request's id.
 */
package com.elrorio.inet.sftp.impl.v2.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.handlers.AbstractSshFxpHandler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.sftp.impl.v2.assemblers.SshFxpRenameAssembler;
import com.elrorio.inet.sftp.impl.v2.messages.SshFxpRename;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.VfsOperationException;

/**
 * Message handler for the SSH_FXP_RENAME message type.
 * <p/>
 * <blockquote>
 * <p/>
 * A SSH_FXP_RENAME request renames the file oldpath to newpath.
 *
 * <pre>
 *   uint32     id
 *   string     oldpath
 *   string     newpath
 * </pre>
 * <p/>
 * Server responds with a status message.
 *
 * </blockquote>
 */
public class SshFxpRenameMessageHandler extends AbstractSshFxpHandler implements SshFxpRename.Handler {

    /**
     * This array is static, so one set of assembler instances is shared by every handler and every
     * connection. The status assembler is included because every reply this handler sends is an
     * SshFxpStatus.
     */
    private static final SshFxpAssembler[] assemblers = {
        new SshFxpRenameAssembler(),
        new SshFxpStatusAssembler()
    };


	// ============
	// Constructors
	// ============

    public SshFxpRenameMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }


	// ===================================
	// ResultEvent Implementation
	// ===================================

	public void handle(ResultEvent event) {
		ConnectionContext2 connection = event.getPayload();

		// After this binding, SshFxpRename messages arriving on this connection are dispatched to
		// handle(SshFxpRename).
		connection.bind(SshFxpRename.class, this);

		setAssemblers(connection, assemblers);
	}


    // ===================================
    // SshFxpRename.Handler Implementation
    // ===================================

    public void handle(SshFxpRename request) {
        ConnectionContext2 connection = request.getConnection();

        try {
            // The session is stored per connection in the OPERATION_CONTEXT registry and cast to
            // FileSession, so it must already have been placed there for this connection before
            // any rename arrives.
            FileSession session = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(connection);

            operationService.renameFileTo(session, request.getOldpathString(), request.getNewpathString());

            // OK is sent only after renameFileTo returns without throwing.
            sendOKMessage(connection, request.getId());
        } catch (InvalidPathException ex) {
            // The catch clauses are tried in order: InvalidPathException is answered with status
            // 2, VfsOperationException with status 3, and any other Throwable with status 4.
            sendInvalidPathMessage(connection, request.getId());
        } catch (VfsOperationException ex) {
            sendPermissionDeniedMessage(connection, request.getId());
        } catch (Throwable ex) {
            sendErrorMessage(connection, request.getId(), ex);
        } finally {
            // The request is marked handled in finally, so this happens on success and on every
            // failure path alike.
            request.setHandled();
        }
    }


    // ================
    // Message senders
    // ================

    protected void sendOKMessage(ConnectionContext2 connection, long requestId) {
        // SSH_FX_OK
        new SshFxpStatus(connection, requestId, 0).send();
    }

    /**
     * The reply echoes requestId, which is how the client pairs this status with its request.
     */
    protected void sendInvalidPathMessage(ConnectionContext2 connection, long requestId) {
        // SSH_FX_NO_SUCH_FILE
        new SshFxpStatus(connection, requestId, 2).send();
    }

    protected void sendPermissionDeniedMessage(ConnectionContext2 connection, long requestId) {
        // SSH_FX_PERMISSION_DENIED
        new SshFxpStatus(connection, requestId, 3).send();
    }

    protected void sendErrorMessage(ConnectionContext2 connection, long requestId, Throwable throwable) {
        // SSH_FX_FAILURE
        new SshFxpStatus(connection, requestId, 4).send();
    }

}
