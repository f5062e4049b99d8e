/*
 * Keeps per-connection SFTP state as attributes of a ConnectionContext2, so each connection has
 * its own values: the message channel, a message-id counter, a file-handle counter and each open
 * operation stored under its handle number. Both counters are created on first use and reused by
 * later calls on the same context. File handles leave as byte arrays, and getOperation turns them
 * back into the number used as the attribute key.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.Sequence;

public class SftpSessionParameters {

  private static final String messageChannelKey = fromXorChars(toXorChars(""));
  private static final String messageIdKey = fromXorChars(toXorChars(""));

  private static final String fileHandleKey = fromXorChars(toXorChars(""));
  private static final EndianBits endianBits = new BigEndianBits();

  public static MessageChannel getMessageChannel(ConnectionContext2 contextIn) {
    // Returns null when no channel was stored for this context.
    MessageChannel result = (MessageChannel) getAttributeValue(messageChannelKey, contextIn);

    return result;
  }

  public static void setMessageChannel(MessageChannel channelIn, ConnectionContext2 contextIn) {
    contextIn.setAttribute(messageChannelKey, channelIn);
  }

  public static long nextMessageId(ConnectionContext2 contextIn) {
    Sequence messageIds = (Sequence) getAttributeValue(messageIdKey, contextIn);

    if (messageIds == null) {
      // Ids are drawn from 1 up to 2147483647, the largest int, so each one fits the signed 32-bit
      // range.
      messageIds = new Sequence(1L, 2147483647L);
      contextIn.setAttribute(messageIdKey, messageIds);
    }

    return messageIds.nextValue();
  }

  // Registers the operation under a new handle value and returns that value as 8 big-endian bytes.
  public static byte[] nextFileHandle(ConnectionContext2 contextIn, Operation operationIn) {
    Sequence fileHandles = (Sequence) getAttributeValue(fileHandleKey, contextIn);

    if (fileHandles == null) {
      // Handles start at 0, so the first handle on a connection is eight zero bytes.
      fileHandles = new Sequence(0L, Long.MAX_VALUE);
      contextIn.setAttribute(fileHandleKey, fileHandles);
    }

    long fileHandle = fileHandles.nextValue();
    // The operation is keyed by the numeric handle, not by the byte array, so getOperation must
    // rebuild the same number.
    contextIn.setAttribute(fileHandle, operationIn);

    return endianBits.putLong(fileHandle, new byte[8], 0);
  }

  public static <T extends Operation> T getOperation(byte[] handleIn, ConnectionContext2 contextIn) {
    // Reads the first 8 bytes at offset 0, reversing nextFileHandle: a handle created for value 5
    // maps back to 5 and so to its operation.
    long fileHandle = endianBits.getLong(handleIn, 0);

    // The cast is unchecked. Asking for the wrong subtype fails with ClassCastException at the
    // caller's assignment.
    T result = (T) contextIn.getAttribute(fileHandle);

    return result;
  }

  private static <T> T getAttributeValue(String keyIn, ConnectionContext2 contextIn) {
    T result = (T) contextIn.getAttribute(keyIn);

    return result;
  }

  /**
   * Holds only static helpers, so no instances are made.
   */
  private SftpSessionParameters() {
    super();
  }
  
  // XOR-decoding of the obfuscated string constants.
  private static char[] toXorChars(final String inputValue) {
       char[] charArray = inputValue.toCharArray();
       if(charArray.length < 2){
              charArray[0] = (char)(charArray[0] ^ 75);
       }

       return charArray;
  }

  private static String fromXorChars(final char[] data) {
   for (int i = 0, length = data.length; i < length; i++) {
         data[i] = (char)(data[i] ^ (char)((i % 5) == 0 ? 23 : ((i % 5) == 1 ? 81 : ((i % 5) == 2 ? 9 : ((i % 5) == 3 ? 123 : 75)))));
      }

      return new String(data).intern();
  }
}
