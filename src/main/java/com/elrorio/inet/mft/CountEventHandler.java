package com.elrorio.inet.mft;

/**
 * The handler of CountEvent under the name that the JDBC account store uses.
 */
public interface CountEventHandler extends ConfigEventHandler {
}
