/*
 * Deletes a file named in a remove request. The connection's FileSession is taken from the
 * operation context, deleteFile is called with the request's filename, and status 0 is sent on
 * success. Path errors, other VFS errors and any other failure map to statuses 2, 3 and 4. The
 * message is marked handled whatever happens.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpRemoveAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRemove;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.VfsOperationException;

public class SshFxpRemoveMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpRemove.Handler {

  /**
   * One static array, shared by all connections, covering the remove request and the status reply.
   */
  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
    new SshFxpRemoveAssembler(),
    new SshFxpStatusAssembler()
  };

  public SshFxpRemoveMessageHandler(FileSystemProvider fileSystemProvider) {
    super(fileSystemProvider);
  }

  public void handle(ResultEvent event) {
    ConnectionContext2 context = event.getPayload();
    context.bind(SshFxpRemove.class, this);
    setAssemblers(context, assemblers);
  }

  public void handle(SshFxpRemove message) {
    ConnectionContext2 context = message.getConnection();
    try {
      // A stored value of another type throws ClassCastException, which the Throwable clause
      // answers with status 4.
      FileSession file = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
      operationService.deleteFile(file, message.getFilenameString());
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
