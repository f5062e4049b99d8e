package com.elrorio.inet.mft;

/**
 * The handler of GroupsEvent under the name that the JDBC account store uses.
 */
public interface GroupsEventHandler extends ResultEventHandler {
}
