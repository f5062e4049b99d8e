/*
 * Opens a directory listing for a client. The whole listing is fetched once through the operation
 * service for the connection's FileSession and wrapped in a DirectoryEntry. That entry is
 * registered under a fresh handle, and the handle is returned. Readdir requests then fetch batches
 * from this DirectoryEntry by the same handle. Path errors, other VFS errors and any other failure
 * become statuses 2, 3 and 4, and the message is always marked handled.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.DirectoryEntry;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpHandleAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpOpendirAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpHandle;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.VfsOperationException;

import java.util.Collection;
import java.util.LinkedList;

public class SshFxpOpendirMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpOpendir.Handler {

  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
    new SshFxpOpendirAssembler(),
    new SshFxpHandleAssembler(),
    new SshFxpStatusAssembler()
  };

  public SshFxpOpendirMessageHandler(FileSystemProvider fileSystemProvider) {
    super(fileSystemProvider);
  }

  public void handle(ResultEvent event) {
    ConnectionContext2 context = event.getPayload();
    context.bind(SshFxpOpendir.class, this);
    setAssemblers(context, assemblers);
  }

  public void handle(SshFxpOpendir message) {
    ConnectionContext2 context = message.getConnection();
    try {
      FileSession file = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
      Collection files = operationService.listDirectory(file, message.getPathString());
      // The raw collection is copied into a new LinkedList, so later changes to the collection the
      // service returned do not reach the DirectoryEntry.
      DirectoryEntry fileEntry = new DirectoryEntry(context, new LinkedList<>(files));
      byte[] handle = SftpSessionParameters.nextFileHandle(context, fileEntry);
      // Besides whatever nextFileHandle records, the entry is also set as a connection attribute
      // keyed by the handle array.
      context.setAttribute(handle, fileEntry);
      sendHandleMessage(context, message.getId(), handle);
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

  protected void sendHandleMessage(ConnectionContext2 context, long id, byte[] handle) {
    new SshFxpHandle(context, id, handle).send();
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
