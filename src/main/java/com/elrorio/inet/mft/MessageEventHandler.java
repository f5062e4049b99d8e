package com.elrorio.inet.mft;

/**
 * The handler of MessageEvent under the name that the JDBC account store uses.
 */
public interface MessageEventHandler extends WorkEventHandler {
}
