/*
 * Common base for the SFTP message handlers. It holds the file system provider given at
 * construction and offers helpers that put assemblers into a connection context. Each assembler is
 * stored twice there: once under its numeric message type and once under each message class it
 * reports.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;

public abstract class AbstractSshFxpHandler
  implements DataEventHandler
{
  protected final FileSystemProvider operationService;

  protected AbstractSshFxpHandler( FileSystemProvider operationService )
  {
    // Rejects a null provider at construction, so subclasses can use operationService without a
    // null check.
    Assert.notNull( operationService );
    this.operationService = operationService;
  }

  protected void setAssemblers( ConnectionContext2 context, SshFxpAssembler[] assemblers )
  {
    for ( SshFxpAssembler each : assemblers )
    {
      setAssembler( context, each );
    }
  }

  protected void setAssembler( ConnectionContext2 context, SshFxpAssembler assembler )
  {
    // The numeric type is boxed into an Integer key, and each message Class becomes a key of its
    // own; one assembler can then be found by either kind of key.
    context.setAttribute( new Integer( assembler.getMessageType() ), assembler );
    for ( Class each : assembler.getMessageClasses() )
    {
      context.setAttribute( each, assembler );
    }
  }
}
