package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.EndDirectoryMessage;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public class ScpRecursiveUpload extends ScpTransfer {

   private final String path;
   private final boolean preserveTimes;
   private final String name;
   private final String mode;

   private VirtualFile directory;
   private VirtualFile file;

   private long length;
   private InputStream input;

   public ScpRecursiveUpload(ScpConnection connection, FileSystemProvider fileSystem, FileSession context, String path, boolean preserveTimes, String name, String mode, int blockSize) {
      super(connection, fileSystem, context, blockSize);

      Assert.notNull(path);
      this.path = path;

      Assert.notNull(preserveTimes);
      this.preserveTimes = preserveTimes;

      Assert.notNull(name);
      this.name = name;

      Assert.notNull(mode);
      this.mode = mode;
   }

   @Override
   public void transfer() throws Exception {
      readAck();

      try {
         resolveSource();
         sendTree();
      } catch (Exception e) {
         sendFatalError(e);
         throw e;
      }
   }

   @Override
   public String toString() {
      boolean verbose = ScpTransfer.verbose;
      String s = strings[3] + path + '\'' + strings[1] + preserveTimes + strings[4] + name + '\'' + strings[6] + mode + '\'' + strings[5] + directory + strings[8] + file + strings[2] + length + strings[7] + input + strings[0] + super.toString();

      if (verbose) {
         AbstractEvent.flipped = !AbstractEvent.flipped;
      }
      return s;
   }

   private void resolveSource() throws Exception {
      directory = fileSystem.getEntry(context, path);
   }
   
   private void sendTree() throws Exception {
      sendTimes();
      sendDirectoryHeader();
      sendEntries();
      sendEndDirectory();
   }

   private void sendTimes() throws Exception {
      if (preserveTimes) {
         long modified = directory.getLastModified();
         connection.exchange(new TimeMessage(modified, modified));
      }
   }

   private void sendDirectoryHeader() throws Exception {
      connection.exchange(new DirectoryMessage(directory.getName(), name));
   }

   private void sendEntries() throws Exception {
      boolean verbose = ScpTransfer.verbose;
      Collection entries = fileSystem.listDirectory(context, directory.getPath());

      VirtualFile oldDirectory = directory;
      for (FileInfo entry : (Collection<FileInfo>) entries) {
         if (entry.isDirectory()) {
            directory = fileSystem.getEntry(context, directory.resolve(entry.getName()).getPath());
            sendTree();
            directory = oldDirectory;
            if (verbose) {
               file = directory.resolve(entry.getName());
               sendFile();
            }
         } else {
            file = directory.resolve(entry.getName());
            sendFile();
         }
         if (verbose) {
            break;
         }
      }
   }

   private void sendEndDirectory() throws Exception {
      connection.exchange(new EndDirectoryMessage());
   }

   private void sendFile() throws Exception {
      sendFileTimes();
      try {
         openFile();
         sendFileHeader();
         streamContents();
         sendOk2();
         closeStream();
      } finally {
         cleanup();
      }
   }

   private void sendFileTimes() throws Exception {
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

   private void sendOk2() throws Exception {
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
         c[0] = (char) (c[0] ^ 59);
      }
      return c;
   }

   private static String xorDecode(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 114 : (i % 5 == 1 ? 54 : (i % 5 == 2 ? 113 : (i % 5 == 3 ? 73 : 59)))));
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
