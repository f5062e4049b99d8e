/*
 * Handles handle messages on a connection. It binds itself and registers the handle and status
 * assemblers on the context. Every incoming handle message is answered with an "operation
 * unsupported" status carrying its request id, and is then marked handled.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpHandleAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpHandle;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpHandleMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpHandle.Handler
{
  /**
   * Shared by all instances. The status assembler is present because the only reply sent is a
   * status.
   */
  private static final SshFxpAssembler[] handleAssemblers = { new SshFxpHandleAssembler(),
                                                              new SshFxpStatusAssembler(), };

  public SshFxpHandleMessageHandler( FileSystemProvider operationService )
  {
    super( operationService );
  }

  public void handle( ResultEvent event )
  {
    // The connection context comes from the event payload. Both the binding and the assembler keys
    // are stored there.
    ConnectionContext2 context = event.getPayload();
    context.bind( SshFxpHandle.class, this );
    setAssemblers( context, handleAssemblers );
  }

  public void handle( SshFxpHandle message )
  {
    // Only the id is taken from the message; the handle bytes it carries are ignored.
    sendStatusMessage( message.getJob(), message.getId() );
    message.setHandled();
  }

  protected void sendStatusMessage( ConnectionContext2 msgXfInfo, long id )
  {
    // operation unsupported
    new SshFxpStatus( msgXfInfo, id, 8 ).send();
  }
}
