/*
 * Handles stat requests by path. It gets the file session stored for the connection, asks the file
 * system provider for the entry at the message's path, and replies with its attributes if the
 * entry exists. A missing entry gives a "no such file" status, and any thrown error gives a
 * "failure" status. The message is marked handled in every case. Attrs, lstat and status
 * assemblers are registered per connection along with the handler binding.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpLstatAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpLstat;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;

public class SshFxpLstatMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpLstat.Handler
{
  /**
   * Decodes the request, and encodes either an attrs reply or a status reply.
   */
  private static final SshFxpAssembler[] lstatAssemblers = { new SshFxpLstatAssembler(), new SshFxpAttrsAssembler(),
                                                             new SshFxpStatusAssembler(), };

  public SshFxpLstatMessageHandler( FileSystemProvider operationService )
  {
    super( operationService );
  }

  public void handle( ResultEvent event )
  {
    ConnectionContext2 context = event.getPayload();
    context.bind( SshFxpLstat.class, this );
    setAssemblers( context, lstatAssemblers );
  }

  public void handle( SshFxpLstat message )
  {
    ConnectionContext2 context = message.getJob();
    try
    {
      // The session is looked up per connection. If no session is stored, or the value is not a
      // FileSession, the exception is caught below and turned into a failure status.
      FileSession session = ( FileSession ) ContextRegistry.OPERATION_CONTEXT.get( context );
      VirtualFile file = operationService.getEntry( session, message.getPathString() );
      // getEntry may return an entry for a path that does not exist, so existence is checked here.
      // This separates "no such file" from other failures.
      if ( file.exists() )
      {
        sendAttrsMessage( context, message.getId(), file );
      }
      else
      {
        sendInvalidPathMessage( context, message.getId() );
      }
    }
    catch ( Throwable e )
    {
      sendErrorMessage( context, message.getId() );
    }
    finally
    {
      message.setHandled();
    }
  }

  protected void sendAttrsMessage( ConnectionContext2 msgXfInfo, long id, VirtualFile file )
  {
    new SshFxpAttrs( msgXfInfo, id, new Attrs( file.getFileInfo() ) ).send();
  }

  protected void sendInvalidPathMessage( ConnectionContext2 msgXfInfo, long id )
  {
    // no such file
    new SshFxpStatus( msgXfInfo, id, 2 ).send();
  }

  protected void sendErrorMessage( ConnectionContext2 msgXfInfo, long id )
  {
    // failure
    new SshFxpStatus( msgXfInfo, id, 4 ).send();
  }
}
