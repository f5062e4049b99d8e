/*
 * Per connection, this handler registers itself for attribute-reply messages along with the
 * assemblers for attrs and status. It answers every incoming attrs message with an "operation
 * unsupported" status that carries the same request id, then marks the message handled.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpAttrsMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpAttrs.Handler
{
  /**
   * Static and shared by all instances and connections. The status assembler is included because
   * every attrs message is answered with a status reply.
   */
  private static final SshFxpAssembler[] attrsAssemblers = { new SshFxpAttrsAssembler(),
                                                             new SshFxpStatusAssembler(), };

  public SshFxpAttrsMessageHandler( FileSystemProvider operationService )
  {
    super( operationService );
  }

  public void handle( ResultEvent event )
  {
    // The payload of the event is the connection context. Binding this handler and registering the
    // assemblers both act on that one context.
    ConnectionContext2 context = event.getPayload();
    context.bind( SshFxpAttrs.class, this );
    setAssemblers( context, attrsAssemblers );
  }

  public void handle( SshFxpAttrs message )
  {
    // The reply reuses the request id, so the peer can match the status to the message it sent.
    sendStatusMessage( message.getJob(), message.getId() );
    message.setHandled();
  }

  protected void sendStatusMessage( ConnectionContext2 msgXfInfo, long id )
  {
    // operation unsupported
    new SshFxpStatus( msgXfInfo, id, 8 ).send();
  }
}
