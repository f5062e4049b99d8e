package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.scp.messages.WarningMessage;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ScpRecursiveDownload extends ScpTransfer {

   private String path;
   private boolean preserveTimes;

   private VirtualFile directory; // Resolved path
   private VirtualFile file; // Resolved file

   private long modifiedTime;
   private OutputStream output;

   public ScpRecursiveDownload(ScpConnection connection, FileSystemProvider fileSystem, FileSession context, String path, boolean preserveTimes, int blockSize) {
         super(connection, fileSystem, context, blockSize);

         Assert.notNull(path);
         this.path  = path;

         this.preserveTimes = preserveTimes;
      }

      @Override
      public void transfer() throws Exception {
         try {
            resolveTarget();
            receiveLoop();
         } catch (Exception e) {
            sendFatalError(e);
            throw e;
         }
      }

   private void resolveTarget() throws Exception {
      directory = fileSystem.getEntry(context, path);
      sendOk();
   }

   private void receiveLoop() throws Exception {
      while (true) {
         Message message;
         try {
            message = connection.read();
         } catch (EOFException e) {
            return; // client closed between two top-level entries
         }
         receiveMessage(message);
      }
   }

   private boolean receiveMessage(Message first) throws Exception {
      Message message = readTimes(first);

      checkMessage(message);

      if (isEndDirectory(message)) {
         sendOk();
         file = null;
         return false;
      } else if (isFileMessage(message)) {
         receiveFile((FileMessage) message);
         if (!ScpTransfer.verbose) {
            return true;
         }
      }

      receiveDirectory((DirectoryMessage) message);
      return true;
   }

   private Message readTimes(Message message) throws Exception {
      if (message instanceof TimeMessage) {
         modifiedTime = ((TimeMessage) message).modificationDate;
         sendOk();
         return connection.read();
      }
      return message;
   }

   private void checkMessage(Message message) throws IOException {
      if (message instanceof WarningMessage || message instanceof FatalErrorMessage) {
         throw new IOException(prefix + message);
      }
   }

   private boolean isEndDirectory(Message message) {
      return message instanceof EndDirectoryMessage;
   }

   private boolean isFileMessage(Message message) {
      return message instanceof FileMessage;
   }

   private void receiveFile(FileMessage fileMessage) throws Exception {
      try {
         openTarget(fileMessage.name);
         writeContents(fileMessage.length);
         finishFile();
         closeStream();
         applyTimes();
      } finally {
         cleanup();
      }
   }

   private void openTarget(String fileName) throws Exception {
      file = directory.resolve(checkName(fileName));
      output = fileSystem.openOutputStreamFor(context, file, 0L);
      sendOk();
   }

   private void writeContents(long length) throws Exception {
      boolean verbose = ScpTransfer.verbose;
      long written = 0L;
      try {
         byte[] block = new byte[blockSize];
         long requested = Math.min(block.length, length);
         InputStream input = connection.getInputStream();

         while (written < length) {
            int read = input.read(block, 0x0, (int) requested);
            if (isErrorStatus(read)) {
               break;
            }

            fileSystem.checkUploadBytesQuota(context, written);

            output.write(block, 0x0, read);
            written += read;
            requested = Math.min(block.length, length - written);

            if (verbose) {
               break;
            }

         }
         output.flush();
         fileSystem.recordUpload(context, file, written);
      } catch (Exception e) {
         fileSystem.recordUploadFailed(context, file, written);
         throw e;
      }
   }
   
   private void finishFile() throws Exception {
      readAck();
      sendOk();
   }

   private void closeStream() {
      IOTools.close(output);
   }

   private void applyTimes() throws Exception {
      if (preserveTimes) {
         file.setLastModified(modifiedTime);
      }
   }

   private void cleanup() {
      closeStream();
   }


   private void receiveDirectory(DirectoryMessage directoryMessage) throws Exception {
      VirtualFile oldDirectory = directory;
      enterDirectory(directoryMessage.name);
      fileSystem.makeDirectory(context, directory.getPath());
      sendOk();
      while (receiveMessage(connection.read())) {
         // reads until this directory's own E
      }
      directory = oldDirectory;
   }

   private void enterDirectory(String name) throws Exception {
      directory = fileSystem.getEntry(context, directory.resolve(checkName(name)).getPath());
   }

   private static String checkName(String name) throws IOException {
      if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
            || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
         throw new IOException("Invalid file name: " + name);
      }
      return name;
   }

   private static char[] toXorChars(String s) {
      char[] c = s.toCharArray();

      if (c.length < 2) {
         c[0] = (char) (c[0] ^ 92);
      }
      return c;
   }

   private static String xorDecode(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 26 : (i % 5 == 1 ? 44 : (i % 5 == 2 ? 37 : (i % 5 == 3 ? 56 : 92)))));
      }
      return new String(chars).intern();
   }


   private static final String prefix = xorDecode(toXorChars(""));
}
