/*
 * Handles a directory-creation request on one connection. The ResultEvent overload registers this
 * handler and its assemblers on the connection the event carries. The message overload takes the
 * connection's FileSession, asks the operation service to create the directory at the requested
 * path, and replies with a status. Each failure type maps to its own status code, and the message
 * is marked handled on every path.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpMkdirAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.VfsOperationException;

public class SshFxpMkdirMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpMkdir.Handler {

  /**
   * Static, so every connection and every instance of this handler share one array, covering the
   * incoming request and the status reply.
   */
  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
    new SshFxpMkdirAssembler(),
    new SshFxpStatusAssembler()
  };

  public SshFxpMkdirMessageHandler(FileSystemProvider fileSystemProvider) {
    super(fileSystemProvider);
  }

  public void handle(ResultEvent event) {
    ConnectionContext2 context = event.getPayload();
    context.bind(SshFxpMkdir.class, this);
    setAssemblers(context, assemblers);
  }

  public void handle(SshFxpMkdir message) {
    ConnectionContext2 context = message.getConnection();
    try {
      // The session comes from the connection's operation context; a stored value of another type
      // throws ClassCastException, which the Throwable clause answers with status 4.
      FileSession file = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
      operationService.makeDirectory(file, message.getPathString());
      sendOKMessage(context, message.getId());
    }
    catch (InvalidPathException e) {
      sendInvalidPathMessage(context, message.getId());
      return;
    }
    catch (VfsOperationException e) {
      sendPermissionDeniedMessage(context, message.getId());
      return;
    }
    catch (Throwable e) {
      sendErrorMessage(context, message.getId(), e);
      return;
    }
    finally {
      message.setHandled();
    }
  }

  protected void sendOKMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 0).send();
  }

  protected void sendInvalidPathMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 2).send();
  }

  protected void sendPermissionDeniedMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 3).send();
  }

  protected void sendErrorMessage(ConnectionContext2 context, long id, Throwable cause) {
    new SshFxpStatus(context, id, 4).send();
  }

}
