/*
 * Uploads one stream as a single named file. `execute(connector)` opens a connection with a write
 * command line and adds the preserve option only when a modification date is set.
 * `execute(connection)` reads the initial status, then sends an optional time message and the file
 * header. It then copies exactly `lengthBytes` from the source, followed by an OK. The time and
 * header steps run outside the try block, so their failures propagate without any error being sent
 * to the peer. Failures during the content or the closing OK go through writeError first.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents copy single file SCP operation.
 */
public class WriteFileOperation extends AbstractOperation {

  protected InputStream source;
  protected String destinationPath;
  protected String destinationName;
  protected long lengthBytes;
  /**
   * May be null; null means no time message is sent and no preserve option goes on the command
   * line.
   */
  protected Long modificationDate;
  protected String fileMode;

  private static final String[] decodedStrings = new String[] {
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
  };

  public WriteFileOperation(InputStream source, String destinationPath, String destinationName, long lengthBytes, Long modificationDate, String fileMode, OperationListener listener, int timeout) {
    super(listener, timeout);

    Assert.notNull(source);
    this.source = source;
    Assert.notNull(destinationPath);
    this.destinationPath = destinationPath;
    Assert.notNull(destinationName);
    this.destinationName = destinationName;
    // Rejects negative lengths; zero passes, and the header then announces an empty file.
    Assert.greaterOrEqual(lengthBytes, 0L, decodedStrings[7]);
    this.lengthBytes = lengthBytes;
    this.modificationDate = modificationDate;
    Assert.notNull(fileMode);
    this.fileMode = fileMode;
  }

  public WriteFileOperation(InputStream source, String destinationPath, String destinationName, long lengthBytes, Long modificationDate, OperationListener listener, int timeout) {
    // Fills in the default file mode from entry 8.
    this(source, destinationPath, destinationName, lengthBytes, modificationDate, decodedStrings[8], listener, timeout);
  }

  @Override
  public void execute(ScpConnection connection) throws IOException {
    // The status read, time message and header must come in this order, each waiting on its
    // acknowledgement, before any content bytes are written.
    readStatus(connection);
    writeTimeMessage(connection);
    writeFileHeader(connection);

    // Only content and OK failures are reported to the peer through writeError.
    try {
      writeContent(connection);
      writeOkMessage(connection);
    } catch (Exception e) {
      writeError(connection, e);
      throw IOTools.ioException(e);
    }
  }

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
    return decodedStrings[4] +
        source +
        decodedStrings[3] +
        destinationPath + '\'' +
        decodedStrings[6] +
        destinationName + '\'' +
        decodedStrings[1] +
        lengthBytes +
        decodedStrings[5] +
        modificationDate +
        decodedStrings[0] +
        fileMode + '\'' +
        decodedStrings[2] +
        super.toString();
  }

  private ScpConnection connect(ClientConnector connector) throws Exception {
    return connector.connect(buildCommandLine());
  }

  private CommandLine buildCommandLine() {
    // With a null date, the list gets WRITE and a null second entry in place of the preserve
    // option.
    return new CommandLine(destinationPath, CommandOption.list(
        CommandOption.WRITE,
        modificationDate != null ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null
    ));
  }

  private void writeTimeMessage(ScpConnection connection) throws IOException {
    if (modificationDate != null) {
      // The same date value fills both timestamp slots.
      connection.exchange(new TimeMessage(modificationDate, modificationDate));
    }
  }

  private void writeFileHeader(ScpConnection connection) throws IOException {
    connection.exchange(new FileMessage(destinationName, lengthBytes, fileMode));
  }

  private void writeOkMessage(ScpConnection connection) throws IOException {
    connection.exchange(new OkMessage());
  }

  private void writeContent(ScpConnection connection) throws Exception {
    // Sends `lengthBytes` raw bytes straight onto the connection's output stream, passing null
    // where the directory variant passes its File.
    transfer(source, connection.getOutputStream(), lengthBytes, null);
  }

  /**
   * Arrays shorter than two chars have their first char XORed with 2 before the positional pass.
   */
  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length < 2) {
      int i = 0;
      int ch = chars[i];
      ch ^= 2;
      chars[i] = (char) ch;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    // The key cycles by index modulo 5; for example, index 6 gives 6 % 5 = 1, key 81.
    for (int i = 0, l = chars.length; l > i; i++) {
      int ch = chars[i];
      switch (i % 5) {
        case 0:
          ch ^= 61;
          break;
        case 1:
          ch ^= 81;
          break;
        case 2:
          ch ^= 83;
          break;
        case 3:
          ch ^= 47;
          break;
        default:
          ch ^= 2;
          break;
      }
      chars[i] = (char) ch;
    }
    return new String(chars).intern();
  }
}
