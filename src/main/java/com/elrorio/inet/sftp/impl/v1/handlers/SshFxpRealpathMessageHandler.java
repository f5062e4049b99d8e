/*
 * Resolves a client path to the entry's own path. The entry is looked up through the operation
 * service for the connection's FileSession, its FileInfo is renamed to that path, and the result
 * is sent back as a single name. Any failure yields status 4, and the message is always marked
 * handled.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpRealpathAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Name;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpName;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRealpath;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;

public class SshFxpRealpathMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpRealpath.Handler {

  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
    new SshFxpRealpathAssembler(),
    new SshFxpNameAssembler(),
    new SshFxpStatusAssembler()
  };

  public SshFxpRealpathMessageHandler(FileSystemProvider fileSystemProvider) {
    super(fileSystemProvider);
  }

  public void handle(ResultEvent event) {
    ConnectionContext2 context = event.getPayload();
    context.bind(SshFxpRealpath.class, this);
    setAssemblers(context, assemblers);
  }

  public void handle(SshFxpRealpath message) {
    ConnectionContext2 context = message.getConnection();
    try {
      FileSession file = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
      VirtualFile entry = operationService.getEntry(file, message.getPathString());
      FileInfo fileInfo = entry.getFileInfo();
      // An empty entry path is replaced with PathTools.separator(), so a request resolving to ""
      // is answered with the separator rather than an empty name; a non-empty path such as "a/b"
      // is sent unchanged.
      fileInfo.setName(entry.getPath().length() != 0
        ? entry.getPath()
        : PathTools.separator());
      sendNameMessage(context, message.getId(), fileInfo);
    }
    catch (Throwable e) {
      sendErrorMessage(context, message.getId());
    }
    finally {
      message.setHandled();
    }
  }

  /**
   * The reply always holds exactly one Name built from the given FileInfo.
   */
  protected void sendNameMessage(ConnectionContext2 context, long id, FileInfo file) {
    Name[] names = new Name[1];
    names[0] = new Name(file);
    new SshFxpName(context, id, names).send();
  }

  protected void sendErrorMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 4).send();
  }

}
