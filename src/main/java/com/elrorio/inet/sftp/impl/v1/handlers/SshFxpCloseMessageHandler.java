/*
 * Handles close requests. When a close arrives, it looks up the operation stored in the session
 * under the message's handle and closes it if one is found. It then sends an "ok" status carrying
 * the request id and marks the message handled. Its handle(ResultEvent) binds the handler and
 * registers the close and status assemblers on the connection context.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.Operation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpCloseAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpClose;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpCloseMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpClose.Handler
{
  /**
   * Shared across instances. It pairs the close-request assembler with the status assembler used
   * for the reply.
   */
  private static final SshFxpAssembler[] closeAssemblers = { new SshFxpCloseAssembler(),
                                                             new SshFxpStatusAssembler(), };

  public SshFxpCloseMessageHandler( FileSystemProvider operationService )
  {
    super( operationService );
  }

  public void handle( ResultEvent event )
  {
    ConnectionContext2 context = event.getPayload();
    context.bind( SshFxpClose.class, this );
    setAssemblers( context, closeAssemblers );
  }

  public void handle( SshFxpClose message )
  {
    ConnectionContext2 context = message.getJob();
    Operation operation = SftpSessionParameters.getOperation( message.getHandle(), context );
    // An unknown handle yields null. No operation is closed in that case, but the status sent
    // afterwards is still "ok".
    if ( operation != null )
    {
      operation.close();
    }
    // This runs after the close attempt and on both branches, so every close request gets exactly
    // one reply.
    sendStatusMessage( context, message.getId() );
    message.setHandled();
  }

  protected void sendStatusMessage( ConnectionContext2 msgXfInfo, long id )
  {
    // ok
    new SshFxpStatus( msgXfInfo, id, 0 ).send();
  }
}
