/*
 * Defines a drop zone contract with two operations: upload a stream into a named destination, and
 * purge. Each reports failure with its own checked exception. UploadParameters bundles the stream,
 * target file name, server and client endpoints, and event attributes. An UploadListener receives
 * progress, completion and error callbacks that name the zone they come from.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.util.connection.Connection;

import java.io.InputStream;
import java.util.Map;

public interface DropZone {

  /**
   * Uploads a file to the drop zone.
   *
   * @throws UploadException if an error occurs during upload process
   */
  void upload(UploadListener listener, UploadParameters parameters) throws UploadException;

  /**
   * Performs purging routine.
   *
   * @throws PurgeException if an error occurs during purging process
   */
  void purge() throws PurgeException;

  /**
   * All fields are public and final, but the stream and the attribute map are held by reference,
   * so their contents can still change.
   */
  class UploadParameters {
    public final InputStream in;
    public final String destinationFilename;
    public final String serverHost;
    public final int serverPort;
    public final String clientHost;
    public final int clientPort;
    public final Map<String, Object> eventAttributes;

    public UploadParameters(InputStream in,
                            String destinationFilename,
                            String serverHost,
                            int serverPort,
                            String clientHost,
                            int clientPort,
                            Map<String, Object> eventAttributes) {

      this.in = in;
      this.destinationFilename = destinationFilename;
      this.serverHost = serverHost;
      this.serverPort = serverPort;
      this.clientHost = clientHost;
      this.clientPort = clientPort;
      this.eventAttributes = eventAttributes;
    }

    /**
     * Fills the server endpoint from the connection's local address and port and the client
     * endpoint from its remote address and port. Example: a connection accepted locally on port 21
     * from a peer on port 50000 gives serverPort 21 and clientPort 50000.
     */
    public UploadParameters(InputStream in,
                            String destinationFilename,
                            Connection connection,
                            Map<String, Object> eventAttributes) {

      this(in,
          destinationFilename,
          connection.getLocalAddress(),
          connection.getLocalPort(),
          connection.getRemoteAddress(),
          connection.getRemotePort(),
          eventAttributes);
    }

    /**
     * eventAttributes is not included in this string, and the stream is shown through its own
     * toString.
     */
    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append(strings[4]).append(in);
      // Each string field is followed by a closing quote, while the two ports are written bare.
      sb.append(strings[2]).append(destinationFilename).append('\'');
      sb.append(strings[5]).append(serverHost).append('\'');
      sb.append(strings[1]).append(serverPort);
      sb.append(strings[3]).append(clientHost).append('\'');
      sb.append(strings[0]).append(clientPort);
      sb.append('}');
      return sb.toString();
    }

    /**
     * XORs the first character with a fixed value only when the value has fewer than two
     * characters.
     */
    private static char[] toXorChars(final String value) {
      final char[] chars = value.toCharArray();
      if (chars.length < 2) {
        chars[0] ^= 0x3C;
      }
      return chars;
    }

    // Reverses the XOR encoding of a string constant, using a key that repeats every five characters.
    private static String decodeChars(char[] chars) {

      // The key cycles every five positions and is chosen by index modulo 5.
      for (int i = 0; i < chars.length; i++) {
        char key;
        switch (i % 5) {
          case 1:
            key = 'S';
            break;
          case 2:
            key = '%';
            break;
          case 3:
            key = '\u001b';
            break;
          case 4:
            key = '<';
            break;
          default:
            key = '\t';
        }

        chars[i] = (char) (chars[i] ^ key);
      }

      return (new String(chars)).intern();
    }

    /**
     * Six label constants, built once at class load and used through indexes 0 to 5 in toString.
     */
    private static final String[] strings = { decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")) };
  }

  /**
   * Each callback receives the DropZone it comes from, so one listener can serve several zones.
   */
  interface UploadListener {
    void onProgress(DropZone dropZone, long bytesTransferred);

    void onCompleted(DropZone dropZone, long bytesTransferred);

    void onError(DropZone dropZone, Exception e);
  }

  /**
   * Checked, so every caller of upload must handle or declare it.
   */
  class UploadException extends Exception {

    public UploadException() {
    }

    public UploadException(String message) {
      super(message);
    }

    public UploadException(String message, Throwable cause) {
      super(message, cause);
    }

    public UploadException(Throwable cause) {
      super(cause);
    }
  }

  /**
   * Thrown by purge; it has the same four standard constructors as UploadException.
   */
  class PurgeException extends Exception {

    public PurgeException() {
    }

    public PurgeException(String message) {
      super(message);
    }

    public PurgeException(String message, Throwable cause) {
      super(message, cause);
    }

    public PurgeException(Throwable cause) {
      super(cause);
    }
  }
}
