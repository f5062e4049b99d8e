/*
 * Downloads a remote directory tree over SCP into a local directory. execute(ClientConnector)
 * builds a read-and-recursive command line, opens the connection, runs execute(ScpConnection) and
 * always closes the connection. The protocol run sends an initial OK, then receives entries
 * recursively. Each entry has an optional time message followed by a file, directory or
 * end-of-directory message. Files are streamed through transfer, and directories are created and
 * filled until their end marker arrives. On any failure, a fatal error is sent to the peer before
 * it is rethrown as an IOException.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.WarningMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReadDirectoryOperation extends AbstractOperation {

   private String path;
   private File localFile;
   private boolean preserveAttributes;

   private static final String[] messages = {
               decodeString(toXorChars("")),
               decodeString(toXorChars("")),
               decodeString(toXorChars("")),
               decodeString(toXorChars("")),
               decodeString(toXorChars(""))};

   /**
    * Creates read directory operation.
    *
    * @param path remote directory path.
    * @param localFile local directory.
    * @param preserveAttributes if <code>true</code> file attributes will be
    * preserved
    */
   public ReadDirectoryOperation(String path, File localFile,
                                 boolean preserveAttributes,
                                 OperationListener listener,
                                 int bufferSize) {
      super(listener, bufferSize);

      // asserting path
      Assert.notNull(path);
      this.path = path;

      // asserting localDirectory
      Assert.notNull(localFile);
      this.localFile = localFile;

      // When true, the command asks for attributes, so a time message is read before each entry
      // and its date is applied locally.
      this.preserveAttributes = preserveAttributes;
   }

   /**
    * Executes this operation on specified connection.
    *
    * @param con connection.
    */
   @Override
   public void execute(ScpConnection con) throws IOException {
      // The initial OK tells the sender to begin. Nothing is read before it is sent.
      writeStatus(con);

      try {
         receiveEntry(con, localFile);
      } catch (Exception e) {
         // Notifies the remote side of the failure before rethrowing, so it stops sending.
         writeError(con, e);
         throw IOTools.ioException(e);
      }
   }

   /**
    * Opens its own connection from the client and runs the protocol run on it.
    */
   public void execute(ClientConnector client) throws IOException {
      ScpConnection con = null;

      try {
         con = openConnection(client);

         execute(con);
      } catch (Exception e) {
         throw IOTools.ioException(e);
      } finally {
         // Runs even when openConnection threw; close accepts null.
         close(con);
      }
   }

   /**
    * Returns string representation of this operation.
    *
    * @return string representation of this operation.
    */
   @Override
   public String toString() {
      return messages[2] + path + '\'' + messages[0]
             + localFile + messages[1]
             + preserveAttributes + messages[3]
             + super.toString();
   }

   private ScpConnection openConnection(ClientConnector client) throws Exception {      
      return client.connect(buildCommandLine());
   }

   /**
    * When attributes are not preserved, null is passed in place of the preserve option.
    */
   private CommandLine buildCommandLine() {
      return new CommandLine(path, CommandOption.list(CommandOption.READ, CommandOption.RECURSIVE,
                                                      preserveAttributes? CommandOption.PRESERVE_FILE_ATTRIBUTES : null));                
   }

   /**
    * A time message arrives only when attributes were requested, so without them this returns null
    * and no date is set.
    */
   private Long readModificationDate(ScpConnection con) throws IOException {
      return preserveAttributes? getModificationDate(con) : null;
   }

   /**
    * Handles one entry and returns the local file or directory created, or null at an
    * end-of-directory marker; that null ends the loop in receiveEntries. A directory entry
    * recurses back into this method for each child.
    */
   private File receiveEntry(ScpConnection con, File destination) throws Exception {

      Long modificationDate = readModificationDate(con);

      // reading message from server
      Message msg = con.read();

      // Both warnings and fatal errors abort the whole download.
      checkMessage(msg);
      if (isEndOfDirectory(msg)) {
         return null;
      }
      // Any message that is neither an end marker nor a file is cast to DirectoryMessage.
      File file = (isFileMessage(msg))?
                  receiveFile(con, (FileMessage)msg, destination) :
                  receiveDirectory(con, (DirectoryMessage)msg, destination);

      // The date is set after the content is written; for a directory, after its children are
      // created, since creating children would change the directory's time.
      if (modificationDate != null) file.setLastModified(modificationDate);

      return file;
   }

   /**
    * The local file is opened, which creates or truncates it, before OK asks the sender to stream
    * exactly fileMsg.length bytes. The output stream is closed in finally, even when the transfer
    * fails.
    */
   private File receiveFile(ScpConnection con, FileMessage fileMsg, File destination)
         throws Exception {
      File file = resolveEntry(destination, fileMsg.name);
      FileOutputStream fout = new FileOutputStream(file);

      writeStatus(con);

      try {
         // transferring file
         transfer(con.getInputStream(), fout, fileMsg.length, file);

         confirmTransfer(con);

         return file;
      } finally { IOTools.close(fout); }
   }

   private void checkMessage(Message msg) throws IOException {
      if ((msg instanceof WarningMessage) || (msg instanceof FatalErrorMessage)) {
         throw new IOException(messages[4] + msg);               
      }
   }

   private boolean isEndOfDirectory(Message msg) {
      return msg instanceof EndDirectoryMessage;
   }

   private boolean isFileMessage(Message msg) {
      return msg instanceof FileMessage;
   }

   /**
    * Creates the directory, notifies the listener and sends OK to receive its children. It reads
    * entries until the matching end marker, then acknowledges that marker.
    */
   private File receiveDirectory(ScpConnection con,
                                 DirectoryMessage dirMsg,
                                 File destination) throws Exception {

      // creating new directory
      File dir = resolveEntry(destination, dirMsg.name);
      dir.mkdirs();
      listener.onDirectoryCreated(dir);

      writeStatus(con);

      receiveEntries(con, dir);

      sendFinalStatus(con);

      return dir;
   }

   /**
    * Stops at the first end-of-directory marker, which belongs to this directory because nested
    * directories consume their own markers inside the recursion.
    */
   private void receiveEntries(ScpConnection con, File destination) throws Exception {
      while (true) {
         // receiving entries until the end of directory message is read
         if (receiveEntry(con, destination) == null) break;
      }
   }

   /**
    * Acknowledges the end-of-directory marker that closed this directory's listing.
    */
   private void sendFinalStatus(ScpConnection con) throws IOException {
      writeStatus(con);
   }

   /**
    * Accepts only a plain single name, so an entry cannot land outside destination. Empty names,
    * "." and "..", and any name containing a slash, a backslash or the platform separator are
    * rejected. For example, "../x" throws, while "a.txt" resolves to destination/a.txt.
    */
   private File resolveEntry(File destination, String name) throws IOException {
      if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
          || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
          || name.indexOf(File.separatorChar) >= 0) {
         throw new IOException("Invalid entry name: " + name);
      }
      return new File(destination, name);
   }

   /**
    * After the file data, the sender sends its own status. That status is read and checked, then
    * answered with OK before the next entry.
    */
   private void confirmTransfer(ScpConnection con) throws IOException {
      // reading status
      readStatus(con);

      // writing status message
      writeStatus(con);
   }

    // Decoding of the obfuscated string constants.
    private static char[] toXorChars(final String in) {
        final char[] tchars = in.toCharArray();
        if ((tchars.length) < 2) tchars[0] ^= 0x54;
        return tchars;
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decodeString(final char[] in) {
        final char[] xorString = in;
        char temp;
        final int len = xorString.length;
        for (int e = 0; e < len; e++) {
            temp = xorString[e];
            switch (e % 5) {
                case 0:
                    temp = (char) (44 ^ temp);
                    break;
                case 1:
                    temp = (char) (80 ^ temp);
                    break;
                case 2:
                    temp = (char) (92 ^ temp);
                    break;
                case 3:
                    temp = (char) (74 ^ temp);
                    break;
                default:
                    temp = (char) (84 ^ temp);
            }
            xorString[e] = temp;
        }

        return new String(xorString).intern();
    }

}
