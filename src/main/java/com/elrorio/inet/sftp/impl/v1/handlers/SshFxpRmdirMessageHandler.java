/*
 * Removes a directory named in an rmdir request by calling deleteEntry with its third argument set
 * to true, then answers with status 0. Path errors give status 2, other VFS errors 3, and any
 * other failure 4. The ResultEvent overload binds this handler and its assemblers to the event's
 * connection, and the message is marked handled on every path.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpRmdirAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRmdir;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.VfsOperationException;

public class SshFxpRmdirMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpRmdir.Handler {

  /**
   * Static, so all connections and handler instances share this one pair of assemblers.
   */
  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
      new SshFxpRmdirAssembler(),
      new SshFxpStatusAssembler()
  };

  public SshFxpRmdirMessageHandler(FileSystemProvider fileSystemProvider) {
    super(fileSystemProvider);
  }

  public void handle(ResultEvent event) {
    ConnectionContext2 context = event.getPayload();
    context.bind(SshFxpRmdir.class, this);
    setAssemblers(context, assemblers);
  }

  public void handle(SshFxpRmdir message) {
    ConnectionContext2 context = message.getConnection();
    try {
      // The FileSession is read from the connection's operation context; a value of another type
      // throws ClassCastException and ends as status 4.
      FileSession file = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
      operationService.deleteEntry(file, message.getPathString(), true);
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
