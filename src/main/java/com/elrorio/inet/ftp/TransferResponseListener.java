/*
 * Follows the data transfer of an upload and answers the client when it ends. Each progress
 * callback checks the upload quota against the running total and turns any failure into a
 * TransferException. On completion, a cancelled transfer is reported as aborted and a failed one
 * as storage exceeded or local error; both remove a session attribute and record the upload as
 * failed. A successful transfer sends a completion reply, optionally with the directory path, and
 * records the upload with its byte count.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferException;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles responses for Transfer commands.
 */
public class TransferResponseListener 
  extends AbstractCommandHandler
  implements TransferListener
{
  private final ConnectionContext2 session;
  private final VirtualFile directory;
  private final TransferTask canceller;
  private final boolean sendPath;
  private FileSession file;
  private final Logger logger;
  
  private static final String[] STRINGS =
  {
   xorToString(xorToChars("")),
      
   xorToString(xorToChars("")),
   
   xorToString(xorToChars("")),
  };
  
  public TransferResponseListener(
    FileSystemProvider fileSystem, FileSession file, ConnectionContext2 session, 
    VirtualFile directory, TransferTask canceller, boolean sendPath)
  {
    super(fileSystem);
    
    Assert.notNull(file);
    this.file = file;
    
    Assert.notNull(session);
    this.session = session;
    
    Assert.notNull(directory);
    this.directory = directory;
    
    Assert.notNull(canceller);
    this.canceller = canceller;
    
    this.sendPath = sendPath;
    
    logger = Logger.getLogger(STRINGS[0]);
  }
  
  public void dataTransferred(Transfer transfer, long bytes, long total) 
    throws TransferException
  {
    try 
    {
      // Only the running total is checked; bytes is not used here.
      fileSystem.checkUploadBytesQuota(file, total);
    } 
    catch(Exception e)
    {
      // Any exception from the quota check becomes a bare TransferException, which
      // transferCompleted answers with EXCEEDED_STORAGE when it arrives as the error.
      throw new TransferException();
    }
  }

  public void transferCompleted(Transfer transfer, long bytes, Throwable error) 
  {
    // Cancellation is checked before the error, so a cancelled transfer that also failed is
    // reported as aborted, not as an error.
    if (canceller.isCanceled())
    {
      sendMessageByCode(session, FtpReply.CONNECTION_CLOSED_TRANSFER_ABORTED);
      
      session.removeAttribute(STRINGS[2]);
      
      fileSystem.recordUploadFailed(file, directory, bytes);
    }
    else if (error != null)
    {
      // error was thrown during transfer execution
      logger.log(Level.WARNING, STRINGS[1], error);
      
      int code = (error instanceof TransferException) ? FtpReply.EXCEEDED_STORAGE : FtpReply.LOCAL_ERROR;
      
      sendMessageByCode(session, code);
      
      session.removeAttribute(STRINGS[2]);
      
      fileSystem.recordUploadFailed(file, directory, bytes);
    }
    else
    {
      // The code is CLOSING_DATA_CONNECTION when the canceller closes the connection and
      // FILE_ACTION_OK otherwise; the same test later decides whether the session attribute is
      // removed.
      int code = canceller.closesConnection() ? FtpReply.CLOSING_DATA_CONNECTION : FtpReply.FILE_ACTION_OK;
      if (sendPath)
      {
        // The reply text is the code's standard message, a space, and the directory path.
        sendMessage(session, code, getMessage(session, code) + " " + directory.getPath());
      }
      else
      {
        sendMessageByCode(session, code);
      }
      
      if (canceller.closesConnection())
      {
        session.removeAttribute(STRINGS[2]);
      }
      
      fileSystem.recordUpload(file, directory, bytes);
    }
  }
  private static char[] xorToChars(String buffer)
  {
    char[] chars = buffer.toCharArray();
    if(chars.length < 2)  chars[0] ^= 37; // single characters get an extra XOR
    return chars;
  }
  private static String xorToString(char[] buffer)
  {
    for(int i = 0, length = buffer.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0: buffer[i] ^= 84;  break;
        case 1: buffer[i] ^= 47;  break;
        case 2: buffer[i] ^= 79;  break;
        case 3: buffer[i] ^= 38; break;
        default: buffer[i] ^= 37;
      }
    }
    return new String(buffer).intern();
  }
  
}
