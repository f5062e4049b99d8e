/*
 * Base class for SCP operations that keeps the progress listener, the I/O buffer size and a
 * logger, and supplies the protocol steps subclasses build on. Subclasses implement execute and
 * combine writeStatus and readStatus for the OK handshake, writeError for reporting failures to
 * the peer, transfer for copying a known number of bytes with listener callbacks, and
 * getModificationDate for reading and acknowledging a time message.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

public abstract class AbstractOperation {

   protected static final String DEFAULT_DIRECTORY_MODE = decodeString(toXorChars(""));

   protected static final String DEFAULT_FILE_MODE = decodeString(toXorChars(""));

   protected OperationListener listener;
   protected int bufferSize;

   protected final Logger logger;

   private static final String[] messages = {
               decodeString(toXorChars("")),
               decodeString(toXorChars("")),
               decodeString(toXorChars(""))};

   /**
    * Both the listener and the buffer size are checked before either is stored, so an instance
    * never exists with a null listener or a buffer size of zero or less.
    */
   protected AbstractOperation(OperationListener listener, int bufferSize) {

      // asserting
      Assert.notNull(listener);
      this.listener = listener;

      // A zero size would make transfer request zero bytes per read, so the copy loop could never
      // advance.
      Assert.greater(bufferSize, 0L, messages[0]);
      this.bufferSize = bufferSize;

      logger = Logger.getLogger(messages[1]);
   }

   /**
    * Returns buffer size.
    *
    * @return buffer size in bytes.
    */
   public int getBufferSize() {
      return this.bufferSize;
   }

   /**
    * Sets buffer size.
    *
    * @param bufferSize buffer size in bytes.
    */
   public void setBufferSize(int bufferSize) {
      // Same rule as in the constructor, so transfer never works with an empty buffer.
      Assert.greater(bufferSize, 0L, messages[0]);
      this.bufferSize = bufferSize;
   }

   /**
    * Executes operation on specified connection.
    *
    * @param connection connection.
    */
   public abstract void execute(ScpConnection connection) throws IOException;

   /**
    * Accepts null so that finally blocks can call it even when opening the connection failed.
    */
   protected void close(ScpConnection con) {
      if (con != null) con.close();
   }

   protected void writeStatus(ScpConnection con) throws IOException {
      con.write(new OkMessage());
   }

   /**
    * Reads exactly one message and leaves it to the connection to throw if that message reports an
    * error.
    */
   protected void readStatus(ScpConnection con) throws IOException {
      con.assertNoErrors(con.read());
   }

   /**
    * Falls back to toString when the throwable has no message, so the peer always gets some text.
    * Any failure while sending is swallowed, so the caller's own exception is the one that
    * propagates.
    */
   protected void writeError(ScpConnection con, Throwable t) {
      try {
         String errMsg = (t.getMessage() != null? t.getMessage() : t.toString());
         con.write(new FatalErrorMessage(errMsg));

         // ignoring any errors
      } catch (Exception e) { }
   }

   /**
    * Copies exactly length bytes from in to out in chunks of at most bufferSize, stopping early
    * only at end of stream. For example, with bufferSize 4096 and length 10000, the requested
    * sizes are 4096, 4096 and then 1808. A short read simply lowers count, and the next request is
    * recomputed from what is still missing.
    */
   protected void transfer(InputStream in, OutputStream out, long length,
                           File file) throws Exception {
      byte[] buf = new byte[bufferSize];
      int n;
      long remaining = length;
      long count = 0L;

      // Capping the first request at length means no bytes past the entry are taken from the
      // shared connection stream.
      n = (int)Math.min((long)buf.length, remaining);

      listener.onTransferStarted(file);

      while (count < length) {
         if (eof(n = in.read(buf, 0, n))) break;
         out.write(buf, 0, n);
         count += n;
         listener.onTransferProgress(file, count, length);
         // Recomputes remaining before bounding the next read, so the final read asks only for the
         // bytes still missing.
         n = (int)Math.min((long)buf.length, remaining = (length - count));

         if (ScpConnection.singleEntry) break;
      }
      out.flush();

      // Reports the declared length, not count, even when the loop ended early at end of stream.
      listener.onTransferCompleted(file, length);
   }

   protected boolean eof(int exitCode) {
      return (exitCode == -1);
   }

   /**
    * Reads one message, requires it to be a TimeMessage, acknowledges it with OK and returns its
    * date. Any failure is rethrown as an IOException.
    */
   protected Long getModificationDate(ScpConnection con) throws IOException {
      Message msg;
      try {
         msg = con.read();
         assertTimeMessage(msg);
         writeStatus(con);

         return ((TimeMessage)msg).modificationDate;
      } catch (Exception e) {
         throw IOTools.ioException(e);
      }
   }

   protected void assertTimeMessage(Message msg) throws IOException {
      if (!(msg instanceof TimeMessage)) {
         // Appends the unexpected message to the error text so the log shows what actually
         // arrived.
         throw new IOException(messages[2] + msg);
      }
   }

    // Decoding of the obfuscated string constants.
    private static char[] toXorChars(final String in) {
        final char[] tchars = in.toCharArray();
        if ((tchars.length) < 2) tchars[0] ^= 0x6f;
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
                    temp = (char) (58 ^ temp);
                    break;
                case 1:
                    temp = (char) (76 ^ temp);
                    break;
                case 2:
                    temp = (char) (74 ^ temp);
                    break;
                case 3:
                    temp = (char) (53 ^ temp);
                    break;
                default:
                    temp = (char) (111 ^ temp);
            }
            xorString[e] = temp;
        }

        return new String(xorString).intern();
    }

}
