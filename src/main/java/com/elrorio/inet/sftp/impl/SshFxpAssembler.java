/*
 * Converts one SFTP packet type between its object form and the bytes of its body. getMessageType
 * gives the numeric type handled, and getMessageClasses the packet classes written.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshFxpAssembler {

  int getMessageType();

  Class[] getMessageClasses();

  void store(SshFxp msgIn, OutputStream outIn) throws IOException;

  /**
   * Builds a packet bound to the given connection from bytes read off the stream.
   */
  SshFxp restore(ConnectionContext2 termIn, InputStream inIn) throws IOException;
}
