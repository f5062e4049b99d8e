/*
 * Handles set-attributes requests that name an open handle. It finds the file operation registered
 * under the handle, takes its virtual file and applies the modification time from the message's
 * attributes, then replies with a status. The reply is "ok" on success, "permission denied" when
 * the file system raises VfsOperationException, and "failure" for any other Throwable. The message
 * is marked handled in every case.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.FileOperation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpFsetstatAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFsetstat;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VirtualFile;

public class SshFxpFsetstatMessageHandler
  extends AbstractSshFxpHandler
  implements SshFxpFsetstat.Handler
{
  /**
   * Shared by all instances. Only the request and status assemblers are needed, since every
   * outcome is a status reply.
   */
  private static final SshFxpAssembler[] fsetstatAssemblers = { new SshFxpFsetstatAssembler(),
                                                                new SshFxpStatusAssembler(), };

  public SshFxpFsetstatMessageHandler( FileSystemProvider operationService )
  {
    super( operationService );
  }

  public void handle( ResultEvent event )
  {
    ConnectionContext2 context = event.getPayload();
    context.bind( SshFxpFsetstat.class, this );
    setAssemblers( context, fsetstatAssemblers );
  }

  public void handle( SshFxpFsetstat message )
  {
    ConnectionContext2 context = message.getJob();
    try
    {
      // A null operation, or one that is not a FileOperation, throws here. That falls to the
      // Throwable branch and becomes a failure status; the OK reply on the next line is then
      // skipped.
      setupAttributes( ( ( FileOperation ) SftpSessionParameters.getOperation( message.getHandle(), context ) ).getFile(), message );
      sendOKMessage( context, message.getId() );
    }
    catch ( VfsOperationException e )
    {
      sendPermissionDeniedMessage( context, message.getId() );
    }
    catch ( Throwable e )
    {
      sendErrorMessage( context, message.getId(), e );
    }
    finally
    {
      // The finally block ensures the message is marked handled even when sending the reply itself
      // throws.
      message.setHandled();
    }
  }

  /**
   * Only the modification time is applied; any other attribute in the message is left untouched.
   */
  protected void setupAttributes( VirtualFile file, SshFxpFsetstat message ) throws Exception
  {
    Long mtime = message.getAttrs().getMtime();
    if ( mtime != null )
    {
      // The wire time is in seconds and the file API takes milliseconds. For example, 1500 seconds
      // becomes 1500000.
      file.setLastModified( mtime.longValue() * 1000 );
    }
  }

  protected void sendOKMessage( ConnectionContext2 msgXfInfo, long id )
  {
    // ok
    new SshFxpStatus( msgXfInfo, id, 0 ).send();
  }

  protected void sendPermissionDeniedMessage( ConnectionContext2 msgXfInfo, long id )
  {
    // permission denied
    new SshFxpStatus( msgXfInfo, id, 3 ).send();
  }

  /**
   * The exception is accepted but not used; every unexpected error produces the same failure code.
   */
  protected void sendErrorMessage( ConnectionContext2 msgXfInfo, long id, Throwable e )
  {
    // failure
    new SshFxpStatus( msgXfInfo, id, 4 ).send();
  }
}
