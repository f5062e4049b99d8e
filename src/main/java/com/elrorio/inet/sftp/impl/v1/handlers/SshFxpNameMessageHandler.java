/*
 * Answers an incoming SshFxpName message with a status reply carrying code 8 and the same request
 * id, without touching the file system, then marks the message handled; the ResultEvent overload
 * binds this handler and the name and status assemblers to the connection.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpName;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpNameMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpName.Handler {

  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
    new SshFxpNameAssembler(),
    new SshFxpStatusAssembler()
  };

  public SshFxpNameMessageHandler(FileSystemProvider fileSystemProvider) {
    super(fileSystemProvider);
  }

  public void handle(ResultEvent event) {
    ConnectionContext2 context = event.getPayload();
    context.bind(SshFxpName.class, this);
    setAssemblers(context, assemblers);
  }

  public void handle(SshFxpName message) {
    sendStatusMessage(message.getConnection(), message.getId());
    message.setHandled();
  }

  /**
   * No cause or text is attached; only the id and the fixed code are sent.
   */
  protected void sendStatusMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 8).send();
  }

}
