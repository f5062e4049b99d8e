package com.elrorio.inet.mft;

/**
 * The handler of GroupRequest under the name that the JDBC account store uses.
 */
public interface GroupRequestHandler extends FilterRequestHandler {
}
