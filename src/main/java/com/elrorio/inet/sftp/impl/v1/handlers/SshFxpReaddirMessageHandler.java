/*
 * Returns the next batch of names from a directory opened earlier. The DirectoryEntry stored under
 * the handle hands out one list per call, and that list is turned into a name reply. A null list
 * signals the end with status 1. Any failure, including a handle whose stored object is not a
 * DirectoryEntry, is answered with status 4, and the message is always marked handled.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.DirectoryEntry;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpReaddirAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Name;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpName;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.FileInfo;

import java.util.List;

public class SshFxpReaddirMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpReaddir.Handler {

  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
    new SshFxpReaddirAssembler(),
    new SshFxpNameAssembler(),
    new SshFxpStatusAssembler()
  };

  public SshFxpReaddirMessageHandler(FileSystemProvider fileSystemProvider) {
    super(fileSystemProvider);
  }

  public void handle(ResultEvent event) {
    ConnectionContext2 context = event.getPayload();
    context.bind(SshFxpReaddir.class, this);
    setAssemblers(context, assemblers);
  }

  public void handle(SshFxpReaddir message) {
    ConnectionContext2 context = message.getConnection();
    try {
      DirectoryEntry entry = (DirectoryEntry) SftpSessionParameters.getOperation(message.getHandle(), context);
      // A non-null but empty list is still sent as a name reply with zero entries; only null ends
      // the listing.
      List files = entry.nextFiles();
      if (files != null) {
        sendNameMessage(context, message.getId(), files);
      }
      else {
        sendEOFMessage(context, message.getId());
      }
    }
    catch (Throwable e) {
      sendErrorMessage(context, message.getId());
    }
    finally {
      message.setHandled();
    }
  }

  /**
   * Each FileInfo becomes one Name in the same order, so a batch of three files fills names[0] to
   * names[2]. The list arrives from handle as a raw List, so an element of another type fails in
   * the cast at files.get and ends as status 4.
   */
  protected void sendNameMessage(ConnectionContext2 context, long id, List<FileInfo> files) {
    Name[] names = new Name[files.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = new Name(files.get(i));
    }
    new SshFxpName(context, id, names).send();
  }

  protected void sendEOFMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 1).send();
  }

  protected void sendErrorMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 4).send();
  }

}
