/*
 * Serves a read request against a handle from an earlier open. The FileOperation stored under the
 * handle is asked for data at the requested offset and length, and the bytes are returned as a
 * data reply. A null result is treated as end of file and answered with status 1. Every failure,
 * including a handle whose stored object is not a FileOperation, gets status 4, and the message is
 * always marked handled.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.FileOperation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpDataAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpReadAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpData;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRead;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpReadMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpRead.Handler {

  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
    new SshFxpReadAssembler(),
    new SshFxpDataAssembler(),
    new SshFxpStatusAssembler()
  };

  public SshFxpReadMessageHandler(FileSystemProvider fileSystemProvider) {
    super(fileSystemProvider);
  }

  public void handle(ResultEvent event) {
    ConnectionContext2 context = event.getPayload();
    context.bind(SshFxpRead.class, this);
    setAssemblers(context, assemblers);
  }

  public void handle(SshFxpRead message) {
    ConnectionContext2 context = message.getConnection();
    try {
      FileOperation entry = (FileOperation) SftpSessionParameters.getOperation(message.getHandle(), context);
      byte[] data = entry.readData(message.getOffset(), message.getLength());
      // Only null means end of file; any non-null array, even an empty one, is sent as a data
      // reply.
      if (data != null) {
        sendDataMessage(context, message.getId(), data);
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

  protected void sendDataMessage(ConnectionContext2 context, long id, byte[] data) {
    new SshFxpData(context, id, data).send();
  }

  protected void sendEOFMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 1).send();
  }

  protected void sendErrorMessage(ConnectionContext2 context, long id) {
    new SshFxpStatus(context, id, 4).send();
  }

}
