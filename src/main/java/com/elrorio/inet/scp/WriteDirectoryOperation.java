/*
 * Uploads a local directory tree to a remote path over SCP. `execute(connector)` opens a
 * connection with a recursive write command line. `execute(connection)` then reads the peer's
 * initial status and walks the tree depth-first. Each directory gets an optional time message, a
 * header, its children and an end marker. Each file gets an optional time message, a header, its
 * raw bytes and an OK. Every message goes through `exchange`, so each step waits for the peer's
 * acknowledgement. A failure during the walk is reported to the peer before being rethrown as an
 * IOException.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Represents copy directory SCP operation.
 */
public class WriteDirectoryOperation extends AbstractOperation {

  private File directory;
  private String destinationPath;
  private boolean preserveAttributes;
  /**
   * Sent unchanged in every directory header, just as `fileMode` is sent in every file header.
   */
  private String directoryMode;
  private String fileMode;

  private static final String[] decodedStrings = new String[] {
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
  };

  public WriteDirectoryOperation(File directory, String destinationPath, boolean preserveAttributes, String directoryMode, String fileMode, OperationListener listener, int timeout) {
    super(listener, timeout);
    Assert.notNull(directory);
    this.directory = directory;
    Assert.notNull(destinationPath);
    this.destinationPath = destinationPath;
    Assert.notNull(preserveAttributes);
    this.preserveAttributes = preserveAttributes;
    Assert.notNull(directoryMode);
    this.directoryMode = directoryMode;
    Assert.notNull(fileMode);
    this.fileMode = fileMode;
  }

  public WriteDirectoryOperation(File directory, String destinationPath, boolean preserveAttributes, OperationListener listener, int timeout) {
    // Fills in default modes by index: entry 1 for directories and entry 0 for files.
    this(directory, destinationPath, preserveAttributes, decodedStrings[1], decodedStrings[0], listener, timeout);
  }

  @Override
  public void execute(ScpConnection connection) throws IOException {
    // Consumes the peer's first status before any message is sent; a failure here propagates
    // without writeError.
    readStatus(connection);

    try {
      writeTree(connection, directory);
    } catch (Exception e) {
      // Only failures during the tree walk are reported back to the peer before the rethrow.
      writeError(connection, e);
      throw IOTools.ioException(e);
    }
  }

  /**
   * Owns the whole connection lifecycle, and `close` runs in finally. It receives null when
   * `connect` itself failed.
   */
  public void execute(ClientConnector connector) throws IOException {
    ScpConnection connection = null;
    try {
      connection = connect(connector);
      execute(connection);
    } catch (Exception e) {
      throw IOTools.ioException(e);
    } finally {
      close(connection);
    }
  }


  @Override
  public String toString() {
    return decodedStrings[6] +
        directory +
        decodedStrings[5] +
        destinationPath + '\'' +
        decodedStrings[2] +
        preserveAttributes +
        decodedStrings[3] +
        directoryMode + '\'' +
        decodedStrings[4] +
        fileMode + '\'' +
        decodedStrings[7] +
        super.toString();
  }

  private ScpConnection connect(ClientConnector connector) throws Exception {
    return connector.connect(buildCommandLine());
  }

  /**
   * When `preserveAttributes` is false, the list gets WRITE, RECURSIVE and a null third entry in
   * place of the preserve option.
   */
  private CommandLine buildCommandLine() {
    return new CommandLine(destinationPath, CommandOption.list(
        CommandOption.WRITE,
        CommandOption.RECURSIVE,
        preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null
    ));
  }

  /**
   * Order matters: the time message must precede the header it describes, and the end marker must
   * follow every child so the peer steps back to the parent level.
   */
  private void writeTree(ScpConnection connection, File directory) throws Exception {
    writeTimeMessage(connection, directory);
    writeDirectoryHeader(connection, directory);
    writeChildren(connection, directory);
    writeEndDirectory(connection);
  }

  private void writeDirectoryHeader(ScpConnection connection, File directory) throws IOException {
    connection.exchange(new DirectoryMessage(directory.getName(), directoryMode));
  }

  private void writeEndDirectory(ScpConnection connection) throws IOException {
    connection.exchange(new EndDirectoryMessage());
  }

  private void writeChildren(ScpConnection connection, File directory) throws Exception {
    // Read once into a local so this whole loop sees a single value even if the static flag
    // changes meanwhile.
    boolean singleEntry = ScpConnection.singleEntry;
    // Entries go out in whatever order listFiles returns them, so the upload order is not fixed.
    for(File file : directory.listFiles()) {
      if (file.isDirectory()) {
        writeTree(connection, file);
        // With the flag set, a subdirectory is also passed to writeFile after its tree has been
        // sent.
        if (singleEntry) {
          writeFile(connection, file);
        }
      } else {
        writeFile(connection, file);
      }
      // With the flag set, only the first listed entry is processed.
      if (singleEntry) {
        break;
      }
    }
  }

  private void writeFile(ScpConnection connection, File file) throws Exception {
    writeTimeMessage(connection, file);

    // Opened before the header is sent, so an unreadable file fails before the peer hears of it;
    // the stream is closed in finally either way.
    FileInputStream in = new FileInputStream(file);
    try {
      writeFileHeader(connection, file);
      // `file.length()` is read again here, so the header and the transfer agree only if the file
      // does not change between the two calls.
      transfer(in, connection.getOutputStream(), file.length(), file);
      // The OK after the raw bytes marks the end of the file data and waits for the peer's
      // acknowledgement.
      sendOk(connection);
    } finally {
      IOTools.close(in);
    }
  }

  private void writeFileHeader(ScpConnection connection, File file) throws IOException {
    connection.exchange(new FileMessage(file.getName(), file.length(), fileMode));
  }

  private void sendOk(ScpConnection connection) throws IOException {
    connection.exchange(new OkMessage());
  }

  private void writeTimeMessage(ScpConnection connection, File file) throws IOException {
    if (preserveAttributes) {
      // The same lastModified value fills both timestamp slots of the time message.
      connection.exchange(new TimeMessage(file.lastModified(), file.lastModified()));
    }
  }

  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length < 2) {
      int i = 0;
      int ch = chars[i];
      ch ^= 20;
      chars[i] = (char) ch;
    }
    return chars;
  }

  /**
   * The same five-key positional XOR as ScpConnection, with different keys; for example, index 3
   * gives 3 % 5 = 3, key 60.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; l > i; i++) {
      int ch = chars[i];
      switch (i % 5) {
        case 0:
          ch ^= 45;
          break;
        case 1:
          ch ^= 24;
          break;
        case 2:
          ch ^= 29;
          break;
        case 3:
          ch ^= 60;
          break;
        default:
          ch ^= 20;
          break;
      }
      chars[i] = (char) ch;
    }
    return new String(chars).intern();
  }
}
