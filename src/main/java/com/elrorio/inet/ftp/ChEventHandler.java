/*
 * Joins three handler interfaces so one object can take all their events.
 */
package com.elrorio.inet.ftp;

public interface ChEventHandler extends ArgCommand2Handler, OffsetEventHandler, RangeEventHandler {
}
