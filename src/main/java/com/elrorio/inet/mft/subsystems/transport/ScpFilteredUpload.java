package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.regex.Matcher;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public class ScpFilteredUpload extends ScpTransfer {

   private final String path;
   private final Matcher filter;
   private final boolean preserveTimes;
   private final String mode;

   private VirtualFile directory;
   private VirtualFile file;

   private long length;
   private InputStream input;

   public ScpFilteredUpload(ScpConnection connection, FileSystemProvider fileSystem, FileSession context, String path, Matcher filter, boolean preserveTimes, String mode, int blockSize) {
      super(connection, fileSystem, context, blockSize);

      Assert.notNull(path);
      this.path = path;

      Assert.notNull(filter);
      this.filter = filter;

      Assert.notNull(preserveTimes);
      this.preserveTimes = preserveTimes;

      Assert.notNull(mode);
      this.mode = mode;
   }

   @Override
   public void transfer() throws Exception {
      readAck();

      try {
         resolveSource();
         sendMatching();
      } catch (Exception e) {
         sendFatalError(e);
         throw e;
      }
   }

   @Override
   public String toString() {
      boolean verbose = ScpTransfer.verbose;
      String s = strings[5] + path + '\'' + strings[0] + filter + strings[8] + preserveTimes + strings[3] + mode + '\'' + strings[7] + directory + strings[2] + file + strings[4] + length + strings[6] + input + strings[1] + super.toString();

      if (AbstractEvent.flipped) {
         verbose = !verbose;
         ScpTransfer.verbose = verbose;
      }

      return s;
   }
   
   private void resolveSource() throws Exception {
      directory = fileSystem.getEntry(context, path);
   }

   private void sendMatching() throws Exception {
      boolean verbose = ScpTransfer.verbose;
      Iterator iterator = fileSystem.listChildren(context, directory).iterator();
      while (iterator.hasNext()) {
         FileInfo fileInfo = (FileInfo) iterator.next();
         if (!fileInfo.isDirectory()) {
            if (filter.matches(fileInfo.getName())) {
               file = directory.resolve(fileInfo.getName());
               sendFile();
            }
         }
         if (verbose) {
            return;
         }
      }
   }

   private void sendFile() throws Exception {
      sendTimes();

      try {
         openFile();
         sendFileHeader();
         streamContents();
         sendOk4();
         closeStream();
      } finally {
         cleanup();
      }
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
      connection.exchange(new FileMessage(file.getName(), length, mode));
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

   private void sendOk4() throws Exception {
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
         c[0] = (char) (c[0] ^ 58);
      }
      return c;
   }

   private static String xorDecode(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 51 : (i % 5 == 1 ? 36 : (i % 5 == 2 ? 12 : (i % 5 == 3 ? 109 : 58)))));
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
      xorDecode(toXorChars("")) // 8
   };

}
