/*
 * Marker interface adding nothing to UpperCaseEventHandler under this name.
 */
package com.elrorio.inet.ftp;


public interface SessionCommandHandler extends UpperCaseEventHandler {
}
