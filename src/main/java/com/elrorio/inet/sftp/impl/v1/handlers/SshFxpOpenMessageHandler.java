/*
 * Opens a file for an SFTP client. The request's flags decide whether an existing entry is
 * rejected, truncated or created, and then a reading or writing FileOperation is built for it.
 * That FileOperation is registered under a new handle through
 * SftpSessionParameters.nextFileHandle, and the handle is sent back; read requests later look it
 * up again by that handle. Failures become status replies, and the message is marked handled on
 * every path.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.FileOperation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpHandleAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpOpenAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpHandle;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpOpen;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VirtualFile;

import java.io.IOException;

public class SshFxpOpenMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpOpen.Handler {

  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
    new SshFxpOpenAssembler(),
    new SshFxpHandleAssembler(),
    new SshFxpStatusAssembler()
  };

  public SshFxpOpenMessageHandler(FileSystemProvider fileSystemProvider) {
    super(fileSystemProvider);
  }

  public void handle(ResultEvent event) {
    ConnectionContext2 context = event.getPayload();
    context.bind(SshFxpOpen.class, this);
    setAssemblers(context, assemblers);
  }

  public void handle(SshFxpOpen message) {
    ConnectionContext2 context = message.getConnection();
    try {
      FileOperation fileEntry = createFileEntry(context, message);
      byte[] handle = SftpSessionParameters.nextFileHandle(context, fileEntry);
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

  /**
   * Flags are checked in a fixed order: exclusive create on an existing entry fails first,
   * truncate applies only to an existing entry, and create only to a missing one. Read wins over
   * write, so a request with both flags gets a reading entry and its append flag is ignored. With
   * neither flag set, an IOException is thrown.
   */
  protected FileOperation createFileEntry(ConnectionContext2 context, SshFxpOpen message) throws Exception {
    FileSession file = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
    VirtualFile entry = operationService.getEntry(file, message.getFilenameString());
    boolean exists = entry.exists();
    if (exists && message.createExclusive()) {
      // A plain IOException matches neither VFS clause in handle, so the client gets status 4
      // rather than a path or permission code.
      throw new IOException();
    }
    if (exists && message.truncateFile()) {
      truncateFile(file, entry);
    }
    if (!exists && message.createFile()) {
      createFile(file, entry);
    }
    if (message.readFile()) {
      return FileOperation.createReadingEntry(
        context,
        operationService,
        file,
        entry
      );
    }
    else if (message.writeFile()) {
      return FileOperation.createWritingEntry(
        context,
        operationService,
        file,
        entry,
        message.appendFile()
      );
    }
    throw new IOException();
  }

  protected void truncateFile(FileSession file, VirtualFile entry) throws Exception {
    operationService.truncateFile(file, entry);
  }

  protected void createFile(FileSession file, VirtualFile entry) throws Exception {
    operationService.createFile(file, entry);
  }

  protected void sendHandleMessage(ConnectionContext2 context, long id, byte[] handle) {
    new SshFxpHandle(context, id, handle).send();
  }

  protected void sendInvalidPathMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 2).send();
  }

  protected void sendDlpRuleMatchedMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 3).send();
  }

  protected void sendPermissionDeniedMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 3).send();
  }

  protected void sendErrorMessage(ConnectionContext2 context, long id, Throwable cause) {
    new SshFxpStatus(context, id, 4).send();
  }

}
