/*
 * Defines how a command line received on a channel is run. An implementation receives the text,
 * the connection context and the channel, and reports failure by throwing the nested
 * ExecutionException. NullExecutor rejects every command with one fixed message, so callers can
 * hold an executor that always fails instead of null.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;

public interface CommandLineExecutor {

  /**
   * Any failure to run the command surfaces as this checked exception, which callers must catch or
   * declare.
   */
  void execute(String commandLine, ConnectionContext2 connectionContext, Channel channel)
      throws CommandLineExecutor.ExecutionException;

  //~----------------------------------------------------------------------------------------------
  // Inner classes declarations
  //~----------------------------------------------------------------------------------------------

  static class ExecutionException extends Exception {

    //~--------------------------------------------------------------------------------------------
    // Constructors
    //~--------------------------------------------------------------------------------------------

    public ExecutionException() {
      // Member classes of an interface are implicitly public and static, so this exception is
      // reachable as CommandLineExecutor.ExecutionException from any package. Its four
      // constructors mirror those of Exception.
      super();
    }

    public ExecutionException(String message) {
      super(message);
    }

    public ExecutionException(String message, Throwable cause) {
      super(message, cause);
    }

    public ExecutionException(Throwable cause) {
      super(cause);
    }

    //~--------------------------------------------------------------------------------------------
  }

  /**
   * Null-object design pattern.
   */
  static class NullExecutor implements CommandLineExecutor {

    /**
     * Computed once when NullExecutor is initialised and reused as the message of every exception
     * it throws.
     */
    private static final String errorMessage = decodeString(decodeChars(""));

    //~--------------------------------------------------------------------------------------------
    // Implementation of the superinterface's abstract public methods
    //~--------------------------------------------------------------------------------------------

    public void execute(String commandLine, ConnectionContext2 connectionContext, Channel channel)
        throws ExecutionException {
      // Ignores all three arguments and always throws, so no command line is ever run through this
      // executor.
      throw new ExecutionException(errorMessage);
    }

    //~--------------------------------------------------------------------------------------------
    // Private static methods
    //~--------------------------------------------------------------------------------------------

    private static char[] decodeChars(String str) {
      char[] value = str.toCharArray();
      if (value.length < 2)
        value[0] ^= 120;
      return value;
    }

    /**
     * Character i is XORed in place with the key at i % 5 among 15, 27, 55, 99 and 120, and the
     * result is interned.
     */
    private static String decodeString(char[] value) {
      for (int i = 0, n = value.length; i < n; ++i) {
        value[i] ^= 
          i % 5 == 0 ? 15 : 
          i % 5 == 1 ? 27 : 
          i % 5 == 2 ? 55 : 
          i % 5 == 3 ? 99 : 120;
      }
      return new String(value).intern();
    }

    //~--------------------------------------------------------------------------------------------
  }

  //~----------------------------------------------------------------------------------------------
}
