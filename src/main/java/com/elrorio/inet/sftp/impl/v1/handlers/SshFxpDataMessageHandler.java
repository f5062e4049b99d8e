/*
 * Handles data messages on a connection. It binds itself for SshFxpData in the context and
 * registers the data and status assemblers. Every received data message is answered with an
 * "operation unsupported" status that carries its request id, and is then marked handled.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpDataAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpData;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpDataMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpData.Handler
{
  /**
   * Static array shared by all instances. The data assembler decodes incoming messages and the
   * status assembler encodes the reply.
   */
  private static final SshFxpAssembler[] dataAssemblers = { new SshFxpDataAssembler(),
                                                            new SshFxpStatusAssembler(), };

  public SshFxpDataMessageHandler( FileSystemProvider operationService )
  {
    super( operationService );
  }

  public void handle( ResultEvent event )
  {
    // The event payload is the connection context, where the binding and the assemblers are
    // stored.
    ConnectionContext2 context = event.getPayload();
    context.bind( SshFxpData.class, this );
    setAssemblers( context, dataAssemblers );
  }

  public void handle( SshFxpData message )
  {
    // The payload of the data message is not read; only its id is used for the reply.
    sendStatusMessage( message.getJob(), message.getId() );
    message.setHandled();
  }

  protected void sendStatusMessage( ConnectionContext2 context, long id )
  {
    // operation unsupported
    new SshFxpStatus( context, id, 8 ).send();
  }
}
