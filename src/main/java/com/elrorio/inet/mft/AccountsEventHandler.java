package com.elrorio.inet.mft;

/**
 * The handler of AccountsEvent under the name that the JDBC account store uses.
 */
public interface AccountsEventHandler extends StatusEventHandler {
}
