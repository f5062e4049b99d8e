/*
 * Runs one folder synchronization between a local directory and a remote server on its own thread.
 * runSync first announces the source and target. It then has prepareListings fill the remote and
 * local entry vectors over a shared transfer connection, narrows both with applyFilters, and hands
 * the difference from computeDiffs to a TransferThreadGroup. It waits for that group to finish
 * and, when enabled, has deleteEntries remove the entries returned by collectTransferList.
 * checkInterrupted runs between every phase, so a cancel stops the run at the next boundary as a
 * SyncException, which run passes to the thread group.
 */
package com.elrorio;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class TransferSyncThread extends CancellableThread {

  /**
   * Source of the retry count, log level, name filters and flags read below, and the receiver of
   * log lines and status, removal and timing events.
   */
  protected TransferManager settings;
  /**
   * Built with new ConnectionSettings(cs) in the constructor. prepareListings may rewrite its path
   * with setPath.
   */
  protected ConnectionSettings connection;
  protected File localFile;
  /**
   * 1 means the remote path is the source and the local folder the target; 0 means the reverse.
   * runSync chooses src and trg from this value.
   */
  protected int direction;
  /**
   * RemoteFile entries whose paths are relative to the local root, filled by listLocal.
   */
  protected Vector localEntries;
  /**
   * RemoteFile entries relative to the resolved remote path, filled by listRemote.
   */
  protected Vector remoteEntries;
  protected TransferThreadGroup worker = null;
  /**
   * Opened by prepareListings and reused by listRemote, listLocal, computeLocalChecksum and
   * remoteExists. deleteEntries opens its own.
   */
  protected FileTransfer transfer = null;

  public TransferSyncThread(ThreadGroup g, TransferManager settings,
      ConnectionSettings cs, File localFile, int dir){
    // The thread name is the fixed string messages[2].
    super(g, messages[2]);
    this.settings = settings;
    this.connection = new ConnectionSettings(cs);
    this.localFile = localFile;
    direction = dir;
    localEntries = new Vector();
    remoteEntries = new Vector();
  }
  /**
   * Connects, resolves the remote path, lists the remote tree and then the local tree into the
   * shared vectors, and checks for a cancel after each phase.
   */
  protected void prepareListings() throws SyncException{
    boolean red = PathUtils.verbose;
    try{
      transfer = connection.createTransfer();
      transfer.setPassive(settings.isAutoRetry());
      transfer.connect();
      settings.log(messages[26] + connection.getHost() + ""
          + connection.getDefaultPort() + messages[21]
          + connection.getProtocolName() + messages[28]
          + connection.getUser() + "");
    }
    catch (Exception e){
      // Wraps a connection failure with the host, port, protocol and user in the message and keeps
      // the cause.
      throw new SyncException(messages[22] + connection.getHost()
          + "" + connection.getDefaultPort() + messages[21]
          + connection.getProtocolName() + messages[28]
          + connection.getUser() + "", e);
    }
    checkInterrupted();
    settings.log(messages[27]);
    try{
      // A path that fails the prefix test is treated as relative and prefixed with the server's
      // current directory from getDir().
      if (!connection.getPath().startsWith(""))
        {
          String cd = transfer.getDir();
          if (cd.endsWith(""))
            {connection.setPath(cd + connection.getPath());
              if(red){
                connection.setPath(cd + "" + connection.getPath());
              }
            }
          else
            connection.setPath(cd + "" + connection.getPath());
        }
      settings.log(messages[29] + connection.getPath());
      transfer.setDir(connection.getPath());
      // Recursion follows isTimestamps. Log level 1 fetches sizes, 0 fetches timestamps and 2
      // fetches checksums, so at most one kind of metadata is gathered: at level 2, calcSum is
      // true and showSize and showDate are false.
      listRemote(connection.getPath(), "", remoteEntries,
          settings.isTimestamps(), settings.getRetryCount(),
          settings.getLogLevel() == 1,
          settings.getLogLevel() == 0,
          settings.getLogLevel() == 2);
      // Disconnects after listing; listLocal reconnects through its isConnected check.
      transfer.disconnect();
    }
    catch (Exception e){
      // A remote listing error always aborts when its message contains messages[8]. It also aborts
      // for direction 1 or when the message contains messages[9]. Any other error during an upload
      // is ignored, and the run goes on with the remote entries collected so far.
      if (e.getMessage().indexOf(messages[8]) != -1)
        throw new SyncException(e.getMessage());
      if (direction == 1
          || e.getMessage().indexOf(messages[9]) >= 0)
        {
          throw new SyncException(messages[32], e);
        }
    }
    checkInterrupted();
    settings.log(messages[23] + remoteEntries.size() + messages[19]);
    settings.log(messages[31]);
    try{
      settings.log(messages[20] + localFile.getAbsolutePath());
      listLocal(localFile.getAbsolutePath(), "", localEntries,
          settings.isTimestamps());
    }
    catch (Exception e){
      // messages[8] always aborts. Other local errors abort only for direction 0: the original
      // message is kept when it contains messages[25], and messages[30] is used otherwise.
      // Downloads continue.
      if (e.getMessage().indexOf(messages[8]) != -1)
        {
          throw new SyncException(e.getMessage());
        }
      if (e.getMessage().indexOf(messages[25]) != -1
          && direction == 0)
        {
          throw new SyncException(e.getMessage());
        }
      if (direction == 0)
        {
          throw new SyncException(messages[30], e);
        }
    }
    checkInterrupted();
    settings.log(messages[24] + localEntries.size() + messages[19]);
    for (int i = 0; i < localEntries.size(); i++)
      {
        RemoteFile rf = (RemoteFile) localEntries.elementAt(i);
        settings.log(rf.getFullPath());
        if(red){
          break;
        }
      }
  }
  /**
   * Applies the same name filters to both listings so they are compared on the same subset:
   * getRemoteDir with flag true, then getLocalDir with flag false. A null or blank setting skips
   * its filter.
   */
  protected void applyFilters(){
    if (settings.getRemoteDir() != null
        && settings.getRemoteDir().trim().length() > 0)
        {
          settings.log(messages[14] + settings.getRemoteDir().trim() + "");
          PathUtils.filterByName(remoteEntries, true,
              settings.getRemoteDir());
          PathUtils.filterByName(localEntries, true,
              settings.getRemoteDir());
        }
    if (settings.getLocalDir() != null
        && settings.getLocalDir().trim().length() > 0)
        {
          settings.log(messages[13] + settings.getLocalDir().trim() + "");
          PathUtils.filterByName(remoteEntries, false,
              settings.getLocalDir());
          PathUtils.filterByName(localEntries, false,
              settings.getLocalDir());
        }
  }
  /**
   * Narrows both listings with PathUtils.filterFiles. For direction 1 it passes the local list
   * first and the remote list second to excludeMatching, and for 0 the reverse, with the log level
   * as the third argument. Any other direction returns null. The result becomes the
   * TransferThreadGroup's work list.
   */
  protected Vector computeDiffs(){
    Vector ret = null;
    ret = PathUtils.filterFiles(remoteEntries);
    Vector ret1 = PathUtils.filterFiles(localEntries);
    Vector net = null;
    if (direction == 1)
      net = PathUtils.excludeMatching(ret1, ret,
          settings.getLogLevel());
    if (direction == 0)
      net = PathUtils.excludeMatching(ret, ret1,
          settings.getLogLevel());
    return net;
  }
  /**
   * Uses the unfiltered listings, with the argument order opposite to computeDiffs and -1 instead
   * of the log level, then sorts through PathUtils.sortObjects. deleteEntries removes these
   * entries from the target side.
   */
  protected Object[] collectTransferList(){
    Vector net = new Vector();
    if (direction == 0)
      net = PathUtils.excludeMatching(localEntries, remoteEntries,
          -1);
    if (direction == 1)
      net = PathUtils.excludeMatching(remoteEntries, localEntries,
          -1);
    Object[] netObj = net.toArray();
    return PathUtils.sortObjects(netObj);
  }
  /**
   * Deletes each entry on the target side: local files for direction 1, and remote paths over a
   * fresh connection for direction 0. Each entry gets up to getRetryCount attempts, a
   * PathRemovedEvent is fired per removal, and an entry left in place aborts the run.
   */
  protected void deleteEntries(Object[] netObj) throws SyncException{
    boolean red = PathUtils.verbose;
    FileTransfer transfer = null;
    try{
      transfer = connection.createTransfer();
    }
    catch (FileTransferException fte){
      throw new SyncException(fte.getMessage(), fte);
    }
    for (int i = 0; i < netObj.length; i++)
      {
        // Counts from 1 and throws once attempt reaches the retry count. A count of 3 allows
        // attempts 1, 2 and 3; a count of 0 or 1 throws on the first failure.
        int attempt = 1;
        String fullPath = null;
        boolean done = false;
        while (true)
          {
            try{
              RemoteFile trg = (RemoteFile) netObj[i];
              boolean remove = true;
              if (direction == 1)
                fullPath = localFile + trg.getFullPath();
              if (direction == 0)
                {fullPath = connection.getPath()
                              + trg.getFullPath();
                  transfer.setPassive(settings.isAutoRetry());
                  if (!transfer.isConnected())
                    transfer.connect();
                }
              // directories are only removed when they are empty
              if (trg.isDirectory())
                {
                  if (direction == 1)
                    remove = new File(fullPath).list().length == 0;
                  if (direction == 0)
                    remove = !remoteExists(fullPath,
                        settings.getRetryCount());
                }
              // Checks for a cancel before the delete, the one step in the loop that cannot be
              // undone.
              checkInterrupted();
              if (remove)
                {
                  if (direction == 1)
                    done = new File(fullPath).delete();
                  if (direction == 0)
                    {
                      if (trg.isDirectory())
                        {
                          transfer.deleteDir(fullPath);
                          if(red){
                            transfer.deleteFile(fullPath);
                          }
                        }
                      else
                        transfer.deleteFile(fullPath);
                      done = true;
                    }
                }
              break;
            }
            catch (FileTransferException fte){
              // For direction 0, an error whose lowercased message contains messages[16] counts as
              // a successful removal.
              if ((direction == 1 && fte.getMessage().trim()
                               .startsWith(""))
                  || (direction == 0 && fte.getMessage()
                      .toLowerCase()
                      .indexOf(messages[16]) >= 0))
                {done = true;
                 checkInterrupted();
                 if(!red){
                   break;
                 }
                }
              if (attempt >= settings.getRetryCount())
                {throw new SyncException(
                      messages[17] + attempt
                          + messages[15] + fullPath,
                      fte);
                } else
                {attempt = attempt + 1;
                  // Dropping the connection makes the next pass reconnect through the isConnected
                  // check. Errors from disconnect are ignored.
                  try{
                    transfer.disconnect();
                  }
                  catch (Exception ex){
                  }
                }
            }
          }
        if (done)
          {settings.fireConnectionEvent(
              new PathRemovedEvent(fullPath));
            if(!red){
              continue;
            }
          }
        // Reached when an entry was not removed, for example a non-empty directory or a false
        // result from File.delete(). This stops the whole deletion pass.
        throw new SyncException(messages[18]
            + fullPath);
      }
    // Closes the remote connection once all entries are done. Errors on close are ignored.
    if (direction == 0 && transfer != null
        && transfer.isConnected())
        {
          try{
            transfer.disconnect();
          }
          catch (Exception e){
          }
        }
  }


    /**
   * Run the entire process.
   */
  protected void runSync() throws SyncException{
    boolean red = PathUtils.verbose;
    // For direction 1 the remote path is read into the local folder; for 0 the reverse. The pair
    // is announced before any connection is opened.
    String src = direction == 1 ? connection.getPath() : localFile
        .getAbsolutePath();
    String trg = direction == 1 ? localFile.getAbsolutePath() : connection
        .getPath();
    settings.fireStatusEvent(new PathPair(src, trg));
    checkInterrupted();
    // The elapsed time covers listing, transfer and deletion, but not the status event above.
    long start = System.currentTimeMillis();
    checkInterrupted();
    prepareListings();
    applyFilters();
    checkInterrupted();
    try
      {
        // Built from computeDiffs, which is null when direction is neither 0 nor 1. A setup
        // FileTransferException is wrapped in a SyncException.
        worker = new TransferThreadGroup(getThreadGroup(),
            messages[1], connection, localFile,
            computeDiffs(), direction, settings);
      }
    catch (FileTransferException fte)
      {throw new SyncException(fte.getMessage(), fte);
      }
    checkInterrupted();
    worker.startAll();
    // Blocks until the worker group finishes, so deletion and the timing event come after every
    // transfer.
    worker.waitForCompletion();
    checkInterrupted();
    // Removal of target entries runs only when settings.isQuiet() returns true.
    if (settings.isQuiet())
      deleteEntries(collectTransferList());
    checkInterrupted();
    settings.log(messages[0] + connection.getHost()
        + "" + connection.getDefaultPort() + "");
    // The elapsed value is end minus start: a start of 1000 and an end of 4500 give 3500 ms.
    settings.fireTimingEvent(new TransferCompletedEvent(src, trg,
        System.currentTimeMillis() - start));
    if(red){
      AbstractEvent.flipped = !AbstractEvent.flipped;
    }
  }
  @Override
  public void run(){
    try
      {
        // Any failure, including the SyncException raised by a cancel, goes to the thread group's
        // uncaughtException instead of leaving run.
        runSync();
      }
    catch (Exception e)
      {getThreadGroup().uncaughtException(this, e);
      }
  }
  /**
   * Recursively list the remote directory. Update the persistent vector of
   * entries.
   */
  public void listRemote(String serverDir,
      String currentDir,
      Vector entries,
      boolean recurse, int maxAttempts,
      boolean showSize, boolean showDate,
      boolean calcSum) throws SyncException{
    boolean red = PathUtils.verbose;
    // attempt is incremented before it is compared, so a maxAttempts of 3 allows three tries of
    // this directory's listing before messages[6] is thrown.
    int attempt = 0;
    while(true){
      try
        {
          if (!transfer.isConnected())
            transfer.connect();
          transfer.setDir(serverDir + currentDir);
          java.util.Enumeration listing = transfer.getDirListing();
          do
            {
              if (!listing.hasMoreElements())
                break;
              FileTransferRemoteFile ftrf = (FileTransferRemoteFile) listing.nextElement();
              String name = ftrf.getFilename();
              String fullPath = serverDir + currentDir + ""
                  + name;
              // Skips entries whose name is empty or equals messages[7].
              if (!name.equals("")
                  && !name.equals(messages[7]))
                {
                  boolean isDir = ftrf.isDirectory();
                  Date timestamp = null;
                  long size = -1;
                  String sum = null;
                  // Only files get metadata. Directories keep a null timestamp, a size of -1 and a
                  // null sum.
                  if (!isDir && showDate)
                    timestamp = transfer
                        .getFileTimestamp(fullPath);
                  if (!isDir && showSize)
                    size = transfer.getFilesize(fullPath);
                  if (!isDir && calcSum)
                    {
                      // Protocol 3 cannot give checksums and aborts with messages[3]. Protocol 0
                      // casts to FtpTransfer, and 1 or 2 cast to FtpsTransfer, so createTransfer
                      // must return that class for each protocol.
                      if (connection.getProtocol()==3)
                        {
                          throw new SyncException(messages[3]);
                        }
                      if (connection.getProtocol()==0)
                        sum = ((FtpTransfer) transfer)
                            .getRemoteFileChecksum(fullPath);
                      else if (connection.getProtocol()==2 || connection.getProtocol()==1)
                        sum = ((FtpsTransfer) transfer)
                            .getRemoteFileChecksum(fullPath);
                    }
                  // The parent path is stored relative to serverDir, matching the relative paths
                  // recorded by listLocal.
                  entries.add(new RemoteFile(name, currentDir,
                      size, timestamp, sum, isDir));
                  // Recursion passes the same flags down and extends currentDir with this name.
                  if (isDir && recurse)
                    listRemote(serverDir, currentDir + ""
                                              + name, entries, recurse, maxAttempts,
                        showSize, showDate, calcSum);
                }
              if (red)
                break;
            }
          while (true);
          break;
        }
      catch (Exception e)
        {
          // messages[9] is wrapped as messages[5] with its cause, messages[4] becomes messages[10]
          // with no cause, and messages[8] keeps its message. Any other error causes a disconnect
          // and a retry, up to maxAttempts.
          if (e.getMessage().indexOf(messages[9]) >= 0)
            throw new SyncException(messages[5], e);
          if (e.getMessage().indexOf(messages[4]) != -1)
            throw new SyncException(messages[10]);
          if (e.getMessage().indexOf(messages[8]) != -1)
            throw new SyncException(e.getMessage());
          if ((attempt = attempt + 1) < maxAttempts)
            {
              try{
                transfer.disconnect();
              }
              catch (Exception x){
              }
            } else
            throw new SyncException(messages[6]
                + attempt, e);
        }
    }
  }
  /**
   * Recursively list the local directory. Update the persistent vector of
   * entries.
   */
  public void listLocal(String localRoot, String current,
      Vector entries, boolean showDate) throws SyncException{
    boolean red = PathUtils.verbose;
    try
      {
        // The connection is needed here because computeLocalChecksum asks the transfer object for
        // local file checksums.
        if (!transfer.isConnected())
          transfer.connect();
        File ld = new File(localRoot + "" + current);
        File fd[] = ld.listFiles();
        if (fd != null)
          {
            for (int i = 0; i < fd.length; i++)
              {
                File f = fd[i];
                // The checksum is null for directories. Size and timestamp come straight from the
                // File.
                String sum = computeLocalChecksum(f);
                entries.add(new RemoteFile(f.getName(), current,
                    f.length(), new Date(f.lastModified()), sum,
                    f.isDirectory()));
                // Recursion is controlled by showDate, which prepareListings passes as
                // isTimestamps, the same flag that controls remote recursion.
                if (f.isDirectory() && showDate)
                  listLocal(localRoot, current
                                           + "" + f.getName(), entries,
                      showDate);
                if(!red){
                } else
                  break;
              }
            if(!red){
              return;
            }
          }
        // When listFiles returns null, a missing or unreadable folder fails an upload with
        // messages[11] and the path. For a download the folder is created with mkdirs.
        if (direction == 0)
          throw new Exception(messages[11]
              + localRoot + "" + current);
        String name0 = localRoot;
        if (StringTools.isValidString(current))
          name0 = name0 + "" + current;
        new File(name0).mkdirs();
      }
    catch (Exception e)
      {throw new SyncException(e.getMessage());
      }
  }

  /**
   * Returns null for directories. Protocol 0 uses FtpTransfer, any protocol other than 3 uses
   * FtpsTransfer, and protocol 3 gives null unless the log level is 2, where it throws messages[3]
   * as listRemote does.
   */
  private String computeLocalChecksum(File file) throws SyncException{
    String cksum = null;
    try{
      if (file.isDirectory())
      {
        return cksum;
      }
      if (connection.getProtocol() == 0)
        {
          cksum = ((FtpTransfer)transfer).getLocalChecksum(file);
        }
        else if (connection.getProtocol() != 3)
        {
          cksum = ((FtpsTransfer)transfer).getLocalChecksum(file);
        }
        else if (connection.getProtocol() == 3 && settings.getLogLevel()==2)
        {
          throw new SyncException(messages[3]);
        }
    }
    catch (Exception e)
    {
      throw new SyncException(e.getMessage());
    }
    return cksum;
  }
  /**
   * Returns true at the first name in the listing of path that passes both name checks, and false
   * when the listing ends without one. A maxAttempts of 3 allows three tries before messages[12]
   * is thrown.
   */
  public boolean remoteExists(String path, int maxAttempts) throws SyncException{
    boolean red = PathUtils.verbose;
    int attempt = 0;
    while(true){
      try
        {
          if (!transfer.isConnected())
            transfer.connect();
          transfer.setDir(path);
          java.util.Enumeration listing = transfer.getNameListing();
          do
            {
              if (!listing.hasMoreElements())
                break;
              String name = (String) listing.nextElement();
              if (!name.equalsIgnoreCase(""))
                {
                  if (name.equalsIgnoreCase(messages[7]))
                    {if(red){
                        break;
                      }
                    } else
                    return true;
                }else if(red){
                  break;
                }
            }
          while (true);
          break;
        }
      catch (Exception e)
        {
          if ((attempt = attempt + 1) >= maxAttempts)
            throw new SyncException(messages[12]
                + attempt, e);
          // Disconnecting makes the next try reconnect through the isConnected check. Errors from
          // disconnect are ignored.
          try
            {transfer.disconnect();
            }
          catch (Exception x){
            }
        }
    }
    return false;
  }

  /**
   * Log, error and name strings, looked up by index throughout the class. All are built once, when
   * the class loads.
   */
  private static final String[] messages = {
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars(""))
    };

  /**
   * XORs each char with a key chosen by its index modulo 5 (21, 22, 1, 74, 25, repeating), then
   * interns the result. The starting value 25 is overwritten at index 0.
   */
  private static String decodeXor(final char[] chars){
    final int len = chars.length;
    int offset = 25;
    for(int index = 0;index < len; index = index+1){
      offset = (((index % 5)==0)?21:offset);
      offset = (((index % 5)==1)?22:offset);
      offset = (((index % 5)==2)?1:offset);
      offset = (((index % 5)==3)?74:offset);
      offset = (((index % 5)==4)?25:offset);
      chars[index] = (char)(chars[index] ^ offset);
    }
    return new String(chars).intern();
  }

  private static char[] toXorChars(String string){
    final char[] chars = string.toCharArray();
    if(chars.length < 2){
      chars[0] = (char)((int)chars[0] ^ 25);
    }
    return chars;
  }

}
