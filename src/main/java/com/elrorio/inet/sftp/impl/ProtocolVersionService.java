/*
 * Sets up an SFTP session for one protocol version, then carries its messages. On a start request
 * with the matching version, it installs a MessageChannel and the version assembler as session
 * attributes, binds itself for route and response events, reports the result and sends the version
 * reply. Route events are written to the connection through the channel, and response events read
 * the next message from it. Any failure in either is logged at FINE and resets the session.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.EventHandlerRegistry;
import com.elrorio.inet.ReceivedMessageEvent;
import com.elrorio.inet.ResponseEvent;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.RouteEvent;
import com.elrorio.inet.TargetEvent2;
import com.elrorio.inet.WorkEventHandler;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtocolVersionService
  extends CommonEventContext
  implements StartProtocolVersionRequest.Handler, EventHandlerRegistry, WorkEventHandler
{
  /**
   * One instance serves all sessions; it is stored under both its type number and its message
   * classes.
   */
  private static final SshFxpVersionAssembler versionAssembler = new SshFxpVersionAssembler();

  private static final String[] stringTable = {
    decodeString( decodeChars( "" ) ),
    decodeString( decodeChars( "" ) ),
    decodeString( decodeChars( "" ) ),
  };

  protected final int version;
  protected final Logger logger;

  public ProtocolVersionService( int version )
  {
    this.version = version;
    this.logger = Logger.getLogger( stringTable[ 1 ] );
  }

  public boolean handle( StartProtocolVersionRequest request, EventContext context )
    throws Request.RequestException
  {
    ConnectionContext2 session = request.getSession();
    if ( !versionSupported( request.getVersion() ) )
    {
      // A mismatched version is declined without touching the session.
      return false;
    }

    // The channel and assemblers are installed before the version reply is sent, because
    // writeMessage needs an assembler registered for that message's class.
    initSessionParameters( session );
    bindSessionEvents( session );

    new ResultEvent( this, session ).dispatch();

    // The reply carries this service's version and an empty extension map.
    new SshFxpVersion( session, version, new HashMap<Object,Object>() ).send();

    return true;
  }

  public void handle( RouteEvent event )
  {
    ConnectionContext2 session = event.getSession();
    try
    {
      MessageChannel channel = SftpSessionParameters.getMessageChannel( session );
      channel.writeMessage( (SshFxp)event.getResult() );
      // Dispatched only after the write succeeds; a failure skips both this and setHandled.
      new TargetEvent2( session, event.getResult() ).dispatch();
      event.setHandled();
    }
    catch ( Throwable t )
    {
      logSendFailure( t );
      // Any Throwable, including runtime errors, ends in a session reset instead of propagating to
      // the dispatcher.
      session.reset();
    }
  }

  public void handle( ResponseEvent event )
  {
    ConnectionContext2 session = event.getSession();
    try
    {
      MessageChannel channel = SftpSessionParameters.getMessageChannel( session );
      SshFxp response = channel.readMessage( session );
      new ReceivedMessageEvent( session, response ).dispatch();
      // The result is set only after ReceivedMessageEvent has been dispatched.
      event.setResult( response );
    }
    catch ( Throwable t )
    {
      logReceiveFailure( t );
      session.reset();
    }
  }

  protected boolean versionSupported( int version )
  {
    // Only an exact match passes; subclasses can widen this.
    return version == this.version;
  }

  /**
   * Subclasses can override this to install a different channel.
   */
  protected void initMessageChannel( ConnectionContext2 session )
  {
    SftpSessionParameters.setMessageChannel( new MessageChannel(), session );
  }

  protected void initSessionParameters( ConnectionContext2 session )
    throws Request.RequestException
  {
    initMessageChannel( session );
    setAssembler( session, versionAssembler );
  }

  protected void setAssembler( ConnectionContext2 session, SshFxpAssembler assembler )
  {
    // Registered under the type number for readMessage and under each message class for
    // writeMessage. A later assembler with the same key replaces the earlier one.
    session.setAttribute( assembler.getMessageType(), assembler );
    Class[] classes = assembler.getMessageClasses();
    for ( int i = 0; i < classes.length; i++ )
    {
      session.setAttribute( classes[ i ], assembler );
    }
  }

  protected void bindSessionEvents( ConnectionContext2 session )
  {
    session.bind( ResponseEvent.class, this );
    session.bind( RouteEvent.class, this );
  }

  private void logSendFailure( Throwable t ) {
    if ( logger.isLoggable( Level.FINE ) )
    {
      logger.log( Level.FINE, stringTable[2], t );
    }
  }

  private void logReceiveFailure( Throwable t ) {
    if ( logger.isLoggable( Level.FINE ) )
    {
      logger.log( Level.FINE, stringTable[0], t );
    }
  }

  private static char[] decodeChars( String data ) {
    char[] buf = data.toCharArray();
    if (buf.length < 2) buf[0] ^= (char) 20;
    return buf;
  }

  private static String decodeString( char[] data ) {
    char[] buf = data;
    for ( int i = 0, len = buf.length; i < len; i++ ) {
      switch ( i % 5 ) {
        case 0:
          buf[i] ^= (char) 61;
          break;
        case 1:
          buf[i] ^= (char) 30;
          break;
        case 2:
          buf[i] ^= (char) 27;
          break;
        case 3:
          buf[i] ^= (char) 34;
          break;
        default:
          buf[i] ^= (char) 20;
          break;
      }
    }
    return new String(buf).intern();
  }
}
