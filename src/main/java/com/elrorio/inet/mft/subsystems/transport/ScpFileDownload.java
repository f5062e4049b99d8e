package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ScpFileDownload extends ScpTransfer {

   private final String path;
   private final boolean preserveTimes;

   private VirtualFile directory; // Resolved directory
   private VirtualFile file; // Resolved file

   private long modifiedTime;
   private OutputStream output;

   private FileMessage message;

   public ScpFileDownload(ScpConnection connection, FileSystemProvider fileSystem, FileSession context, String path, boolean preserveTimes, int blockSize) {
      super(connection, fileSystem, context, blockSize);

      Assert.notNull(path);
      this.path = path;

      this.preserveTimes = preserveTimes;
   }

   @Override
   public void transfer() throws Exception {
      try {
         resolveTarget();
         readTimes();
         receiveMessage();
         writeContents();
         finishFile();
         closeStream();
         applyTimes();
      } catch (Exception e) {
         sendFatalError(e);
         throw e;
      } finally {
         cleanup();
      }
   }

   @Override
   public String toString() {
      return strings[3] + path + '\'' + strings[6] + preserveTimes + strings[2] + directory + strings[5] + file + strings[7] + modifiedTime + strings[4] + output + strings[1] + message + strings[8] + super.toString();
   }

   private void resolveTarget() throws Exception {
      VirtualFile target = fileSystem.getEntry(context, path);
      if (target.isDirectory()) {
         directory = target;
         if (ScpTransfer.verbose) {
            directory = fileSystem.getEntry(context, (PathTools.parentOf(path)));
            file = target;
         }
      } else {
         directory = fileSystem.getEntry(context, PathTools.parentOf(path));
         file = target;
      }
      sendOk();
   }
   
   private void readTimes() throws Exception {
      if (preserveTimes) {
            modifiedTime = readModificationDate();
         }
   }

   private void receiveMessage() throws Exception {
      Message message = connection.read();
      checkMessage(message);

      this.message = (FileMessage) message;

      if (file == null) {
         file = directory.resolve(checkName(this.message.name));
      }

      output = fileSystem.openOutputStreamFor(context, file, 0L);
      sendOk();
   }

   private void checkMessage(Message message) throws IOException {
      if (!(message instanceof FileMessage)) {
         throw new IOException(strings[9] + message);
      }
   }

   private void writeContents() throws Exception {
      boolean verbose = ScpTransfer.verbose;
      long written = 0L;
      try {
         byte[] block = new byte[blockSize];
         long requested = Math.min(block.length, message.length);
         InputStream input = connection.getInputStream();

         while (written < message.length) {
            int read = input.read(block, 0x0, (int) requested);
            if (isErrorStatus(read)) {
               break;
            }

            fileSystem.checkUploadBytesQuota(context, written);

            output.write(block, 0x0, read);
            written += read;
            requested = Math.min(block.length, message.length - written);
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

   private void applyTimes() {
      try {
         if (preserveTimes) {
            file.setLastModified(modifiedTime);
         }
      } catch (Exception e) {
         logWarning(strings[0], e);
      }
   }

   private void cleanup() {
      closeStream();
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
         c[0] = (char) (c[0] ^ 68);
      }
      return c;
   }

   private static String xorDecode(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 88 : (i % 5 == 1 ? 104 : (i % 5 == 2 ? 97 : (i % 5 == 3 ? 95 : 68)))));
      }
      return new String(chars).intern();
   }

   private static final String strings[] = {
      xorDecode(toXorChars("")), // 0
      xorDecode(toXorChars("")), // 1
      xorDecode(toXorChars("")), // 2
      xorDecode(toXorChars("")), // 3
      xorDecode(toXorChars("")), // 4
      xorDecode(toXorChars("")), // 5
      xorDecode(toXorChars("")), // 6
      xorDecode(toXorChars("")), // 7
      xorDecode(toXorChars("")), // 8
      xorDecode(toXorChars("")) // 9
   };

}
