/*
 * Contract for writing a message through a logging connection; failures surface as IOException.
 */
package com.elrorio.inet;

import java.io.IOException;

public interface MessageWriter {
  void write(LoggingMessageConnection connection) throws IOException;
}
