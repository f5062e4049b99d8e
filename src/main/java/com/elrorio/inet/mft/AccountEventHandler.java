package com.elrorio.inet.mft;

/**
 * The handler of AccountEvent under the name that the JDBC account store uses.
 */
public interface AccountEventHandler extends FailoverEventHandler {
}
