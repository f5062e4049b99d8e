/*
 * Handles stat requests that name an open handle. It finds the file operation registered under the
 * handle and replies with an attrs message built from that file's info. If the lookup, the cast or
 * the reply throws, a failure status is sent instead. Each message is marked handled at the end.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.FileOperation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpFstatAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFstat;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;

public class SshFxpFstatMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpFstat.Handler
{
  /**
   * Three assemblers are needed: one decodes the request, and two encode the possible replies,
   * attrs or status.
   */
  private static final SshFxpAssembler[] fstatAssemblers = { new SshFxpFstatAssembler(),
                                                             new SshFxpAttrsAssembler(),
                                                             new SshFxpStatusAssembler(), };

  public SshFxpFstatMessageHandler( FileSystemProvider operationService )
  {
    super( operationService );
  }

  public void handle( ResultEvent event )
  {
    ConnectionContext2 context = event.getPayload();
    context.bind( SshFxpFstat.class, this );
    setAssemblers( context, fstatAssemblers );
  }

  public void handle( SshFxpFstat message )
  {
    ConnectionContext2 context = message.getJob();
    try
    {
      // An unknown handle gives null, and a non-file operation fails the cast. Both throw and end
      // up as a failure status.
      VirtualFile file = ( ( FileOperation ) SftpSessionParameters.getOperation( message.getHandle(), context ) ).getFile();
      sendAttrsMessage( context, message.getId(), file );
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
    // The reply reuses the request id and wraps the file's current info in an Attrs block.
    new SshFxpAttrs( msgXfInfo, id, new Attrs( file.getFileInfo() ) ).send();
  }

  protected void sendErrorMessage( ConnectionContext2 msgXfInfo, long id )
  {
    // failure
    new SshFxpStatus( msgXfInfo, id, 4 ).send();
  }
}
