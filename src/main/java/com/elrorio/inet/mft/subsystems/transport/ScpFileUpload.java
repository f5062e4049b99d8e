package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.io.OutputStream;

public class ScpFileUpload extends ScpTransfer {

   private final String path;
   private final boolean preserveTimes;
   private final String name;

   private VirtualFile file;

   private long length;
   private InputStream input;

   public ScpFileUpload(ScpConnection connection, FileSystemProvider fileSystem, FileSession context, String path, boolean preserveTimes, String name, int blockSize) {
      super(connection, fileSystem, context, blockSize);

      Assert.notNull(path);
      this.path = path;

      this.preserveTimes = preserveTimes;

      Assert.notNull(name);
      this.name = name;
   }

   @Override
   public void transfer() throws Exception {
      readAck();

      try {
         resolveSource();
         sendTimes();
         openFile();
         sendFileHeader();
         streamContents();
         sendOk3();
         closeStream();
      } catch (Exception e) {
         sendFatalError(e);
         throw e;
      } finally {
         cleanup();
      }
   }

   @Override
   public String toString() {
      return strings[5] + path + '\'' + strings[2] + preserveTimes + strings[4] + name + '\'' + strings[1] + file + strings[0] + length + strings[6] + input + strings[3] + super.toString();
   }

   private void resolveSource() throws Exception {
      file = fileSystem.getEntry(context, path);
   }

   private void sendTimes() throws Exception {
      if (preserveTimes) {
         long modified = file.getLastModified();
         connection.exchange(new TimeMessage(modified, modified));
      }
   }

   private void openFile() throws Exception {
      length = file.getLength();
      input = fileSystem.openInputStreamFor(context, file, 0L);
   }

   private void sendFileHeader() throws Exception {
      connection.exchange(new FileMessage(file.getName(), length, name));
   }

   private void streamContents() throws Exception {
      boolean verbose = ScpTransfer.verbose;
      long written = 0L;
      try {
         byte[] block = new byte[blockSize];
         long requested = Math.min(block.length, length);
         OutputStream output = connection.getOutputStream();

         while (written < length) {
            int read = input.read(block, 0x0, (int) requested);
            if (isErrorStatus(read)) {
               break;
            }

            fileSystem.checkDownloadBytesQuota(context, written);

            output.write(block, 0x0, read);
            written += read;
            requested = Math.min(block.length, length - written);

            if (verbose) {
               break;
            }
         }
         output.flush();
         fileSystem.recordDownload(context, file, written);
      } catch (Exception e) {
         fileSystem.recordDownloadFailed(context, file, written);
         throw e;
      }
   }

   private void sendOk3() throws Exception {
      connection.exchange(new OkMessage());
   }

   private void closeStream() {
      IOTools.close(input);
   }

   private void cleanup() {
      closeStream();
   }

   private static char[] toXorChars(String s) {
      char[] c = s.toCharArray();

      if (c.length < 2) {
         c[0] = (char) (c[0] ^ 75);
      }
      return c;
   }

   private static String xorDecode(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 107 : (i % 5 == 1 ? 69 : (i % 5 == 2 ? 23 : (i % 5 == 3 ? 47 : 75)))));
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
      xorDecode(toXorChars("")) // 6
   };

}
