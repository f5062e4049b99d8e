package com.elrorio.inet.mft;

/**
 * The handler of StringEvent under the name that the JDBC account store uses.
 */
public interface StringEventHandler extends ServerEventHandler {
}
